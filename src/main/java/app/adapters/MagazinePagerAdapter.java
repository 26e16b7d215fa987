/*
 * Supplies three library pages to a pager: device, favourites and bookmarks fragments, each
 * created with a "position" argument. getItemPosition tells the fragment to reload its content
 * before returning the default position, so a notifyDataSetChanged on the pager refreshes the
 * pages that exist.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.library.BookmarksFragment;
import app.library.ClippingsFragment;
import app.library.FavouritesFragment;
import app.library.OnMyDeviceFragment;

public class MagazinePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        private FavouritesFragment secondFragment;
        private OnMyDeviceFragment firstFragment;
        public MagazinePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() { return 3; } //3 pages
        @Override
        public Fragment getItem(int position) {

            Fragment fragment;
            Bundle bundle = new Bundle();

                // Every page receives the same value, 1, regardless of its index.
                bundle.putInt("position", 1);
                switch (position) {
                    case 0:
                        fragment = new OnMyDeviceFragment();
                        // The device and favourites fragments built most recently are kept in
                        // fields.
                        firstFragment = (OnMyDeviceFragment)fragment;
                        fragment.setArguments(bundle);

                        break;
                    case 1:
                        fragment = new FavouritesFragment();
                        secondFragment = (FavouritesFragment)fragment;
                        fragment.setArguments(bundle);
                        break;

                    case 2:
                        fragment = new BookmarksFragment();

                        fragment.setArguments(bundle);
                        break;
                    default:
                        fragment = new OnMyDeviceFragment();

                        fragment.setArguments(bundle);

                        break;
                }
                return fragment;
        }
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof FavouritesFragment) {
                ((FavouritesFragment) object).refreshGrid();
            }else if (object instanceof ClippingsFragment) {
                ((ClippingsFragment) object).refresh();
            }else if (object instanceof BookmarksFragment) {
                ((BookmarksFragment) object).refresh();
            } else if (object instanceof OnMyDeviceFragment) {
                ((OnMyDeviceFragment) object).reload();
            }
            // The default result keeps each fragment in place, so the reload above is what updates
            // the page.
            return super.getItemPosition(object);
        }
}

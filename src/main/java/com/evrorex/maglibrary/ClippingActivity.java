/*
 * Shows a swipeable pager of clippings received as a parcelable list, opening at the given
 * position. Each page is built in code when the pager asks for it: an image loaded with Glide from
 * an address made of the clipping's mid, iid and cid, above the clipping's notes.
 */
package com.evrorex.maglibrary;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.evrorex.maglibrary.models.Clippings;

import java.util.ArrayList;

import app.config.Backend;

/**
 * Pages through the user's clippings ("clipList"), starting at the tapped one ("position"): each
 * page shows the clipped image and its notes.
 */
public class ClippingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Clippings> clippings = getIntent().getParcelableArrayListExtra("clipList");
        // A missing list gives an empty pager rather than a null list in getCount.
        final ArrayList<Clippings> items = clippings == null ? new ArrayList<Clippings>() : clippings;
        ViewPager pager = new ViewPager(this);
        // ViewPager needs a view id to save and restore its current page.
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as the key object, so a view
                // matches only itself.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Clippings clip = items.get(position);
                LinearLayout page = new LinearLayout(container.getContext());
                page.setOrientation(LinearLayout.VERTICAL);
                page.setGravity(Gravity.CENTER);
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The address is the prefix returned by Backend.url followed by mid/iid/cid.jpg.
                // With mid 4, iid 17 and cid 230 it ends in "4/17/230.jpg".
                String url = Backend.url("http://media.example/app/clip/") + clip.getMid() + "/" + clip.getIid() + "/" + clip.getCid() + ".jpg";
                Glide.with(image).load(url).into(image);
                TextView notes = new TextView(container.getContext());
                notes.setText(clip.getNotes());
                notes.setGravity(Gravity.CENTER);
                // A height of 0 with weight 1 lets the image take all the height left after the
                // notes, which keep their own wrapped height.
                page.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                page.addView(notes);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The key object is the page view, so removing it undoes the addView in
                // instantiateItem.
                container.removeView((View) object);
            }
        });
        setContentView(pager);
        // This is called after the adapter is set. ViewPager clamps the value to the page range,
        // so an out-of-range position lands on the first or last clipping.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}

/*
 * Chooses which cached home banners to show. doInBackground does nothing, so all work runs in
 * onPostExecute on the main thread. If AppUtils allows home banners, it starts a
 * LibraryBannersTask. In that task's callback it sets bannerType from the library result and the
 * user's library types, reads matching banners from the database cache and passes them to
 * onBannersReady. When home banners are not allowed, onBannersReady is never called.
 */
package app.magazine.tasks;

import android.content.Context;
import android.os.AsyncTask;

import database.DatabaseHelper;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.Banners;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class HomeBannersTask extends AsyncTask<String, List<Banners>, List<Banners>> {
    private Context context;
    private DatabaseHelper database;
    private UserDetails user;
    private int bannerType;

    public HomeBannersTask(Context context) {
        this.context = context;
        database = new DatabaseHelper(context);
        if (!database.getDatabase().isOpen())
            database.open();
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected List<Banners> doInBackground(String... voids) {
        return null;
    }

    /**
     * Reads cached banners for the current bannerType using the current time in seconds. It relies
     * on user and bannerType being set first, and returns an empty list when context is null.
     */
    private ArrayList<Banners> buildBanners() {
        ArrayList<Banners> bannersArrayList = new ArrayList<Banners>();
        if (context != null) {
            if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
                bannersArrayList = database.getCachedBanners("8", (System.currentTimeMillis() / 1000) + "", user.getStoreID(), bannerType, "2");
            } else {
                bannersArrayList = database.getCachedBanners("8", (System.currentTimeMillis() / 1000) + "", user.getStoreID(), bannerType, "2");
            }
        }
        return bannersArrayList;
    }

    @Override
    protected void onPostExecute(List<Banners> banners) {
        super.onPostExecute(banners);
        user = database.getUserDetails();
        boolean shouldShowBanners = AppUtils.shouldShowHomeBanners(context);
        if (shouldShowBanners) {
            bannerType = 11;
            new LibraryBannersTask(context) {
                @Override
                public void onBannersLoaded(List<Banners> banners) {
                    // Banner type depends on whether library banners were found and on the user's library types
                    if (banners.size() == 0) {
                        if (user.getUuID() != null && !user.getUuID().equals("")) {
                            boolean hasLib = database.hasLibraryType(user.getUuID(), "1");
                            if (hasLib) {
                                bannerType = 3;
                            } else if (database.hasLibraryType(user.getUuID(), "2")) {
                                bannerType = 2;
                            } else {
                                bannerType = 5;
                            }
                            onBannersReady(buildBanners());
                        } else {
                            bannerType = 5;
                            onBannersReady(buildBanners());
                        }
                    } else {
                        bannerType = 11;
                        onBannersReady(buildBanners());
                    }
                }
            };
        }
    }

    public abstract void onBannersReady(List<Banners> list);
}

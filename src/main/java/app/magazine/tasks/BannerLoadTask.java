/*
 * Loads banners for the current store in two phases. doInBackground reads the user row and, when
 * the network is up, fetches banners from the API and stores them in the local database.
 * onPostExecute then picks a banner section from the user's subscriptions and reads the banners to
 * show back from the database. The list handed to onBannersLoaded comes from loadBanners, never
 * straight from the network response. Subclasses supply onBannersLoaded, and callers start the
 * task themselves.
 */
package app.magazine.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.Banners;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public abstract class BannerLoadTask extends BackgroundTask<Void, List<Banners>, List<Banners>> {
    private Context context;
    private DatabaseHelper database;
    private UserDetails userDetails;
    /**
     * Assigned in onPostExecute just before loadBanners runs, so it must be set before any call to
     * loadBanners.
     */
    private int bannerSection;

    public BannerLoadTask(Context context) {
        this.context = context;
        // The helper is created and opened here so that both the background read and the later
        // read in onPostExecute can use it.
        this.database = new DatabaseHelper(context);
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
    }

    public abstract void onBannersLoaded(List<Banners> items);

    private ArrayList<Banners> loadBanners() {

        if (context != null) {
            if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
                // Passes the current time as whole epoch seconds in text; for example,
                // 1700000000123 ms becomes "1700000000".
                return database.getBanners("8", (System.currentTimeMillis() / 1000L) + "", userDetails.getStoreID(), bannerSection, "2");
            } else {
                return database.getBanners("8", (System.currentTimeMillis() / 1000L) + "", userDetails.getStoreID(), bannerSection, "2");
            }
        }

        return new ArrayList<>();
    }

    @Override
    protected List<Banners> doInBackground(Void... voids) {
        userDetails = database.getUserDetails();
        List<Banners> banners = new ArrayList<>();
        try {
            if (AppUtils.isNetworkAvailable(context)) {
                ApiServices calls = ApiServiceFactory.createDevMobileClApi();
                SharedPreferences preferences = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
                // The referrer_banner value from the referral preferences is sent as is, or as an
                // empty string when none was stored.
                Call<List<Banners>> call = calls.getBannersNewsPaper(userDetails.getCountry_Code(), userDetails.getStoreID(), "1", "android", preferences.getString("referrer_banner", ""), "7");
                banners = call.execute().body();
                database.insertBanners(banners, "1", userDetails.getStoreID());
            }

            // With no network this is the empty list, not null, so onPostExecute still shows the
            // stored banners.
            return banners;
        } catch (Exception e) {
            e.printStackTrace();
            // Null makes onPostExecute skip onBannersLoaded entirely.
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Banners> banners) {
        super.onPostExecute(banners);
        if (banners != null) {
            // Users without a uuid get section 5. Otherwise a type "1" subscription is checked
            // first and gives 3, type "2" gives 2, and users with neither fall back to 5.
            if (userDetails.getUuID() == null || userDetails.getUuID().equals("")) {
                bannerSection = 5;
            } else {
                if (database.hasSubscriptionType(userDetails.getUuID(), "1")) {
                    bannerSection = 3;
                } else if (database.hasSubscriptionType(userDetails.getUuID(), "2")) {
                    bannerSection = 2;
                } else {
                    bannerSection = 5;
                }
            }

            onBannersLoaded(loadBanners());
        }
    }
}

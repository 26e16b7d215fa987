/*
 * Abstract banner loader whose subclass receives the result in onBannersLoaded on the main thread;
 * the constructor does not start it, so the caller must execute it. The background step picks the
 * Vodafone banner endpoint or the regular one, which is keyed by the user's country, store and
 * stored referrer banner, then caches the reply through saveBanners.
 */
package app.magazine.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;

import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.Banners;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public abstract class BannersTask extends AsyncTask<String, List<Banners>, List<Banners>> {
    private Context context;
    private DatabaseHelper database;
    private UserDetails user;

    public BannersTask(Context context) {
        this.context = context;
        database = new DatabaseHelper(context);
        if (!database.getDatabase().isOpen())
            database.open();
    }

    @Override
    protected List<Banners> doInBackground(String... voids) {
        Call<List<Banners>> call;
        List<Banners> list = null;
        user = database.getUserDetails();
        list = new ArrayList<Banners>();
        ApiServices api = ApiServiceFactory.createDevMobileClApi();
        boolean vodafone = AppUtils.isVodafoneUser(context);
        if (vodafone) {
            call = api.getVodafoneBanners("1");
        } else {
            SharedPreferences prefs = context.getSharedPreferences("referral", 0);
            call = api.getBanners(user.getCountry_Code(), user.getStoreID(), "1", "android", prefs.getString("referrer_banner", ""));
        }
        try {
            // If execute throws, list keeps the empty list created above; if the reply has no
            // body, list becomes null, and that null is both passed to saveBanners and delivered
            // to onBannersLoaded.
            list = call.execute().body();
            database.saveBanners(list, "1", user.getStoreID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<Banners> banners) {
        super.onPostExecute(banners);
        onBannersLoaded(banners);
    }

    public abstract void onBannersLoaded(List<Banners> list);
}

/*
 * Fetches an ad campaign for one magazine in the background and mirrors its interactives into the
 * local database. doInBackground reads the stored user and the magazine's first row. Only when
 * that row is flagged ad-supported does it call the ad endpoint, choosing the dev or live service
 * from DeviceUtils.isDevMode. params[0] is the magazine id, used for the lookup, the request and
 * the interactives rows; params[1] and params[2] go straight into the request. The task returns
 * null when the magazine has no rows, is not ad-supported, or the request fails.
 */
package app.magazine.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.maglibrary.models.AdvertisementCampign;
import com.evrorex.maglibrary.models.GetMagazineData;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.DeviceUtils;

import java.util.ArrayList;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;
import retrofit2.Call;

public class AdCampaignTask extends AsyncTask<String, Void, AdvertisementCampign> {
    private DatabaseHelper database;
    private Context context;

    public AdCampaignTask(Context context) {
        this.context = context;
    }

    @Override
    protected AdvertisementCampign doInBackground(String... params) {
        // A new helper is built on each run and is opened only if its database is not already
        // open.
        database = new DatabaseHelper(context);
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        UserDetails user = database.getUserDetails();
        // getUserDetails must return a user here; its ID may be null or empty, and the next check
        // replaces either with "0".
        String userId = user.getUserID();

        if (userId == null || userId.isEmpty()) {
            userId = "0";
        }

        ArrayList<GetMagazineData> magazines = database.getMagazineData(params[0]);
        if (magazines != null && magazines.size() > 0) {
            // Only the first row is consulted. The flag must equal "1", ignoring case, so null,
            // empty or any other value skips the request and returns null.
            if (magazines.get(0).getIsAdsupported() != null
                    && !magazines.get(0).getIsAdsupported().isEmpty()
                    && magazines.get(0).getIsAdsupported().equalsIgnoreCase("1")) {

                GetMagazineData mag = magazines.get(0);
                // Both branches send the same arguments in the same order; the live call adds one
                // more trailing "2".
                Call<AdvertisementCampign> call = DeviceUtils.isDevMode
                        ? ApiServiceFactory.createServicesApi().getAdCampaignDev("0",
                        mag.getPcat(),
                        mag.getOriginCode(),
                        params[1],
                        "1",
                        "0",
                        "",
                        mag.getMagLanguage(),
                        params[2],
                        params[0],
                        mag.getMag_gold(),
                        "android",
                        "",
                        mag.getScat(),
                        user.getStoreID(),
                        user.getCountry_Code(),
                        userId,
                        "en",
                        mag.getPubId())
                        : ApiServiceFactory.createGetAdsApi().getAdCampaign("0",
                        mag.getPcat(),
                        mag.getOriginCode(),
                        params[1],
                        "1",
                        "0",
                        "",
                        mag.getMagLanguage(),
                        params[2],
                        params[0],
                        mag.getMag_gold(),
                        "android",
                        "",
                        mag.getScat(),
                        user.getStoreID(),
                        user.getCountry_Code(),
                        userId,
                        "en",
                        mag.getPubId(),
                        "2");

                try {
                    AdvertisementCampign result = call.execute().body();
                    // The old interactives are deleted only after execute returns, so a failed
                    // request leaves the stored ones in place. A successful response with no
                    // interactives leaves none stored.
                    database.deleteInteractives(params[0]);
                    if (result != null && result.getInteractives() != null && result.getInteractives().size() > 0) {
                        database.insertInteractives(params[0], result.getInteractives());
                    }
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(AdvertisementCampign result) {
        super.onPostExecute(result);
    }
}

/*
 * Loads magazines related to one magazine by category and passes them to a RelatedListener after
 * filtering them by the stored user's age rating. setup must run before execute, since it supplies
 * the database helper and the listener that doInBackground and onPostExecute use. doInBackground
 * reads the user details into a field that onPostExecute reads later, then fetchRelated returns
 * the hits or null.
 */
package app.magazine.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.evrorex.maglibrary.models.MagData;
import com.evrorex.maglibrary.models.MagDataResponse;
import com.evrorex.maglibrary.models.Magazines;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;
import retrofit2.Call;

public class RelatedMagazinesTask extends AsyncTask<String, Void, ArrayList<MagData>> {
    private RelatedListener listener;
    private DatabaseHelper database;
    private UserDetails userDetails;
    private Context context;

    private ArrayList<MagData> fetchRelated(String magazineId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mid", magazineId);
        // The magazine id is sent under the key "mid".
        Call<MagDataResponse> call = ApiServiceFactory.createMaglistsApi().getRelatedMagazinesBasedOnCategory(params);

        try {
            MagDataResponse result = call.execute().body();
            ArrayList<MagData> related = new ArrayList<>();
            if (related.size() == 0) {
                // The returned list is the response's hits; a null body throws here and the method
                // returns null.
                related = (ArrayList<MagData>) result.getHits();
            }
            return related;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected ArrayList<MagData> doInBackground(String... params) {
        database.open();
        userDetails = database.getUserDetails();
        return fetchRelated(params[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<MagData> result) {
        super.onPostExecute(result);
        // The listener always receives this list, which is empty when the fetch failed, returned
        // nothing, or every entry was filtered out.
        ArrayList<Magazines> mappedResults = new ArrayList<>();
        if (result != null && result.size() > 0) {
            for (MagData entry : result) {
                Magazines item = new Magazines();
                item.setMg(entry.getIsGold());
                item.setMn(entry.getMagName());
                item.setAn_lmi(entry.getImgPath());
                item.setMid(entry.getObjectID());
                // Each hit is kept only when AppUtils.isAgeRatingAllowed accepts its rating
                // against the user's; userDetails must be non-null here.
                boolean ratingEligible = AppUtils.isAgeRatingAllowed(userDetails.getAgeRating(), entry.getAgeRat());
                if (ratingEligible) {
                    mappedResults.add(item);
                }
            }
        }
        if (listener != null) {
            listener.onRelatedLoaded(mappedResults);
        }
    }

    public void setup(Fragment fragment, Context context) {
        if (fragment != null) {
            // A given fragment takes precedence as the listener; otherwise the context must
            // implement RelatedListener.
            listener = (RelatedListener) fragment;
        } else {
            listener = (RelatedListener) context;
        }
        database = new DatabaseHelper(context);
        this.context = context;
    }

    public interface RelatedListener {
        void onRelatedLoaded(ArrayList<Magazines> related);
    }
}

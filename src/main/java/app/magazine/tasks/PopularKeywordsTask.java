/*
 * Fetches popular search keywords for one section from a cached API client and passes them to the
 * home fragment. The request always asks for English as both device and news language, and the
 * section id defaults to "4" when missing. The task returns null for an empty list or an I/O
 * error, so the callback must accept null. Callers start the task after construction.
 */
package app.magazine.tasks;

import android.os.AsyncTask;

import app.library.HomeFragment;
import app.network.ApiServiceFactory;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.search.model.PopularKeywords;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class PopularKeywordsTask extends AsyncTask<String, Void, List<PopularKeywords>> {
    private PopularKeywordsCallback callback;
    String sectionId;

    public PopularKeywordsTask(HomeFragment homeFragment, String sectionId) {
        callback = homeFragment;
        this.sectionId = sectionId;
    }

    @Override
    protected List<PopularKeywords> doInBackground(String... strings) {
        HashMap<String, String> listMap = new HashMap<>();
        // A null section id and an empty one both become "4".
        if (sectionId == null || sectionId.equalsIgnoreCase("")) {
            sectionId = "4";
        }
        listMap.put("sid", sectionId);
        listMap.put("dev_lang", "en");
        listMap.put("news_lang", "en");

        ApiServices apiServices = ApiServiceFactory.createDevClCachedApi();
        Call<List<PopularKeywords>> call = apiServices.getPopularKeywords(listMap);
        List<PopularKeywords> popularKeywords = null;
        try {
            popularKeywords = call.execute().body();
            if (popularKeywords != null && popularKeywords.size() > 0) {
                return popularKeywords;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on an empty or null body as well as after an IOException.
        return null;
    }

    @Override
    protected void onPostExecute(List<PopularKeywords> popularKeywords) {
        super.onPostExecute(popularKeywords);
        if (callback != null) {
            callback.onKeywords(popularKeywords);
        }
    }

    public interface PopularKeywordsCallback {
        void onKeywords(List<PopularKeywords> popularKeywords);
    }
}

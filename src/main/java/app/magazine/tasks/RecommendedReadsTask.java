/*
 * Requests recommended articles for a store and user and wraps them in a single home section for
 * the listener. The constructor starts the task with storeId and userId, which doInBackground
 * sends under the keys "storeID" and "uid".
 */
package app.magazine.tasks;

import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.GetDetailedArticles;
import com.evrorex.maglibrary.models.HomeSection;
import com.evrorex.maglibrary.utils.BackgroundTask;

import java.util.ArrayList;
import java.util.HashMap;

import app.library.HomeFragment;
import app.network.ApiServiceFactory;
import retrofit2.Call;

public class RecommendedReadsTask extends BackgroundTask<String, Void, ArrayList<HomeSection>> {
    private RecommendedListener listener;
    private ArrayList<Articles> articles = new ArrayList<>();

    public RecommendedReadsTask(HomeFragment listener, String storeId, String userId) {
        this.executeOnExecutor(THREAD_POOL_EXECUTOR, new String[] { storeId, userId });
        this.listener = listener;
    }

    @Override
    protected ArrayList<HomeSection> doInBackground(String... params) {
        ApiServices apiServices = ApiServiceFactory.createMaglistsCachedFallbackApi();
        ArrayList<HomeSection> result = new ArrayList<>();

        HashMap<String, String> recommendedParams = new HashMap<>();
        recommendedParams.put("storeID", params[0]);
        recommendedParams.put("uid", params[1]);

        Call<GetDetailedArticles> call = apiServices.getRecomonddedReads(recommendedParams);
        try {
            GetDetailedArticles response = call.execute().body();
            ArrayList<Articles> articles = response.getmArticlesList();
            HomeSection section;
            if (articles != null && articles.size() > 0) {
                // A non-empty list gets the subtitle and section type 2; a null or empty list gets
                // an empty subtitle and type 8, and the list is passed through either way.
                section = new HomeSection("RECOMMENDED READS", "Based on topics you follow", 2, articles, false);
            } else {
                section = new HomeSection("RECOMMENDED READS", "", 8, articles, false);
            }
            result.add(section);
        } catch (Exception e) {
            // Any failure, including a null body, leaves the returned list empty rather than null.
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<HomeSection> result) {
        super.onPostExecute(result);
        if (listener != null) {
            // result is never null, so a listener that is set is always called, possibly with an
            // empty list.
            if (result != null) {
                listener.onSectionsLoaded(result);
            }
        }
    }

    public interface RecommendedListener {
        void onSectionsLoaded(ArrayList<HomeSection> sections);
    }
}

/*
 * Requests the user's personalised articles on a pool thread and returns them to the home fragment
 * wrapped in a single "ARTICLES FOR YOU" home section. The constructor starts the task at once
 * with user id, country code and store id as its three parameters, in that order, and
 * doInBackground unpacks them by position.
 */
package app.magazine.tasks;

import app.library.HomeFragment;
import app.network.ApiServiceFactory;

import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.GetDetailedArticles;
import com.evrorex.maglibrary.models.HomeSection;
import com.evrorex.maglibrary.utils.BackgroundTask;

import java.util.ArrayList;

import retrofit2.Call;

public class ArticlesForYouTask extends BackgroundTask<String, Void, ArrayList<HomeSection>> {
    private ArticlesListener listener;
    private ArrayList<Articles> articles = new ArrayList<Articles>();

    public ArticlesForYouTask(HomeFragment homeFragment, String uid, String country_code, String store_id) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, uid, country_code, store_id);
        listener = homeFragment;
    }


    @Override
    protected ArrayList<HomeSection> doInBackground(String... params) {
        ArrayList<HomeSection> sec_list = new ArrayList<HomeSection>();
        ApiServices api = ApiServiceFactory.createDevCachedApi();
        String user_id = params[0], country_code = params[1], store_id = params[2];
        Call<GetDetailedArticles> articles_call = api.getArticlesForYou(user_id, "en", store_id, "0", country_code);
        try {
            GetDetailedArticles response = articles_call.execute().body();
            ArrayList<Articles> articlesList = response != null ? response.getmArticlesList() : null;
            // Section type 2 carries a non-empty list; an empty or missing list still yields a
            // section, with type 8, so the fragment always gets one entry unless the request
            // throws.
            if (articlesList != null && articlesList.size() > 0) {
                sec_list.add(new HomeSection("ARTICLES FOR YOU", "", 2, articlesList, true));
            } else {
                sec_list.add(new HomeSection("ARTICLES FOR YOU", "", 8, articlesList, true));
            }
        } catch (Exception ex) {
            // Network or parsing failures leave sec_list empty, so the listener receives an empty
            // list rather than null.
            ex.printStackTrace();
        }
        return sec_list;
    }

    @Override
    protected void onPostExecute(ArrayList<HomeSection> homeSections) {
        super.onPostExecute(homeSections);
        if (listener != null && homeSections != null) {
            listener.onArticlesLoaded(homeSections);
        }
    }

    public interface ArticlesListener {
        void onArticlesLoaded(ArrayList<HomeSection> list);
    }
}

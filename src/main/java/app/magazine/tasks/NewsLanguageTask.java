/*
 * Refreshes the list of news languages and hands it to the calling context. On the thread pool, it
 * fetches languages from the CDN API, stores them when the response is non-empty, and then reads
 * the list back from the database. Because the result always comes from the database, a failed or
 * empty fetch still returns whatever was stored before.
 */
package app.magazine.tasks;

import android.content.Context;
import android.os.AsyncTask;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.NewsLanguageModel;

import java.util.ArrayList;
import java.util.List;

public class NewsLanguageTask extends AsyncTask<Void, Void, ArrayList<NewsLanguageModel>> {

    private NewsLanguageCallback callback = null;
    private DatabaseHelper database;
    private Context context;

    public NewsLanguageTask(Context context) {
        // The context must implement NewsLanguageCallback, and the task starts as soon as it is
        // constructed.
        this.callback = (NewsLanguageCallback) context;
        this.context = context;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected ArrayList<NewsLanguageModel> doInBackground(Void... voids) {
        database = new DatabaseHelper(context);
        database.open();

        ApiServices cdnApi = ApiServiceFactory.createCdnApi();

        try {
            List<NewsLanguageModel> newsLanguageModels = cdnApi.getLanguages().execute().body();

            if (newsLanguageModels != null && newsLanguageModels.size() > 0) {
                database.insertNewsLanguages(newsLanguageModels);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs whether or not the fetch succeeded, since exceptions from the request are caught
        // above.
        return database.getNewsLanguages();
    }

    @Override
    protected void onPostExecute(ArrayList<NewsLanguageModel> newsLanguageModels) {
        super.onPostExecute(newsLanguageModels);

        // The callback receives the database list as returned, with no filtering.
        if (callback != null) {
            callback.onLanguages(newsLanguageModels);
        }
    }

    public interface NewsLanguageCallback {
        void onLanguages(ArrayList<NewsLanguageModel> newsLanguageList);
    }
}

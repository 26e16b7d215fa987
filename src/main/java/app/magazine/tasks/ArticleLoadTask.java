/*
 * Loads one article from the articles API in one of two modes chosen by the constructor. In layout
 * mode the caller executes the task with the article's URL, and the result is copied into fields
 * and shown by the ArticleWebViewLayout held through a weak reference. In listener mode the
 * constructor stores the ids, casts the context to ArticleListener and starts itself on the thread
 * pool. The result then gets a rebuilt article path before going to onArticleLoaded, and a failure
 * goes to onArticleFailed. A null layoutRef is what marks listener mode in both the background and
 * the main-thread code.
 */
package app.magazine.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.maglibrary.ArticleWebViewLayout;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.GetArticle;

import java.lang.ref.WeakReference;

import app.network.ApiServiceFactory;
import retrofit2.Call;

public class ArticleLoadTask extends AsyncTask<String, Void, GetArticle> {
    private ArticleListener listener;
    /**
     * Held weakly so a pending load does not keep the view alive; the view is skipped if it has
     * been collected.
     */
    private final WeakReference<ArticleWebViewLayout> layoutRef;
    private String magazineId;
    private String editionId;
    private String articleId;
    private boolean offline;
    private Context context;

    public ArticleLoadTask(ArticleWebViewLayout layout, Context context) {
        this.layoutRef = new WeakReference<>(layout);
        this.context = context;
    }

    @Override
    protected GetArticle doInBackground(String... params) {
        ApiServices api = ApiServiceFactory.createArticlesBaseApi();
        // The layout passes the article's URL; the listener constructor passes the magazine,
        // edition and article ids.
        Call<GetArticle> call = layoutRef != null ? api.getDetailedArticle(params[0])
                : api.getArticleDetailsByID(params[0], params[1], params[2]);
        try {
            // A null body and an exception both end as null, which layout mode drops without any
            // callback.
            GetArticle result = call.execute().body();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(GetArticle result) {
        super.onPostExecute(result);
        if (layoutRef != null) {
            if (result != null) {
                // The short description and content are copied into the setters the layout reads.
                result.setsDesc(result.getShortDesc());
                result.setContent(result.getArticleContent());
                ArticleWebViewLayout view = layoutRef.get();
                if (view != null) {
                    view.article = result;
                    view.setupData(result);
                }
            }
        } else {
            if (listener != null) {
                if (result != null) {
                    // Example: ids 12, 34 and 56 give "/articles/12/34/56/56.json".
                    result.setArtUrl(new StringBuffer()
                            .append("/articles/")
                            .append(magazineId).append("/")
                            .append(editionId).append("/")
                            .append(articleId + "/" + articleId + ".json").toString());
                    listener.onArticleLoaded(result);
                } else {
                    listener.onArticleFailed();
                }
            }
        }
    }

    public ArticleLoadTask(Context context, String mid, String editionId, String articleId) {
        this.layoutRef = null;
        // The context must implement ArticleListener or this cast throws.
        this.listener = (ArticleListener) context;
        this.magazineId = mid;
        this.editionId = editionId;
        this.articleId = articleId;
        this.offline = false;
        // The fields are assigned before the task starts so that onPostExecute sees them.
        this.executeOnExecutor(THREAD_POOL_EXECUTOR, mid, editionId, articleId);
    }

    public interface ArticleListener {
        void onArticleLoaded(GetArticle article);

        void onArticleFailed();
    }
}

/*
 * Fetches one page of community posts and hands them to a PostsListener on the main thread. The
 * constructor starts the task at once, passing offset, limit, sort, pubId and uid to getPosts in
 * that order.
 */
package app.magazine.tasks;

import android.os.AsyncTask;

import com.evrorex.maglibrary.models.PostModels;

import java.util.List;

import app.network.ApiServiceFactory;
import retrofit2.Call;

public class PostsLoadTask extends AsyncTask<String, Void, List<PostModels.Post>> {
    private PostsListener listener;

    public PostsLoadTask(PostsListener listener, String offset, String limit, String sort, String pubId, String uid) {
        this.listener = listener;
        this.executeOnExecutor(THREAD_POOL_EXECUTOR, offset, limit, sort, pubId, uid);
    }

    @Override
    protected List<PostModels.Post> doInBackground(String... params) {
        List<PostModels.Post> posts = null;
        Call<PostModels> call = ApiServiceFactory.createCommunityPrimaryApi().getPosts(params[0], params[1], params[2], params[3], params[4]);
        try {
            PostModels result = call.execute().body();
            // A null body throws here and is caught, leaving posts null.
            posts = result.getPost();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return posts;
    }

    @Override
    protected void onPostExecute(List<PostModels.Post> posts) {
        super.onPostExecute(posts);
        if (listener != null) {
            // Any non-null list, empty included, goes to onPostsLoaded; only null, from a failed
            // call, goes to onFailure.
            if (posts != null && posts.size() >= 0) {
                listener.onPostsLoaded(posts);
            } else {
                listener.onFailure();
            }
        }
    }

    public interface PostsListener {
        void onPostsLoaded(List<PostModels.Post> posts);

        void onFailure();
    }
}

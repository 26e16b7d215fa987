package tasks;

import android.os.AsyncTask;

import app.network.ApiServiceFactory;
import com.evrorex.maglibrary.models.UserFollow;

/**
 * Sends the user's Facebook friends (the Graph API's "data" array as JSON) so the user follows
 * them. Starts itself; the answer, or null on failure, goes to onFollowComplete.
 */
public abstract class FollowFriendsTask extends AsyncTask<String, Void, UserFollow> {

    public FollowFriendsTask(String friends, String uuid) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, friends, uuid);
    }

    public abstract void onFollowComplete(UserFollow userFollow);

    @Override
    protected UserFollow doInBackground(String... params) {
        try {
            return ApiServiceFactory.createDevMobileClApi().addFbFrnd(params[1], params[0]).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(UserFollow userFollow) {
        super.onPostExecute(userFollow);
        onFollowComplete(userFollow);
    }
}

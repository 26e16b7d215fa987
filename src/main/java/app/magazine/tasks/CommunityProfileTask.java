/*
 * Fetches a community user's profile list on a background thread and reports it to a
 * ProfileListener; the constructor itself starts the request, so creating the object is the only
 * call needed, and each instance runs once.
 */
package app.magazine.tasks;

import android.os.AsyncTask;

import app.network.ApiServiceFactory;

import com.evrorex.maglibrary.models.UserProfileModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CommunityProfileTask extends AsyncTask<String, Void, List<UserProfileModel>> {
    private ProfileListener listener;

    public CommunityProfileTask(ProfileListener listener, String userId, String authorId) {
        this.listener = listener;
        // The listener is stored before the task starts so onPostExecute can use it; the ids go in
        // as userId then authorId and come back as params[0] and params[1].
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{userId, authorId});
    }

    @Override
    protected List<UserProfileModel> doInBackground(String... params) {
        Call<List<UserProfileModel>> call = ApiServiceFactory.createCommunityPrimaryApi().communityUserProfile(params[0], params[1]);
        try {
            Response<List<UserProfileModel>> response = call.execute();
            // An unsuccessful reply gives a null body, which reaches onPostExecute just like a
            // thrown exception and ends in onProfileFailed.
            return response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<UserProfileModel> userProfileModels) {
        super.onPostExecute(userProfileModels);
        if (listener != null) {
            if (userProfileModels != null) {
                listener.onProfileLoaded(userProfileModels);
            } else {
                listener.onProfileFailed();
            }
        }
    }

    public interface ProfileListener {
        void onProfileLoaded(List<UserProfileModel> userProfileModels);

        void onProfileFailed();
    }
}

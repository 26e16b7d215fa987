/*
 * Registers the user in the background and reports back on the main thread. The twelve constructor
 * strings travel as one varargs array, and doInBackground reads them back by position into
 * registerFbUser. The call blocks, and onPostExecute passes its body on to the abstract callback.
 */
package tasks;

import android.os.AsyncTask;

import app.network.ApiServiceFactory;
import com.evrorex.maglibrary.models.User;

/**
 * Registers a Facebook user on the server. Starts itself; the user (uuid and user id), or null on
 * failure, goes to onUserRegistered.
 */
public abstract class RegisterUserTask extends AsyncTask<String, Void, User> {

    public RegisterUserTask(String uuid, String fbId, String name, String email, String birthday, String gender, String imageUrl,
                            String isFbUser, String countryCode, String regId, String language, String udid) {
        // The order here must match the indices read in doInBackground, because the values are
        // matched by position only; swapping two arguments sends each under the other's name.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uuid, fbId, name, email, birthday, gender, imageUrl, isFbUser,
                countryCode, regId, language, udid);
    }

    public abstract void onUserRegistered(User user);

    @Override
    protected User doInBackground(String... params) {
        try {
            // Any exception gives null. Retrofit's body() is also null for a non-success HTTP
            // response, so the callback cannot tell these cases apart.
            return ApiServiceFactory.createDevMobileClApi().registerFbUser(params[0], params[1], params[2], params[3], params[4],
                    params[5], params[6], params[7], params[8], params[9], params[10], params[11]).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(User user) {
        super.onPostExecute(user);
        onUserRegistered(user);
    }
}

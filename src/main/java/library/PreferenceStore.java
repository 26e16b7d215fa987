/*
 * Runs as its own thread. It gets the app context, opens the local database if it is closed, reads
 * the stored user's uuid and makes a blocking community-profile request with that uuid as both
 * arguments. Only the first returned profile's counts are written to preferences. No context, no
 * user, or a uuid that is empty or "0" ends the run before any request, and any exception is
 * printed and dropped.
 */
package library;

import android.content.Context;

import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.models.UserProfileModel;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.EvrorexApp;

import java.util.List;

import app.network.ApiServiceFactory;
import database.DatabaseHelper;

/**
 * Background sync run after the user follows friends: reads the signed-in user's community
 * profile and keeps its follower and following counts in the app preferences.
 */
public class PreferenceStore extends Thread {

    @Override
    public void run() {
        Context context = EvrorexApp.getContext();
        if (context == null) {
            return;
        }
        try {
            DatabaseHelper database = new DatabaseHelper(context);
            if (!database.getDatabase().isOpen()) {
                database.open();
            }
            UserDetails user = database.getUserDetails();
            String uuid = user != null ? user.getUuID() : null;
            if (uuid == null || uuid.isEmpty() || uuid.equals("0")) {
                return;
            }
            // execute() blocks until the server answers, so start this thread with start() rather
            // than calling run() on a UI thread.
            List<UserProfileModel> profiles = ApiServiceFactory.createCommunityPrimaryApi()
                    .communityUserProfile(uuid, uuid).execute().body();
            if (profiles != null && !profiles.isEmpty()) {
                AppPreferences prefs = AppPreferences.getInstance(context);
                prefs.putString("community_followers", profiles.get(0).getFollowercount());
                prefs.putString("community_following", profiles.get(0).getFollowing());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

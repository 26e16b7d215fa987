/*
 * Shows a follow switch for one community group and posts each toggle to the community API off the
 * main thread. onCreate reads the group id from the intent and the stored user's id from the local
 * database, then the switch listener starts a FollowTask whose reply only decides whether a
 * failure toast appears.
 */
package com.evrorex.maglibrary;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.models.UserFollow;

import app.network.ApiServiceFactory;
import database.DatabaseHelper;

/**
 * Settings of a community group ("groupId"): whether the user follows it. Switching sends the
 * follow (action "1") or unfollow (action "2") request, type "1" as the group screen does.
 */
public class PostSettingActivity extends AppCompatActivity {

    /**
     * Stays empty when the database holds no user or the user has no id, and the follow request
     * then sends an empty uid.
     */
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_setting);
        final String groupId = getIntent().getStringExtra("groupId");
        DatabaseHelper database = new DatabaseHelper(this);
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        UserDetails userDetails = database.getUserDetails();
        if (userDetails != null && userDetails.getUuID() != null) {
            userId = userDetails.getUuID();
        }
        SwitchCompat followSwitch = findViewById(R.id.post_setting_follow);
        // Every toggle, on or off, starts a new task on the shared thread pool with the group id
        // and action "1" when checked or "2" when unchecked, so quick toggles can run in parallel.
        followSwitch.setOnCheckedChangeListener((button, checked) ->
                new FollowTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, groupId, checked ? "1" : "2"));
    }

    private class FollowTask extends AsyncTask<String, Void, UserFollow> {

        @Override
        protected UserFollow doInBackground(String... params) {
            try {
                return ApiServiceFactory.createCommunityPrimaryApi().usrFollow(params[0], userId, "1", params[1]).execute().body();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(UserFollow result) {
            // A null reply, which doInBackground returns on any exception, and any status other
            // than "Success" both count as failure; no toast appears once the activity is
            // finishing.
            if (!isFinishing() && (result == null || !"Success".equals(result.getStatus()))) {
                Toast.makeText(PostSettingActivity.this, getString(R.string.technical_glitch), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

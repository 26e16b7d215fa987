package com.evrorex.maglibrary;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.models.UserProfileModel;

import java.util.List;

import app.network.ApiServiceFactory;
import database.DatabaseHelper;

/**
 * The signed-in user's followers ("follower" = "follower") or the people they follow
 * ("following").
 */
public class GetUserFollower extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_list);
        String type = "following".equals(getIntent().getStringExtra("follower")) ? "following" : "follower";
        ((TextView) findViewById(R.id.people_list_title)).setText(
                type.equals("following") ? R.string.community_following : R.string.community_followers);

        DatabaseHelper database = new DatabaseHelper(this);
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        UserDetails userDetails = database.getUserDetails();
        String uuid = userDetails == null ? "" : userDetails.getUuID();
        new FollowersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uuid, type);
    }

    private class FollowersTask extends AsyncTask<String, Void, List<UserProfileModel>> {

        @Override
        protected List<UserProfileModel> doInBackground(String... params) {
            try {
                return ApiServiceFactory.createCommunityPrimaryApi().getUserFollowers(params[0], params[1]).execute().body();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<UserProfileModel> people) {
            if (!isFinishing()) {
                GetLikesActivity.showPeople(GetUserFollower.this, people);
            }
        }
    }
}

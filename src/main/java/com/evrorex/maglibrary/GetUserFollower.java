/*
 * Lists by name the signed-in user's followers, or the people they follow, by reusing
 * GetLikesActivity.PeopleTask with the followers call for the stored user id.
 */
package com.evrorex.maglibrary;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.maglibrary.models.UserDetails;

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
        // Any value other than "following", null included, falls back to "follower".
        String type = "following".equals(getIntent().getStringExtra("follower")) ? "following" : "follower";
        ((TextView) findViewById(R.id.people_list_title)).setText(
                type.equals("following") ? R.string.community_following : R.string.community_followers);

        DatabaseHelper database = new DatabaseHelper(this);
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        UserDetails userDetails = database.getUserDetails();
        // With no stored user, the request goes out with an empty user id.
        String uuid = userDetails == null ? "" : userDetails.getUuID();
        new GetLikesActivity.PeopleTask(this, ApiServiceFactory.createCommunityPrimaryApi().getUserFollowers(uuid, type))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

package com.evrorex.maglibrary;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.models.UserProfileModel;

import java.util.List;

import app.magazine.tasks.CommunityProfileTask;
import database.DatabaseHelper;

/**
 * The signed-in user's followers ("follower" = "follower") or the people they follow
 * ("following"), as counted by the community profile.
 */
public class GetUserFollower extends AppCompatActivity implements CommunityProfileTask.ProfileListener {

    private TextView countText;
    private boolean showFollowers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFollowers = !"following".equals(getIntent().getStringExtra("follower"));
        setTitle(showFollowers ? "Followers" : "Following");
        countText = new TextView(this);
        countText.setGravity(Gravity.CENTER);
        setContentView(countText);

        DatabaseHelper database = new DatabaseHelper(this);
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        UserDetails userDetails = database.getUserDetails();
        String uuid = userDetails == null ? "" : userDetails.getUuID();
        new CommunityProfileTask(this, uuid, uuid);
    }

    @Override
    public void onProfileLoaded(List<UserProfileModel> userProfileModels) {
        if (userProfileModels.isEmpty()) {
            onProfileFailed();
            return;
        }
        UserProfileModel profile = userProfileModels.get(0);
        countText.setText(showFollowers ? profile.getFollowercount() + " Followers" : profile.getFollowing() + " Following");
    }

    @Override
    public void onProfileFailed() {
        countText.setText(getString(R.string.technical_glitch));
    }
}

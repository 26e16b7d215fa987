/*
 * Hosts the posts fragment for one community member and answers its requests as UserPostsHost. It
 * shares a post as text, opens a link, an issue or sign-in, and switches the title between "Posts"
 * and "My Posts". onCreate reads the signed-in user from the local database, so the fragment gets
 * the viewer id, store id and device language.
 */
package com.evrorex.maglibrary;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.PostModels;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.pdf.WebPageActivity;

import app.callbacks.UserPostsHost;
import app.library.UserPostsFragment;
import database.DatabaseHelper;

/**
 * A community member's posts ("topUserId"), shown by UserPostsFragment. The viewer may delete
 * their own posts; a deleted post is confirmed with a short message.
 */
public class CommunityUserPostsActivity extends AppCompatActivity implements UserPostsHost {

    private boolean created;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        setTitle("Posts");
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and replacing it again would rebuild it.
        if (savedInstanceState == null) {
            DatabaseHelper database = new DatabaseHelper(this);
            if (!database.getDatabase().isOpen()) {
                database.open();
            }
            UserDetails userDetails = database.getUserDetails();
            // With no stored user, or no uuid, the viewer id is "". With no stored user the store
            // id is "".
            String viewerId = userDetails == null || userDetails.getUuID() == null ? "" : userDetails.getUuID();
            String storeId = userDetails == null ? "" : userDetails.getStoreID();
            // Only the language part of the current locale is passed, for example "de" for a
            // German locale in Germany.
            String language = getResources().getConfiguration().locale.getLanguage();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, UserPostsFragment.newInstance(viewerId,
                            getIntent().getStringExtra("topUserId"), getIntent().getStringExtra("isLike"), storeId, language))
                    .commit();
        }
    }

    /**
     * Confirms a deleted post. Does nothing on an instance that was never started.
     */
    public void showTickIcon() {
        if (created && !isFinishing()) {
            Toast.makeText(this, "Post deleted", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showDeleteOption(boolean show) {
        // show as true gives the title "My Posts", and false gives "Posts".
        setTitle(show ? "My Posts" : "Posts");
    }

    @Override
    public void sharePost(Drawable image, PostModels.Post post) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The post is shared as text only. Title "New issue" with url "u" gives "New issue u",
        // while a null url leaves just the title.
        share.putExtra(Intent.EXTRA_TEXT, post.getTitle() + (post.getUrl() == null ? "" : " " + post.getUrl()));
        startActivity(Intent.createChooser(share, "Share"));
    }

    @Override
    public void openUrl(String magazineId, String issueId, String url) {
        startActivity(new Intent(this, WebPageActivity.class).putExtra("url", url));
    }

    @Override
    public void requestLogin(String userId, String type, String currentScreen) {
        // Sign-in is started with request code 111.
        startActivityForResult(new Intent(this, LoginNewActivity.class), 111);
    }

    @Override
    public void openIssue(String magazineId, String issueId, String postId) {
        Intent intent = new Intent(this, IssueActivityNew.class);
        intent.putExtra("magazine_id", magazineId);
        intent.putExtra("issueId", issueId);
        startActivity(intent);
    }
}

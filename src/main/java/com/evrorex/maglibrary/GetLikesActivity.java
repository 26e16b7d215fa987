package com.evrorex.maglibrary;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.maglibrary.models.PostModels;

import app.network.ApiServiceFactory;

/**
 * The likes of one community post ("postUserId" carries the post id, "userId" the viewer): the
 * post's title and how many people like it.
 */
public class GetLikesActivity extends AppCompatActivity {

    private TextView likesText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Likes");
        likesText = new TextView(this);
        likesText.setGravity(Gravity.CENTER);
        setContentView(likesText);
        new LikesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                getIntent().getStringExtra("postUserId"), getIntent().getStringExtra("userId"));
    }

    private class LikesTask extends AsyncTask<String, Void, PostModels> {

        @Override
        protected PostModels doInBackground(String... params) {
            try {
                return ApiServiceFactory.createCommunityPrimaryApi().getPostDetails(params[0], params[1]).execute().body();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(PostModels posts) {
            if (isFinishing()) {
                return;
            }
            if (posts == null || posts.getPost() == null || posts.getPost().isEmpty()) {
                likesText.setText(getString(R.string.technical_glitch));
                return;
            }
            PostModels.Post post = posts.getPost().get(0);
            likesText.setText(post.getTitle() + "\n\n" + post.getLikes() + " Likes");
        }
    }
}

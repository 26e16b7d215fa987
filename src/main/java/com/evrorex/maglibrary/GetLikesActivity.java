package com.evrorex.maglibrary;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.maglibrary.models.UserProfileModel;

import java.util.ArrayList;
import java.util.List;

import app.network.ApiServiceFactory;

/**
 * The people who like one community post ("postUserId" carries the post id, "userId" the viewer).
 */
public class GetLikesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_list);
        ((TextView) findViewById(R.id.people_list_title)).setText(R.string.post_likes);
        new LikesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                getIntent().getStringExtra("postUserId"), getIntent().getStringExtra("userId"));
    }

    /** Lists the people by name, or shows the failure text when the server gave no list. */
    static void showPeople(AppCompatActivity activity, List<UserProfileModel> people) {
        if (people == null) {
            activity.findViewById(R.id.people_list_failure).setVisibility(View.VISIBLE);
            return;
        }
        List<String> names = new ArrayList<>();
        for (UserProfileModel person : people) {
            names.add(person.getName());
        }
        ((ListView) activity.findViewById(R.id.people_list)).setAdapter(
                new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
    }

    private class LikesTask extends AsyncTask<String, Void, List<UserProfileModel>> {

        @Override
        protected List<UserProfileModel> doInBackground(String... params) {
            try {
                return ApiServiceFactory.createCommunityPrimaryApi().getPostLikes(params[0], params[1]).execute().body();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<UserProfileModel> people) {
            if (!isFinishing()) {
                showPeople(GetLikesActivity.this, people);
            }
        }
    }
}

/*
 * Lists, by name, the people who liked one post, fetched from the community API. PeopleTask does
 * the work for this screen and for GetUserFollower. It runs a prepared Retrofit call off the main
 * thread, then fills the shared people-list layout or shows its failure view.
 */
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
import retrofit2.Call;

/**
 * The people who like one community post ("postUserId" carries the post id, "userId" the viewer).
 */
public class GetLikesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_list);
        ((TextView) findViewById(R.id.people_list_title)).setText(R.string.post_likes);
        // Runs on the thread pool, so it is not queued behind other AsyncTasks on the default
        // serial executor.
        new PeopleTask(this, ApiServiceFactory.createCommunityPrimaryApi().getPostLikes(
                getIntent().getStringExtra("postUserId"), getIntent().getStringExtra("userId")))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Fetches a list of people and lists them by name, or shows the failure text when the server gave no list. */
    static class PeopleTask extends AsyncTask<Void, Void, List<UserProfileModel>> {

        private final AppCompatActivity activity;
        private final Call<List<UserProfileModel>> call;

        PeopleTask(AppCompatActivity activity, Call<List<UserProfileModel>> call) {
            this.activity = activity;
            this.call = call;
        }

        @Override
        protected List<UserProfileModel> doInBackground(Void... params) {
            try {
                // The call blocks, which is allowed here because doInBackground runs on a worker
                // thread. A non-success response has no body, so it also yields null.
                return call.execute().body();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<UserProfileModel> people) {
            // Skips touching the views of an activity that is closing.
            if (activity.isFinishing()) {
                return;
            }
            // Null means an exception or a missing body. An empty list instead shows an empty list
            // with no failure text.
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
    }
}

/*
 * Shows one community post opened from a notification, along with a follow button for the post's
 * group. onCreate reads the post id, follower count, title, user id, type, group id and follow
 * state from the intent, wires the views, sets the button from the follow state and then calls
 * loadPosts. loadPosts reads the signed-in user from the local database on a worker thread,
 * fetches the post, and shows the list only when the first post's status is "1". The follow button
 * either starts the login screen with request code 57, after which onActivityResult repeats the
 * follow, or calls toggleFollow directly. The adapter's callbacks open other screens or send a
 * like action in the background.
 */
package com.evrorex.maglibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PostsAdapter;
import app.magazine.tasks.ArticleLoadTask;
import app.network.ApiServiceFactory;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.GetArticle;
import com.evrorex.maglibrary.models.PostModels;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.models.UserFollow;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.StatusBarTinter;
import com.evrorex.maglibrary.views.LoadingDialog;
import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class PostNotificationActivity extends AppCompatActivity implements PostsAdapter.PostActionListener, ArticleLoadTask.ArticleListener {
    /**
     * Stays "" when the intent has no non-null "notificationPostId" extra, and the post request is
     * then sent with that empty id.
     */
    private String notificationPostId="";

    /**
     * Taken from the "follow" extra and shown as "<value> Followers"; a missing extra shows as
     * "null Followers".
     */
    private String followersCount;
    private Context context;
    private LoadingDialog loadingDialog;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private String groupId;
    /**
     * Starts as the intent's "userId" extra, but loadPosts later replaces it on a worker thread
     * with the session user's id or "". onLikeToggled and toggleFollow read whatever value it
     * holds when they run.
     */
    private String userId="";
    private String storeId;
    private DatabaseHelper sessionDb;
    private UserDetails userDetails;
    private String typeValue;
    /**
     * "0" shows Follow, "1" shows UnFollow and "2" hides the button; toggleFollow only sends a
     * request for "0" or "1".
     */
    private String followState;
    private Button  followButton;
    private String title;
    private TextView titleText;
    /**
     * Null until toggleFollow first runs; it is also passed to the login screen as "followStatus".
     */
    private String followLabel;
    private String placeholderText = "";
    private TextView followersText, postsText, noPostText, postTitleText;
    private ArrayList<PostModels> posts =new ArrayList<>();
    private PostsAdapter adapter;
    private String communityLang;


    /**
     * Fetches the notified post on the thread pool and binds it to the list on the UI thread. The
     * loading dialog is shown before the fetch and dismissed afterwards, whether or not a post
     * came back.
     */
    private void loadPosts() {
        new AsyncTask<String, Void, List<PostModels.Post>>() {
            @Override
            protected List<PostModels.Post> doInBackground(String... strings) {
                posts = new ArrayList<>();
                List<PostModels.Post> postList = null;
                try {
                    ApiServices apiServices = ApiServiceFactory.createCommunityPrimaryApi();
                    // Opens the session database when it is closed, so reading the user details
                    // does not fail.
                    if (!sessionDb.getDatabase().isOpen()) {
                        sessionDb.open();
                    }
                    userDetails = sessionDb.getUserDetails();
                    // Reset so that with no stored user the request goes out with an empty user id
                    // instead of the id from the intent.
                    userId = "";
                    if (userDetails != null) {
                        userId = userDetails.getUuID();
                        storeId = userDetails.getStoreID();
                    }

                    // Any exception here, such as a failed call or a response without a body, is
                    // caught below and leaves postList null, so the list is never populated.
                    PostModels response = apiServices.getPostDetails(notificationPostId, userId).execute().body();
                    postList = response.getPost();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return postList;
            }

            @Override
            protected void onPostExecute(List<PostModels.Post> postList) {
                super.onPostExecute(postList);
                // Only the first post's status decides visibility: with status "1" the list is
                // shown, and otherwise the RecyclerView keeps the visibility from its layout.
                if (postList != null && postList.size() > 0) {
                    ArrayList<PostModels.Post> postArrayList = new ArrayList<>();
                    postArrayList = (ArrayList<PostModels.Post>) postList;
                    if (postList.get(0).getStatus().equals("1")) {
                        recyclerView.setVisibility(View.VISIBLE);
                        // Half the RecyclerView's current width is passed to the adapter, for
                        // example 540 for a 1080-pixel list; it is 0 if the view has not been laid
                        // out yet.
                        adapter = new PostsAdapter(context, postList, PostNotificationActivity.this, recyclerView.getWidth() / 2);
                        recyclerView.setAdapter(adapter);
                    }
                }

                if(loadingDialog != null){
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                    if(loadingDialog != null){
                        if(!loadingDialog.isShowing()){
                            loadingDialog.show();
                        }
                    }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * On API 21 and above the window colours the status bar itself, on API 19–20 a tinter view
     * does the same, and below 19 nothing changes.
     */
    private void applyStatusBarColor(@ColorRes int colorResId) {

        if (Build.VERSION.SDK_INT >= 21){
            // change status bar color
            Window window = getWindow();
            // The window must draw the system bar backgrounds for setStatusBarColor to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(colorResId));
        }else if(Build.VERSION.SDK_INT >= 19) {
            StatusBarTinter tinter = new StatusBarTinter(this);
            // enable status bar tint
            tinter.setStatusBarTintEnabled(true);
            // set the status bar tint color
            tinter.setStatusBarTintColor(getResources().getColor(colorResId));
        }
    }


    @Override
    public void onOpenMagazine(String pubCode, String issueCode, String pageName) {
        // Opens the issue reader at the given publication, issue and page, using the extra keys
        // that screen reads.
        Intent evrorexMeta = new Intent(this , IssueActivityNew.class);
        evrorexMeta.putExtra("magazine_id", pubCode);
        evrorexMeta.putExtra("issueId", issueCode);
        evrorexMeta.putExtra("pNo", pageName);
        startActivity(evrorexMeta);
    }

    @Override
    public void onLoginRequired() {
        startActivity(new Intent(context, FollowingLoginActivity.class));
    }

    @Override
    public void onShareRequested(Drawable bitmapDrawable, PostModels.Post postModel) {
        // The post title is given as both of the first two text arguments, followed by the post
        // URL and the list as the anchor view.
        new ShareHelper(this, postModel.getTitle(), postModel.getTitle(), postModel.getUrl(), recyclerView, "Post Sharing").shareMore();
    }
    @Override
    public void onIssueOpen(String pubCode,String issueCode,String CPage) {
        new ArticleLoadTask(this, pubCode, issueCode,CPage);
    }



    @Override
    public void onArticleLoaded(GetArticle article) {

    }

    @Override
    public void onArticleFailed() {

    }

    @Override
    public void onLikesClicked(String postId) {
        // Refreshes userId when user details have been loaded; otherwise it keeps the intent value
        // or the "" set by loadPosts.
        if(userDetails != null){
            userId = userDetails.getUuID();
        }

        Intent intent = new Intent(this, GetLikesActivity.class);
        // The liked post's id is sent under the key "postUserId".
        intent.putExtra("postUserId",postId);
        intent.putExtra("userId",userId);
        startActivity(intent);
    }

    @Override
    public void onUserClicked(String mUserId, String postUserId){
        Intent intent = new Intent(context, CommunityUserPostsActivity.class);
        intent.putExtra("topUserId",mUserId);
        // The second argument is passed on under the key "isLike".
        intent.putExtra("isLike",postUserId);
        startActivity(intent);
    }

    @Override
    public void onLikeToggled(String flag,String like,String id,String mUserId){
        // The adapter has already counted the like; the server toggles it for this user.
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strings) {
                try {
                    // flag and id arrive as strings[0] and strings[1], and userId is given in two
                    // positions. The like and mUserId parameters are not sent, and the response is
                    // ignored.
                    ApiServiceFactory.createCommunityPrimaryApi().usrAction(userId, strings[0], userId, strings[1], storeId).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, flag, id);
    }

    /**
     * Sends a follow ("1") or unfollow ("2") request for the group in the background. followState
     * and the button text change only when the response status is "Success".
     */
    public void toggleFollow(final String type_id, final String type) {
        new AsyncTask<String, Void, UserFollow>() {
            @Override
            protected UserFollow doInBackground(String... strings) {

                UserFollow userFollow = null;

                try {
                    ApiServices apiServices = ApiServiceFactory.createCommunityPrimaryApi();
                    // For a followState other than "0" or "1", no request is made, null is
                    // returned and nothing changes on screen.
                    if (followState.equals("0")) {
                        // The state and the button text change only after a "Success" status.
                        userFollow = apiServices.usrFollow(type_id, userId, type, "1").execute().body();
                        followLabel = "UnFollow";
                    } else if(followState.equals("1")) {
                        userFollow = apiServices.usrFollow(type_id, userId, type, "2").execute().body();
                        followLabel = "Follow";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return userFollow;
            }

            @Override
            protected void onPostExecute(UserFollow token) {
                super.onPostExecute(token);
                if(loadingDialog != null){
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
                if (token != null && token.getStatus() != null) {
                    if (token.getStatus().equals("Success")) {
                        // The new state comes from the label chosen before the call. For example,
                        // state "0" sends "1" and sets the label to "UnFollow"; on success the
                        // state becomes "1" and the button reads UnFollow.
                        followState = "UnFollow".equals(followLabel) ? "1" : "0";
                        followButton.setText(followLabel);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                    if(loadingDialog != null){
                        if(!loadingDialog.isShowing()){
                            loadingDialog.show();
                        }
                    }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    ImageView settingsIcon;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the login screen started by the follow button
        if (requestCode == 57) {
            // Builds a new helper from the activity context in place of the one made in onCreate,
            // then reloads the user who may just have signed in.
            sessionDb = new DatabaseHelper(context);
            if (!sessionDb.getDatabase().isOpen()) {
                sessionDb.open();
            }
            userDetails = sessionDb.getUserDetails();
            if(userDetails != null){
                userId = userDetails.getUuID();
                storeId = userDetails.getStoreID();
                // The follow is retried only when a user is now stored; the result code is not
                // checked.
                toggleFollow(groupId, typeValue);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_following);
        context = this;
        AppPreferences prefs = AppPreferences.getInstance(this);
        communityLang = prefs.getStringWithDefault("community_lang_selected","All");
        // The "All" selection is stored as "" in communityLang.
        if(communityLang.equals("All")){
            communityLang = "";
        }
        applyStatusBarColor(R.color.followingStatusColor);
        if(getIntent().hasExtra("notificationPostId") && getIntent().getStringExtra("notificationPostId") != null)
            notificationPostId  = (getIntent().getStringExtra("notificationPostId"));
        followersCount =  (getIntent().getStringExtra("follow"));
        title =  (getIntent().getStringExtra("title"));
        // Provisional: loadPosts overwrites it with the session user's id, or "" when no user is
        // stored.
        userId =  (getIntent().getStringExtra("userId"));
        typeValue =  (getIntent().getStringExtra("typeValue"));
        groupId = getIntent().getStringExtra("groupId");
        followState =  (getIntent().getStringExtra("isFollow"));
        sessionDb = new DatabaseHelper(getApplicationContext());
        recyclerView = findViewById(R.id.article_following_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        followersText = findViewById(R.id.followerstxt);
        postsText = findViewById(R.id.posttxt);
        postTitleText = findViewById(R.id.posttitle);
        followButton = findViewById(R.id.buttonfollow);
        titleText = findViewById(R.id.posttitle);
        followersText.setText(followersCount + " Followers");
        postTitleText.setText(title);
        titleText.setText(title);
        settingsIcon = findViewById(R.id.following_setting);

        Toolbar toolbar = findViewById(R.id.post_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        loadingDialog = new LoadingDialog(this);
        noPostText = findViewById(R.id.article_nopost);

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or missing "fbId" preference counts as signed out. That case opens the
                // login screen for result 57 and carries the group, type and current label.
                String mfbId = AppPreferences.getInstance(PostNotificationActivity.this).getString("fbId");
                if (mfbId == null || mfbId.equals("")) {
                    Intent intent = new Intent(context, FollowingLoginActivity.class);
                    intent.putExtra("grpId", groupId);
                    intent.putExtra("type", typeValue);
                    intent.putExtra("followStatus", followLabel);
                    startActivityForResult(intent, 57);
                } else {

                    toggleFollow(groupId, typeValue);
                    // Result 55 is returned to the caller when this screen finishes after a direct
                    // follow toggle.
                    setResult(55);
                }
            }
        });

        if(followState.equals("0")){
            followButton.setText("Follow");
        }else if(followState.equals("1")){
            followButton.setText("UnFollow");
        }else if(followState.equals("2")) {
            followButton.setVisibility(View.GONE);
        }
        // Runs after the loading dialog and RecyclerView exist, because the task's pre-execute and
        // post-execute steps use both.
        loadPosts();

        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the post settings screen for the same group id this screen was started
                // with.
                Intent intent = new Intent(context, PostSettingActivity.class);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

}

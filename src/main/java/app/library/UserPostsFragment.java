/*
 * Shows one user's community posts in a paged vertical list and runs the follow, like and delete
 * requests that the list's adapter asks for. onCreateView first loads the profile. onProfileLoaded
 * keeps it in userDetails and requests page 1, and onPostsLoaded builds the adapter from the first
 * page and appends every later one. The page counter and the loading flag are shared by the scroll
 * listener, the swipe refresh and the load callbacks to decide whether another page may be
 * requested. Follow, like and delete each run one network call on the AsyncTask thread pool,
 * dimming the list with showLoading before and restoring it with showContent after.
 */
package app.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.maglibrary.CommunityUserPostsActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.CommunityUserDetails;
import com.evrorex.maglibrary.models.DeletePost;
import com.evrorex.maglibrary.models.PostModels;
import com.evrorex.maglibrary.models.UserAction;
import com.evrorex.maglibrary.models.UserFollow;
import com.evrorex.maglibrary.models.UserProfileModel;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.views.MProgress;

import app.adapters.CommunityUserPostAdapter;
import app.callbacks.UserPostsHost;
import app.magazine.tasks.CommunityProfileTask;
import app.magazine.tasks.PostsLoadTask;
import app.network.ApiServiceFactory;

import java.util.List;

import retrofit2.Call;

/**
 * Acts as listener for both loading tasks and for the adapter, so every network result and row
 * action comes back to this one object and its fields.
 */
public class UserPostsFragment extends Fragment implements CommunityProfileTask.ProfileListener, PostsLoadTask.PostsListener, CommunityUserPostAdapter.PostInteractionListener, CommunityUserPostAdapter.PostActionListener {

    /**
     * Built in onProfileLoaded before the first posts request is made, so it is already set when
     * the adapter is created with it.
     */
    private CommunityUserDetails userDetails;
    /**
     * Null until the first onPostsLoaded; setDisplayMode and the follow, like and delete callbacks
     * dereference it, so they rely on the first page having arrived.
     */
    private CommunityUserPostAdapter adapter;
    private LinearLayoutManager layoutManager;
    private MProgress progressView;
    private RelativeLayout failureLayout;
    private FrameLayout mainLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView failureText;

    private String userId;

    private String postUserId, isLiked, storeId, language;

    /**
     * Next page to request, starting at 1; onPostsLoaded sets it to 0 after a short page, and the
     * scroll listener then stops asking for more.
     */
    private int page = 1;
    /**
     * True while a scroll-triggered page request is pending, so further scroll events do not start
     * duplicate requests; onPostsLoaded and onFailure clear it.
     */
    private boolean loading = false;
    /**
     * Set in onAttach and cleared in onDetach; the forwarding callbacks at the end of the class
     * use it without a null check.
     */
    private UserPostsHost host;

    public UserPostsFragment() {

    }

    /**
     * Stores the five values under the same keys that onCreate reads, so they come back when the
     * system recreates the fragment.
     */
    public static UserPostsFragment newInstance(String userId, String postUserId, String isLiked, String storeId, String language) {
        UserPostsFragment fragment = new UserPostsFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("postUserId", postUserId);
        args.putString("isLiked", isLiked);
        args.putString("storeId", storeId);
        args.putString("language", language);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here means host is non-null for the whole attached life of the fragment.
        if (context instanceof UserPostsHost) {
            host = (UserPostsHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ISubscriptionPlanTapped");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            postUserId = getArguments().getString("postUserId");
            isLiked = getArguments().getString("isLiked");
            storeId = getArguments().getString("storeId");
            language = getArguments().getString("language");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_community_user_posts, container, false);

        mainLayout = (FrameLayout) v.findViewById(R.id.mainLayout1);
        progressView = (MProgress) v.findViewById(R.id.community_user_post_activity_progress);
        failureLayout = (RelativeLayout) v.findViewById(R.id.community_user_post_activity_failure_layout);
        recyclerView = (RecyclerView) v.findViewById(R.id.community_user_post_recycler);
        failureText = (TextView) v.findViewById(R.id.community_user_post_activity_failure_text_view);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.community_user_post_refresh_layout);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is honoured only at the top of a non-empty list; with 0 items, or with
                // the first item not fully visible, the spinner is switched off and nothing is
                // requested.
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();

                if (totalItemCount > 0 && firstVisibleItem == 0) {

                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        // Back to the first page; onPostsLoaded later sees refreshLayout still
                        // refreshing and passes true to appendPosts.
                        page = 1;
                        refreshLayout.setRefreshing(true);
                        new PostsLoadTask(UserPostsFragment.this, userId, postUserId, storeId, language, String.valueOf(page));
                    } else {
                        refreshLayout.setRefreshing(false);
                        showSnackbar(getResources().getString(R.string.check_your_internet));
                    }
                } else
                    refreshLayout.setRefreshing(false);
            }
        });

        recyclerView.addItemDecoration(new SpacingDecoration());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: 6 attached rows starting at position 24 in a list of 30 gives 24 + 6 ==
                // 30, so the next page is requested, provided page is above 0 and no request is
                // pending.
                int visibleItemCount = UserPostsFragment.this.recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if ((visibleItemCount + firstVisibleItem) == totalItemCount && page > 0 && !loading && AppUtils.isNetworkAvailable(getActivity())) {
                    loading = true;
                    showLoading();
                    new PostsLoadTask(UserPostsFragment.this, userId, postUserId, storeId, language, String.valueOf(page));
                }
            }
        });

        // The posts request is chained from onProfileLoaded, so no posts load until the profile
        // has arrived.
        new CommunityProfileTask(UserPostsFragment.this, postUserId, userId);

        return v;
    }

    /**
     * Leaves the list visible and shows the failure layout over it with the given message.
     */
    private void showFailure(String msg) {
        recyclerView.setVisibility(View.VISIBLE);
        failureLayout.setVisibility(View.VISIBLE);
        failureText.setText(msg);
    }

    private void showSnackbar(String msg) {
        // The OK action has an empty handler, so tapping it only dismisses the snackbar.
        final Snackbar snack = Snackbar.make(mainLayout, "" + msg, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });


        snack.setActionTextColor(Color.WHITE);
        View snackView = snack.getView();
        // Reaches into the Material snackbar's own text view by its library id to recolour and
        // align the message.
        TextView tv = (TextView) snackView.findViewById(R.id.snackbar_text);
        tv.setGravity(Gravity.FILL_VERTICAL);
        tv.setTextColor(Color.YELLOW);

        snack.show();
    }

    private void showContent() {
        // getResources throws once the fragment is detached, so network results that arrive after
        // leaving the screen skip the animation.
        if (isAdded()) {
            if (recyclerView != null)
                recyclerView.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);

            if (progressView != null) {
                progressView.animate().alpha(0.0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Hiding the spinner only after the fade ends lets it fade out
                                // instead of vanishing at once.
                                progressView.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    public void showLoading() {
        // With no adapter yet there is nothing to show, so the list fades out fully; otherwise it
        // dims to half so the loaded posts stay visible behind the spinner.
        if (recyclerView.getAdapter() == null)
            recyclerView.animate().alpha(0.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
        else
            recyclerView.animate().alpha(0.5f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);

        progressView.animate()
                .alpha(1.0f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onProfileLoaded(List<UserProfileModel> userProfile) {

        // A null list is treated as a network failure; an empty list leaves the screen unchanged
        // and starts no posts request.
        if (userProfile != null) {
            if (userProfile.size() > 0) {
                // Only the first profile entry is used.
                UserProfileModel userModel = userProfile.get(0);

                String user_name = userModel.getName();
                String user_image = userModel.getImage();
                String user_followers = userModel.getFollowercount();
                String user_following = userModel.getFollowing();
                String user_is_following = userModel.getIsfollow();

                userDetails = new CommunityUserDetails();
                userDetails.setUserName(user_name);
                userDetails.setUserIamge(user_image);
                userDetails.setFollowersCount(user_followers);
                userDetails.setFollowingCount(user_following);
                userDetails.setUserIsFollow(user_is_following);

                new PostsLoadTask(UserPostsFragment.this, userId, postUserId, storeId, language, String.valueOf(page));

                recyclerView.setVisibility(View.VISIBLE);
                failureLayout.setVisibility(View.GONE);
            }
        } else {
            showFailure(getResources().getString(R.string.please_check_your_internet));
        }

    }

    @Override
    public void onProfileFailed() {

    }

    /**
     * Must run only after the first page has loaded, since adapter is null before that.
     */
    public void setDisplayMode(boolean isInDeleteMode) {
        adapter.setDeleteMode(isInDeleteMode);
    }

    @Override
    public void onShowMessage(String message) {
        showSnackbar(message);
    }

    @Override
    public void onFollowChanged(final String userIssueId, final String isFollowing, final String followingCount) {


        // Runs on the thread pool executor so it does not wait behind other AsyncTasks queued on
        // the default serial executor.
        AsyncTask<String, Void, UserFollow> task = new AsyncTask<String, Void, UserFollow>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected UserFollow doInBackground(String... strings) {
                UserFollow userFollow = null;
                try {

                    // The arguments come from the execute call below, in this order: postUserId,
                    // userId, userIssueId, isFollowing. Any exception is printed and leaves the
                    // result null, which skips the update.
                    Call<UserFollow> userFollowCall = ApiServiceFactory.createCommunityPrimaryApi().usrFollow(strings[0], strings[1], strings[2], strings[3]);
                    userFollow = userFollowCall.execute().body();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return userFollow;
            }

            @Override
            protected void onPostExecute(UserFollow userFollow) {
                super.onPostExecute(userFollow);
                showContent();
                if (userFollow != null) {
                    // Only the exact status "Success" updates the count, and the count used is the
                    // followingCount passed in by the adapter, not one from the response.
                    if (userFollow.getStatus() != null)
                        if (userFollow.getStatus().equals("Success"))
                            adapter.updateFollowersCount(followingCount);
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postUserId, userId, userIssueId, isFollowing);
    }

    @Override
    public void onDeletePost(final String postId, final String userId, final String positionToRemove) {
        AsyncTask<String, String, DeletePost> task = new AsyncTask<String, String, DeletePost>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected DeletePost doInBackground(String... strings) {
                DeletePost deletePost = null;
                // Uses the method's userId parameter; the strings handed to execute are not read
                // in this task.
                Call<DeletePost> deletePostResponse = ApiServiceFactory.createCommunityPrimaryApi().deletePost(postId, userId);
                try {
                    deletePost = deletePostResponse.execute().body();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return deletePost;
            }

            @Override
            protected void onPostExecute(DeletePost deletePost) {
                super.onPostExecute(deletePost);
                showContent();
                if (deletePost != null && deletePost.getStatus().equals("Success")) {
                    // positionToRemove arrives as text; a non-numeric value throws
                    // NumberFormatException here on the main thread.
                    adapter.removePost(Integer.valueOf(positionToRemove));
                    // Only this host activity gets the tick icon; other hosts just see the row
                    // removed.
                    if (getActivity() instanceof CommunityUserPostsActivity) {
                        ((CommunityUserPostsActivity) getActivity()).showTickIcon();
                    }
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId, this.userId);
    }

    @Override
    public void onLikePost(final int position, final String postId, final String likedUserId, final String likedUserStoreId, final String selectedStoreId) {
        AsyncTask<String, Void, UserAction> task = new AsyncTask<String, Void, UserAction>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected UserAction doInBackground(String... strings) {
                UserAction userAction = null;
                // The indexes follow the order of execute below: strings[4] is userId, followed by
                // postId, likedUserId, postUserId and likedUserStoreId.
                Call<UserAction> userActionCall = ApiServiceFactory.createCommunityPrimaryApi().usrAction(strings[4], strings[0], strings[1], strings[2], strings[3]);
                try {
                    userAction = userActionCall.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return userAction;
            }

            @Override
            protected void onPostExecute(UserAction userAction) {
                super.onPostExecute(userAction);
                showContent();
                if (userAction != null)
                    if (userAction.getStatuscode().equalsIgnoreCase("1")) {
                        adapter.updateLikeStatus(position, userAction.getLikecount());
                    }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId, likedUserId, postUserId, likedUserStoreId, userId);
    }

    /**
     * Shared failure path for the posts task. The spinner is hidden at once rather than after the
     * fade, and loading and the refresh spinner are reset so a later scroll or swipe can try
     * again.
     */
    @Override
    public void onFailure() {
        showContent();
        progressView.setVisibility(View.GONE);
        failureLayout.setVisibility(View.VISIBLE);
        loading = false;
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onPostsLoaded(List<PostModels.Post> posts) {
        // The fragment may have been detached while the request ran; in that case the result is
        // dropped.
        if (isAdded()) {
            showContent();
            // a full page has 30 posts; a shorter one means there is nothing more to load
            if (posts.size() == 30) {
                // Example: pages of 30, 30 and 12 posts leave page at 2, then 3, then 0.
                page++;
            } else {
                page = 0;
            }

            // Decided only when the first page arrives: delete is offered when userId equals
            // postUserId, and the host is told to show its delete control.
            Boolean canDelete = false;
            if (recyclerView.getAdapter() == null) {
                recyclerView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);

                if (userId.equals(postUserId)) {
                    canDelete = true;
                    host.showDeleteOption(true);
                }

                adapter = new CommunityUserPostAdapter(getActivity(), userDetails, posts, canDelete, this, this);
                recyclerView.setAdapter(adapter);
            } else {
                // This is read before setRefreshing(false) below, so it tells the adapter whether
                // this page answers a swipe refresh.
                if (refreshLayout.isRefreshing()) {
                    adapter.appendPosts(posts, true);
                } else {
                    adapter.appendPosts(posts, false);
                }
            }

            loading = false;
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Adds vertical space around each row.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration() {
            // Pixel value that AppUtils returns for 5 dp, computed once from the activity.
            this.spacing = (int) AppUtils.convertDpToPixel(5.0f, getActivity());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            // The first row gets double top space to stand off the top edge. Every row adds
            // spacing below and the next one adds spacing above, so the gap between two rows is 2
            // * spacing. Example at 5 px: the first row's top is 10 and each gap is 10.
            if (pos == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.top = spacing;
                outRect.bottom = spacing;
            }
        }
    }

    /**
     * These four forwarders need host, so they only work while the fragment is attached.
     */
    @Override
    public void onSharePost(Drawable bitmapDrawable, PostModels.Post postModel) {
        host.sharePost(bitmapDrawable, postModel);
    }

    @Override
    public void onOpenUrl(String postId, String postUserId, String storeid) {
        host.openUrl(postId, postUserId, storeid);
    }

    @Override
    public void onLoginRequested(String postId, String postTitle, String userId) {
        host.requestLogin(postId, postTitle, userId);
    }

    @Override
    public void onOpenIssue(String issueId, String userId, String userName) {
        host.openIssue(issueId, userId, userName);
    }
}

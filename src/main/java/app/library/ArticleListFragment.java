/*
 * Shows a paged, vertically scrolling list of articles, either for one magazine issue when a
 * magazineId argument is given or for a store category otherwise, and auto-plays video rows once
 * scrolling settles. onCreate reads the arguments and opens the database, and onActivityCreated
 * then decides whether to show stored rows or call loadArticles. loadArticles runs the network
 * request on a thread-pool AsyncTask and stores the result. Issue pages go to the database and
 * category pages go to a serialized file under the app's base path. It then advances nextPage and
 * appends the rows to the StoriesAdapter. A scroll listener asks for the next page when the last
 * row is on screen, so nextPage, isLoading and articles are state shared by these paths. Idle
 * scroll events choose a video holder by its visible percentage and pass it to the single
 * videoPlayer, which onPause resets and onStop releases.
 */
package app.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.StoriesAdapter;
import app.network.ApiServiceFactory;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.magztervideoplayer.DefaultVideoPlayer;
import com.evrorex.maglibrary.magztervideoplayer.VideoDebugLog;
import com.evrorex.maglibrary.magztervideoplayer.VideoItem;
import com.evrorex.maglibrary.magztervideoplayer.VideoPlayer;
import com.evrorex.maglibrary.magztervideoplayer.VideoPlayerListener;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.GetDetailedArticles;
import com.evrorex.maglibrary.models.IssueArticleDetails;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.models.VideoViewHolder;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.DebugLog;
import com.evrorex.maglibrary.utils.ErrorLogger;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.evrorex.maglibrary.views.FragmentHost;
import com.evrorex.maglibrary.views.LibraryScrollListener;
import com.evrorex.maglibrary.views.MProgress;
import com.evrorex.maglibrary.views.MyCustomLayoutManager;
import com.evrorex.maglibrary.views.MyInterestPopUp;

import database.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the adapter's load-state callback, though setBusy below has no body, so busy changes
 * reported by the adapter don't affect this fragment.
 */
public class ArticleListFragment extends Fragment implements StoriesAdapter.OnLoadStateListener {
    private RecyclerView articlesList;
    private LinearLayout noInternetView;
    private StoriesAdapter articleAdapter;
    private FragmentHost activityCallback;
    private MyCustomLayoutManager layoutManager;
    /**
     * Tab position read from the arguments in category mode; it stays 1 in issue mode. Only
     * position 0 shows the interest bar and slides it along with the toolbar, and onCreateView
     * passes this value to smoothScrollToPosition.
     */
    private int position = 1;
    /**
     * A non-empty value selects issue mode in onActivityCreated and in both halves of
     * loadArticles; it stays empty in category mode and is passed to every StoriesAdapter built
     * here.
     */
    private String magazineId = "";
    private String storeId, catId, catName;
    private ImageLoader preferences;
    /**
     * Set to true in loadArticles' onPreExecute and back to false in its onPostExecute; the paging
     * check in onScrolled skips a new request while it is true, so only one page request runs at a
     * time.
     */
    private boolean isLoading;
    private Button scrollTopButton;
    /**
     * Page number of the next request, or -1 once the server reports no further page or the cached
     * fallback was shown. It starts at 0, doInBackground increments it after each page whose next
     * flag is "1", and issue mode seeds it from the stored loaded count.
     */
    private int nextPage;
    private MProgress progressWheel;
    private FrameLayout animateLayout;
    private String screenType;
    public ImageView interestIcon;
    private int itemHeight;
    /**
     * Opened in onCreate and then used from the background threads of both AsyncTasks to read and
     * write issue details and article rows.
     */
    private DatabaseHelper cache;
    private Typeface typeface;
    RelativeLayout interestLayout;
    private UserDetails userDetails;

    /**
     * Adapter position of the holder last passed to playVideo, or -1 when none has been. It stops
     * an idle scroll from restarting the row that is already playing, and lets onPause find that
     * row's holder.
     */
    private int playingPosition = -1;
    /**
     * Rows shown so far. Pages are appended to it, and several paths replace it with rows from the
     * database or the file cache. readCachedArticles returns null when its file can't be read,
     * which is why onPostExecute checks for null before appending.
     */
    ArrayList<Articles> articles = new ArrayList<>();
    /**
     * One player is shared by every video row; its change callback does nothing, and playVideo
     * resets it before each new URL so only one video plays.
     */
    private final VideoPlayer<VideoItem> videoPlayer = new DefaultVideoPlayer(new VideoPlayerListener() {

        @Override
        public void onVideoChanged(VideoItem item) {

        }
    });

    private int pendingPosition = 0;
    /**
     * Reused by every getVisibilityPercent call so no Rect is allocated per measurement.
     * isTopHidden and isBottomClipped read whatever that call last stored in it, so they only make
     * sense right after it.
     */
    private final Rect visibleRect = new Rect();

    /**
     * Called by loadArticles' onPostExecute after success and failure alike; it uses the long
     * animation time, while showLoading uses the short one.
     */
    private void showContent(final View uiView, final View loadingView) {

        if (!isAdded()) {
            // fragment is not attached to an activity
            return;
        }
        // Fade the content view in and clear any animation listener set on it.
        uiView.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);

        // Fade the loading view out. After the animation ends, hide it
        // together with the progress wheel.
        loadingView.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressWheel.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Creates the directory and any missing parents. If a plain file already sits at that path, it
     * is deleted and a directory is made in its place so the cache file can be written beneath it.
     * Any failure here shows up later as an exception caught in cacheArticles.
     */
    private void ensureDirectory(String directoryPath) {
        File reportDirectory = new File(directoryPath);
        if (!reportDirectory.exists()) {
            reportDirectory.mkdirs();
        }
        if (!reportDirectory.isDirectory()) {
            reportDirectory.delete();
            reportDirectory.mkdirs();
        }
    }

    /**
     * Carries the issue-mode cache lookup from doInBackground to onPostExecute in
     * onActivityCreated. Its rows are null when no issue details are stored. A flag of "1" means
     * reload from the network, and "0" means show the stored rows as they are.
     */
    private class ArticleResult {
        private ArrayList<Articles> articles;
        private String flag;

        /**
         * The defaults are an empty list and flag "0", that is stored rows shown without a reload;
         * doInBackground overwrites both on every path.
         */
        ArticleResult() {
            articles = new ArrayList<>();
            flag = "0";
        }

        public ArrayList<Articles> getArticles() {
            return articles;
        }

        public String getFlag() {
            return flag;
        }

        public void setArticles(ArrayList<Articles> articles) {
            this.articles = articles;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }
    }

    /**
     * Called from loadArticles' onPreExecute. It dims the list to 30 percent rather than hiding
     * it, so rows that are already loaded stay visible under the progress wheel while another page
     * loads.
     */
    private void showLoading(final View uiView, final View loadingView) {
        // Dim the content view while loading.
        uiView.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);

        // Fade the loading view in. After the animation ends, show it
        // together with the progress wheel.
        loadingView.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressWheel.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches one page in the background and appends it to the list, with the page number passed
     * as a string and "0" for the first. On success the adapter gets the rows and nextPage moves
     * on or becomes -1. A null result, from being offline or a failed request, leaves the list as
     * it was and shows the no-internet view only when the network is down.
     */
    private void loadArticles(String page) {
        // The task's string arguments arrive in the order passed to executeOnExecutor below:
        // params[0] is storeId, params[1] is the page and params[2] is catId. Keep both sides in
        // the same order.
        new AsyncTask<String, ArrayList<Articles>, ArrayList<Articles>>() {
            @Override
            protected void onProgressUpdate(ArrayList<Articles>... values) {
                super.onProgressUpdate(values);

            }

            @Override
            protected ArrayList<Articles> doInBackground(String... params) {
                // Offline returns null at once without touching the caches, so onPostExecute shows
                // the no-internet view.
                if (AppUtils.isNetworkAvailable(getActivity())) {

                    ArrayList<Articles> articleList;
                    Call<GetDetailedArticles> call = null;
                    ApiServices apiService = ApiServiceFactory.createDevApi();

                    // Issue mode asks for the magazine's articles by page. Category mode sends
                    // storeId, the fixed language "en", the page and the user's age rating, which
                    // onCreate loaded from the database.
                    if (magazineId != null && !magazineId.isEmpty()) {
                        call = apiService.getIssueArticles(magazineId, params[1]);
                    } else {
                        // A category id of "recom", in any case, switches to the for-you endpoint,
                        // which also sends the order id stored in preferences under "mag_orderid"
                        // in place of the category.
                        if (params[2].equalsIgnoreCase("recom")) {
                            String orderID = AppPreferences.getInstance(ArticleListFragment.this.getActivity()).getString("mag_orderid");
                            call = apiService.getArticlesForYou(params[0], "en", orderID, params[1], userDetails.getAgeRating());
                        } else {
                            call = apiService.getArticles(params[0], "en", params[2], params[1], userDetails.getAgeRating());
                        }

                    }
                    try {
                        // execute runs the request synchronously on this worker thread. Any
                        // failure, including a null body dereferenced below, ends up in the catch
                        // block.
                        Response<GetDetailedArticles> response = call.execute();
                        GetDetailedArticles getDetailedArticles = response.body();
                        if (magazineId != null && !magazineId.isEmpty()) {
                            // Page "0" replaces the issue's stored rows and records the current
                            // time, which onActivityCreated later checks against its three-hour
                            // limit. Later pages store "0" as the time, which that check always
                            // treats as older than three hours. The loaded count saved here is
                            // nextPage as it was before this response increments it.
                            if (params[1].equalsIgnoreCase("0")) {
                                cache.deleteArticles(magazineId);
                                String updatedTime = System.currentTimeMillis() + "";
                                cache.saveIssueDetails(magazineId, updatedTime, nextPage + "", getDetailedArticles.getNext());
                            } else {
                                cache.saveIssueDetails(magazineId, "0", nextPage + "", getDetailedArticles.getNext());
                            }
                            cache.saveArticles(getDetailedArticles.getmArticlesList());
                        } else {
                            // Category mode writes only this page's rows to the file for storeId
                            // and catId, replacing whatever that file held before.
                            cacheArticles(getDetailedArticles.getmArticlesList());
                        }
                        articleList = getDetailedArticles.getmArticlesList();
                        // Layout types are assigned only while nextPage is still 0, that is, for
                        // the first page this fragment loads. Later pages are added with whatever
                        // item type they already have.
                        if (nextPage == 0)
                            articleList = assignItemTypes(articleList);

                        // A next flag of "1" moves to the following page; for example, after page
                        // 0 nextPage becomes 1 and the scroll listener later requests "1". Any
                        // other value sets -1, which the listener's nextPage > 0 test then blocks.
                        if (getDetailedArticles.getNext().equalsIgnoreCase("1")) {
                            nextPage++;
                        } else {
                            nextPage = -1;
                        }

                        return articleList;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only a failed first page falls back to the issue's cached rows; later
                        // pages would repeat rows already shown.
                        if (magazineId != null && !magazineId.isEmpty() && params[1].equalsIgnoreCase("0")) {
                            ArrayList<Articles> cached = loadCachedArticles(magazineId);
                            if (cached != null && cached.size() > 0) {
                                // Paging is switched off because the stored rows are shown in
                                // place of a network page.
                                nextPage = -1;
                                return cached;
                            } else {
                                return null;
                            }
                        }
                        return null;
                    }
                } else
                    return null;
            }

            @Override
            protected void onPostExecute(ArrayList<Articles> result) {
                super.onPostExecute(result);
                if (!isAdded()) {
                    // fragment is not attached to an activity
                    return;
                }

                // Null and empty results are handled the same way: nothing is appended and only
                // the no-internet view and the loading state change.
                if (result != null && result.size() > 0) {
                    if (articles == null)
                        articles = new ArrayList<>();
                    articles.addAll(result);
                    // The first successful page creates the adapter over the shared articles list.
                    // After that, only this page's rows are passed to addArticles.
                    if (articlesList.getAdapter() == null) {
                        articlesList.setAdapter(articleAdapter = new StoriesAdapter(getActivity(), ArticleListFragment.this, articles, 7, magazineId, ArticleListFragment.this));
                    } else {
                        articleAdapter.addArticles(result);
                    }
                    isLoading = false;
                    showContent(articlesList, animateLayout);
                } else {
                    isLoading = false;
                    // Getting here while online means the request failed or returned no rows, and
                    // in that case the no-internet view stays hidden.
                    if (!AppUtils.isNetworkAvailable(getActivity()))
                        noInternetView.setVisibility(View.VISIBLE);
                    else
                        noInternetView.setVisibility(View.GONE);
                    showContent(articlesList, animateLayout);
                }
            }

            @Override
            protected void onPreExecute() {
                // isLoading is set on the main thread before doInBackground starts, so scroll
                // events that arrive in the meantime can't start a second request for the same
                // page.
                showLoading(articlesList, animateLayout);
                isLoading = true;
                super.onPreExecute();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, storeId, page, catId);
    }

    /**
     * Screen type "1" also locks the activity to portrait. The item height is 300, 400 or 500 dp
     * for screen type "1", "2" or any other value, converted to pixels for the current display.
     */
    private void computeItemHeight() {
        if (screenType.equals("1")) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            itemHeight = (int) AppUtils.dpToPx(300.0f, getActivity());
        } else if (screenType.equals("2")) {
            itemHeight = (int) AppUtils.dpToPx(400.0f, getActivity());
        } else {
            itemHeight = (int) AppUtils.dpToPx(500.0f, getActivity());
        }
    }

    /**
     * Runs on the background thread of onActivityCreated's AsyncTask, like loadCachedArticles
     * below.
     */
    private IssueArticleDetails getIssueDetails(String magazineId) {
        return cache.queryIssueDetails(magazineId);
    }

    /**
     * Reads the issue's rows from the database. Issue mode uses this one, while readCachedArticles
     * reads the per-category file instead.
     */
    private ArrayList<Articles> loadCachedArticles(String magazineId) {
        return cache.queryArticles(magazineId);
    }

    /**
     * A Y delta of -5 times the bar's own height moves it far above its place. Fill-after keeps it
     * drawn there until onAnimationEnd sets it to GONE.
     */
    private void hideInterestBar() {
        // Slide the interest bar out of view, then hide it
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -5.0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        interestLayout.startAnimation(animation);
        // The listener is attached after startAnimation and still gets onAnimationEnd, because the
        // animation only runs on later frames.
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {


            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                interestLayout.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Shows the holder's progress indicator, hides its play button, resets the shared player and
     * starts the article's URL in this holder's video view. position has to be a valid index into
     * articles.
     */
    private void playVideo(RecyclerView.ViewHolder viewHolder, int position) {
        VideoViewHolder holder = (VideoViewHolder) viewHolder;
        holder.progress.setVisibility(View.VISIBLE);
        holder.btn_play_pause.setVisibility(View.GONE);
        videoPlayer.reset();

        videoPlayer.play(null, holder.videoView, articles.get(position).getUrl());
    }

    /**
     * Deserializes the list that cacheArticles wrote for the current storeId and catId. It returns
     * null when the file is missing or unreadable, and every caller here checks for that. The
     * unchecked cast relies on that file holding an ArrayList of Articles.
     */
    private ArrayList<Articles> readCachedArticles() {
        FileInputStream fis;
        ArrayList<Articles> articles = null;

        try {
            fis = new FileInputStream(EvrorexApp.basePath + "/articles/" + storeId + "/" + catId);
            ObjectInputStream is = new ObjectInputStream(fis);
            articles = (ArrayList<Articles>) is.readObject();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return articles;
    }

    /**
     * Clears the "collection_store_instance" preference and opens the interest pop-up with request
     * code 190. The request is started from the host activity, so the result arrives in the
     * activity's onActivityResult, not in this fragment's. When offline, a toast is shown instead.
     */
    private void openInterestPopUp() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            AppPreferences.getInstance(getActivity()).putBoolean("collection_store_instance", false);
            Intent i = new Intent(getActivity(), MyInterestPopUp.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivityForResult(i, 190);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setBusy(boolean busy) {
    }

    /**
     * getArguments() must be non-null. A "magazineId" key selects issue mode; otherwise the
     * position, store id, category id and category name are read. The database is opened and the
     * user details are loaded here because loadArticles reads the age rating from them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenType = getActivity().getResources().getString(R.string.screen_type);
        preferences = new ImageLoader(getContext());
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "Hind-Medium.ttf");
        if (getArguments().containsKey("magazineId"))
            magazineId = getArguments().getString("magazineId");
        else {
            position = getArguments().getInt("position");
            storeId = getArguments().getString("storeid");
            catId = getArguments().getString("catid");
            catName = getArguments().getString("catName");
        }

        // Depends on screenType, which is read at the top of this method.
        computeItemHeight();
        if (getActivity() instanceof FragmentHost) {
            activityCallback = (FragmentHost) getActivity();
        }
        cache = new DatabaseHelper(getActivity());
        if (!cache.getDatabase().isOpen())
            cache.openDatabase();
        userDetails = cache.getUserDetails();
    }

    /**
     * Binds the views and installs the click and scroll listeners. Nothing is loaded here; loading
     * starts in onActivityCreated, which runs after this view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.article_listview, container, false);

        articlesList = (RecyclerView) view.findViewById(R.id.mArticleListView);
        layoutManager = new MyCustomLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        articlesList.setLayoutManager(layoutManager);
        articlesList.smoothScrollToPosition(position);
        noInternetView = (LinearLayout) view.findViewById(R.id.noInternet);
        animateLayout = (FrameLayout) view.findViewById(R.id.article_list_animate_layout);
        progressWheel = (MProgress) view.findViewById(R.id.progress_wheel);
        interestIcon = (ImageView) view.findViewById(R.id.addmemberr);
        scrollTopButton = (Button) view.findViewById(R.id.btn_to_scroll_top);
        interestLayout = (RelativeLayout) view.findViewById(R.id.addinterest_layout);
        if (position == 0) {
            interestLayout.setVisibility(View.VISIBLE);
        } else {
            interestLayout.setVisibility(View.GONE);
        }

        // Tapping the no-internet view retries. Online it reloads page "0"; offline it shows the
        // category file cache. Those offline rows get no layout types and are not stored in the
        // shared articles field.
        noInternetView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    loadArticles("0");
                } else {
                    ArrayList<Articles> cachedArticles = readCachedArticles();
                    if (cachedArticles != null && cachedArticles.size() > 0) {
                        noInternetView.setVisibility(View.GONE);
                        if (articlesList.getAdapter() == null) {
                            articlesList.setAdapter(articleAdapter = new StoriesAdapter(getActivity(), ArticleListFragment.this, cachedArticles, 7, magazineId,
                                    ArticleListFragment.this));
                        } else {
                            articleAdapter.addArticles(cachedArticles);
                        }

                    } else {
                        noInternetView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // A failure in event tracking is caught and printed, so the pop-up still opens.
        interestIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, Object> event = new HashMap<>();
                event.put("OS", "Android");
                event.put("Action", "AP - My Interests Click");
                event.put("Page", "Article Page");
                event.put("Type", "My Interests Page");
                try {
                    AppUtils.trackEvent(getActivity(), event);
                } catch (Exception e) {

                    e.printStackTrace();
                }
                openInterestPopUp();
            }
        });

        // LibraryScrollListener decides when onHide and onShow fire. Nothing happens when the host
        // is not a FragmentHost, and only the tab at position 0 moves the interest bar with the
        // toolbar.
        articlesList.setOnScrollListener(new LibraryScrollListener() {

            @Override
            public void onHide() {
                if (activityCallback != null) {
                    activityCallback.hideToolbar();
                    if (position == 0)
                        hideInterestBar();
                }
            }

            @Override
            public void onShow() {
                if (activityCallback != null) {
                    activityCallback.showToolbar();
                    if (position == 0)
                        showInterestBar();
                }
            }

        });

        articlesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = articlesList.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // The scroll-to-top button appears once the first visible row's index is 10 or
                // more.
                if (firstVisibleItemPosition >= 10) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else
                    scrollTopButton.setVisibility(View.GONE);

                // True when the last adapter row is on screen. For example, 3 children starting at
                // index 17 in a list of 20 rows gives 3 + 17 = 20. nextPage > 0 rules out both -1,
                // when paging has finished, and 0, when the first page hasn't loaded yet.
                if ((visibleItemCount + firstVisibleItemPosition) == totalItemCount) {
                    if (nextPage > 0 && !isLoading) {

                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            loadArticles("" + nextPage);
                        }
                    }
                }
            }

            // Runs only when scrolling has settled, auto-play is allowed and there are rows. The
            // visible rows are scanned from top to bottom, and rows that are not VideoViewHolder
            // are skipped.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (AppUtils.canAutoPlayVideo(getActivity()) && newState == RecyclerView.SCROLL_STATE_IDLE && !articles.isEmpty()) {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int visibilityPercents = -1;
                    int visibilePosn = -1;

                    for (int i = firstVisibleItemPosition; i <= layoutManager.findLastVisibleItemPosition(); i++) {
                        RecyclerView.ViewHolder viewHolder = articlesList.findViewHolderForAdapterPosition(i);
                        if(viewHolder instanceof VideoViewHolder) {
                            int value = getVisibilityPercent(((VideoViewHolder) viewHolder).video_frame);

                            // The first video row that is fully visible and not already playing
                            // starts at once and ends the scan.
                            if (value == 100) {

                                // found a view that is not playing and completely visible on the screen
                                if (playingPosition != i) {
                                    playVideo(viewHolder, i);
                                    playingPosition = i;
                                    return;
                                }

                            } else if (value > 50) {
                                if (playingPosition != i) {

                                    // visibilityPercents and visibilePosn hold the best row seen
                                    // so far above 50 percent. A later row with a lower percentage
                                    // starts that stored row. For example, rows at 70 then 60
                                    // start the 70 percent row. Rows at 60 then 70 only make the
                                    // 70 percent row the candidate, and the scan ends without
                                    // starting anything.
                                    if (visibilityPercents > value) {
                                        playVideo(articlesList.findViewHolderForAdapterPosition(visibilePosn), visibilePosn);
                                        playingPosition = visibilePosn;
                                    } else {
                                        visibilityPercents = value;
                                        visibilePosn = i;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });


        // SNAP_TO_START lines up the top of row 0 with the top of the list, instead of stopping as
        // soon as the row becomes visible.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        scrollTopButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                smoothScroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(smoothScroller);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Issue mode first reads the stored issue details and cached rows off the main thread; rows
     * stored within the last three hours are shown as they are, older ones are loaded again.
     * Category mode loads page 0 directly when online and falls back to the file cache when
     * offline.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (magazineId != null && !magazineId.isEmpty()) {
            // Database reads run off the main thread. doInBackground also assigns the shared
            // articles field there, before onPostExecute reads it.
            new AsyncTask<String, Void, ArticleResult>() {

                @Override
                protected ArticleResult doInBackground(String... params) {
                    ArticleResult articleResult = new ArticleResult();
                    IssueArticleDetails issueDetails = getIssueDetails(params[0]);
                    articles = loadCachedArticles(params[0]);
                    // Issue details count as stored only when their magazine id is non-empty. The
                    // loaded count seeds nextPage and the stored time decides freshness, and both
                    // must be numeric strings for the parse calls to succeed.
                    if (issueDetails != null && issueDetails.getMagazineId() != null && !issueDetails.getMagazineId().isEmpty()) {
                        nextPage = Integer.parseInt(issueDetails.getLoadedCount());
                        Long previousTime = Long.parseLong(issueDetails.getUpdatedTime());
                        DebugLog.debug("Periodix", "" + (System.currentTimeMillis() - previousTime));
                        // 1000 * 60 * 60 * 3 = 10,800,000 ms. A stored time of "0", written after
                        // later pages, always goes past this.
                        if ((System.currentTimeMillis() - previousTime) > 1000 * 60 * 60 * 3) {
                            articleResult.setFlag("1");
                            articleResult.setArticles(articles);

                        } else {
                            articleResult.setFlag("0");
                            articleResult.setArticles(articles);
                        }
                    } else {
                        // With no stored details, null rows and flag "1" send onPostExecute to the
                        // branch that loads page "0" when online or reads the file cache when
                        // offline.
                        articleResult.setArticles(null);
                        articleResult.setFlag("1");
                    }
                    return articleResult;
                }

                @Override
                protected void onPostExecute(ArticleResult result) {
                    super.onPostExecute(result);
                    if (!isAdded() || result == null) {
                        // fragment is not attached to an activity or there is no result
                        return;
                    }
                    if (result != null) {
                        if (result.getArticles() != null) {
                            if (result.getFlag().equalsIgnoreCase("1")) {
                                if (AppUtils.isNetworkAvailable(getActivity())) {
                                    noInternetView.setVisibility(View.GONE);
                                    // Resets paging and the list so the reload below is treated as
                                    // the first page and gets layout types assigned.
                                    nextPage = 0;
                                    articles.clear();
                                    loadArticles("0");
                                } else {
                                    // Offline with stale rows, the category file cache is read
                                    // instead and given layout types before it is shown.
                                    articles = readCachedArticles();
                                    if (articles != null && articles.size() > 0) {
                                        articles = assignItemTypes(articles);
                                        noInternetView.setVisibility(View.GONE);
                                        if (articlesList.getAdapter() == null) {
                                            articlesList.setAdapter(articleAdapter = new StoriesAdapter(getActivity(), ArticleListFragment.this, articles, 7,
                                                    magazineId, ArticleListFragment.this));
                                        } else {
                                            articleAdapter.addArticles(articles);
                                        }
                                    } else {
                                        noInternetView.setVisibility(View.VISIBLE);
                                    }

                                }
                            } else {
                                // Rows stored within the last three hours are shown directly,
                                // without a network request.
                                if (articlesList.getAdapter() == null) {
                                    articlesList.setAdapter(articleAdapter = new StoriesAdapter(getActivity(), ArticleListFragment.this, articles, 7, magazineId,
                                            ArticleListFragment.this));
                                } else {
                                    articleAdapter.addArticles(result.getArticles());
                                }
                            }
                        } else {
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                noInternetView.setVisibility(View.GONE);
                                loadArticles("0");
                            } else {
                                articles = readCachedArticles();
                                if (articles != null && articles.size() > 0) {
                                    noInternetView.setVisibility(View.GONE);
                                    if (articlesList.getAdapter() == null) {
                                        articlesList.setAdapter(articleAdapter = new StoriesAdapter(getActivity(), ArticleListFragment.this, articles, 7,
                                                magazineId, ArticleListFragment.this));
                                    } else {
                                        articleAdapter.addArticles(articles);
                                    }
                                } else {
                                    noInternetView.setVisibility(View.VISIBLE);
                                }
                            }

                        }

                    }

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);

        } else {

            if (AppUtils.isNetworkAvailable(getActivity())) {
                noInternetView.setVisibility(View.GONE);
                loadArticles("0");
            } else {
                articles = readCachedArticles();
                if (articles != null && articles.size() > 0) {
                    noInternetView.setVisibility(View.GONE);
                    if (articlesList.getAdapter() == null) {
                        articlesList.setAdapter(articleAdapter = new StoriesAdapter(getActivity(), ArticleListFragment.this, articles, 7, magazineId,
                                ArticleListFragment.this));
                    } else {
                        articleAdapter.addArticles(articles);
                    }
                } else {
                    noInternetView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs after onPause has already reset the player, and frees it once the fragment is no longer
     * visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        videoPlayer.release();
    }

    /**
     * Stops playback and clears the paused and prepared flags on the holder that last played, so
     * that view starts from a clean state the next time it plays.
     */
    @Override
    public void onPause() {
        super.onPause();
        videoPlayer.reset();

        if (playingPosition != -1) {
            // The holder may have been recycled or scrolled away, in which case
            // findViewHolderForAdapterPosition returns null and the instanceof test skips it.
            RecyclerView.ViewHolder viewHolder = articlesList.findViewHolderForAdapterPosition(playingPosition);
            if (viewHolder instanceof VideoViewHolder) {
                VideoViewHolder holder = (VideoViewHolder) viewHolder;
                holder.videoView.setPaused(false);
                holder.videoView.setPrepared(false);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Serializes one page of rows to basePath/articles/storeId/catId, the file readCachedArticles
     * reads. Nothing is written when either id is null or the list is null or empty. Stream errors
     * are printed, and errors outside the inner try are also passed to ErrorLogger.
     */
    private void cacheArticles(ArrayList<Articles> articleResults) {
        FileOutputStream fos;
        try {
            if (catId != null && storeId != null && articleResults != null && articleResults.size() > 0) {
                String directoryPath;

                directoryPath = EvrorexApp.basePath + "/articles/" + storeId;

                ensureDirectory(directoryPath);
                String storeCacheFilePath = directoryPath + "/" + catId;
                try {
                    // Opening the stream truncates any existing file, so each call replaces the
                    // previous contents completely.
                    fos = new FileOutputStream(storeCacheFilePath);
                    ObjectOutputStream os;
                    os = new ObjectOutputStream(fos);
                    os.writeObject(articleResults);
                    os.flush();
                    os.close();
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(e);
        }
    }

    /**
     * The bar is made visible before the animation starts so it is drawn while sliding down from
     * -5 times its own height, and it stays VISIBLE when the animation ends.
     */
    private void showInterestBar() {
        // Show the interest bar and slide it back into place
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -5.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        interestLayout.setVisibility(View.VISIBLE);
        interestLayout.startAnimation(animation);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                interestLayout.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * Returns how much of the view's height is on screen, from 0 to 100, using the clipped
     * rectangle from getLocalVisibleRect; a null view gives 0. For example, in a 400 px view whose
     * visible top is at 100, 300 px show, so (400 - 100) * 100 / 400 = 75. A bottom clipped at 200
     * gives 200 * 100 / 400 = 50. Integer division drops any fraction.
     */
    public int getVisibilityPercent(View currentView) {

        int percent = 0;

        if (currentView != null) {
            VideoDebugLog.log("@@@", ">> getVisibilityPercents currentView " + currentView);

            // Fills the shared rectangle in the view's own coordinates. A top above 0 means the
            // upper part is cut off, and a bottom below the height means the lower part is.
            currentView.getLocalVisibleRect(visibleRect);

            VideoDebugLog.log("@@@@", "getVisibilityPercents mCurrentViewRect top " + visibleRect.top + ", left " + visibleRect.left + ", bottom " + visibleRect.bottom + ", right " + visibleRect.right);

            int height = currentView.getHeight();
            VideoDebugLog.log("@@@@", "getVisibilityPercents height " + height);

            if (isTopHidden()) {
                // view is cut off at the top edge, report the visible part
                // of its height in percent
                int heightVisible = height - visibleRect.top;
                percent = (heightVisible * 100) / height;
            } else if (isBottomClipped(height)) {
                // view is cut off at the bottom edge, report the visible part
                // of its height in percent
                percent = (visibleRect.bottom * 100) / height;
            } else {
                // view's top and bottom are visible, it is fully visible
                percent = 100;
            }

            VideoDebugLog.log("@@@@", "<< getVisibilityPercents, percents " + percent);
        }

        return percent;
    }



    /**
     * bottom > 0 rules out an empty rectangle, and a bottom below the full height means some rows
     * of pixels are cut off at the lower edge.
     */
    private boolean isBottomClipped(int height) {
        return visibleRect.bottom > 0 && visibleRect.bottom < height;
    }

    /**
     * A top above 0 means the view's first pixel rows are off screen; it reads the rectangle that
     * getVisibilityPercent stored last.
     */
    private boolean isTopHidden() {
        return visibleRect.top > 0;
    }

    /**
     * Assigns layout types in repeating groups of five, changing the given rows in place and
     * returning the same list. On screen type "1", indices 0, 5, 10 and so on get type 1, indices
     * 1, 6, 11 and so on get type 2, and the rest get type 3. On other screens every fifth row
     * gets type 1 and the others get type 3. For example, index 7 gives 7 % 5 = 2, so type 3.
     */
    public ArrayList<Articles> assignItemTypes(ArrayList<Articles> articles) {
        for (int i = 0; i < articles.size(); i++) {
            int position = i % 5;
            if (screenType.equalsIgnoreCase("1")) {
                if (position == 0) {
                    articles.get(i).setItem_type(1);
                } else if (position == 1) {
                    articles.get(i).setItem_type(2);
                } else {
                    articles.get(i).setItem_type(3);
                }
            } else {
                if (position == 0) {
                    articles.get(i).setItem_type(1);
                } else {
                    articles.get(i).setItem_type(3);
                }
            }
        }
        return articles;
    }
}

/*
 * Shows one category's news as a paged list with pull-to-refresh inside a ViewPager page, loading
 * pages in the background and keeping a copy of the model on disk for offline use. onCreate reads
 * the category, the pager index, the language, the country and any preloaded model from the
 * arguments, and onCreateView wires the views and listeners and starts loadNews("0"). loadNews
 * shows the stored model, fetches a page with an AsyncTask, or falls back to the disk cache when
 * offline. Fetched results flow through onPostExecute into newsModel, the pager adapter's cache
 * and showNews, which creates or extends the NewsAdapter behind an AdapterWrapper. The loading
 * flag, loadedCount and the refresh layout's refreshing state together decide whether a load
 * starts and whether its results replace or extend the list.
 */
package app.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.evrorex.maglibrary.DetailedNewsActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.NewsListItem;
import com.evrorex.maglibrary.models.NewsLiveModel;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.CustomTypefaceSpan;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.evrorex.maglibrary.views.FragmentHost;
import com.evrorex.maglibrary.views.LibraryScrollListener;

import app.adapters.LiveCategoryPagerAdapter;
import app.network.ApiServiceFactory;

import app.recycler.AdapterWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class NewsListFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ApiServices apiServices;
    /**
     * True from onPreExecute until results are shown or the load fails; the end-of-list scroll
     * check skips loading while it is set, so scrolling does not start a second page request while
     * one is pending.
     */
    private boolean loading;
    /**
     * Every article loaded so far for this category. It may arrive preloaded in the arguments, is
     * rebuilt empty on refresh, and is what gets written to disk and handed to the detail screen.
     */
    private NewsLiveModel newsModel;
    private NewsAdapter newsAdapter;
    private String screenType, categoryId, language,countryCode;
    /**
     * Index of this page in the pager. It is also sent as the second task parameter, where "0"
     * selects the top-news call instead of the paged category call.
     */
    private int position;
    private RelativeLayout failureLayout;
    private FrameLayout animateLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * loadedCount is the page number the next scroll load asks for, starting from the "count"
     * argument; -1 means the server reported no further pages, which stops scroll loads because
     * they require a value above 0. initialPosition is the pager index that was visible when this
     * fragment was created.
     */
    private int loadedCount, initialPosition;
    /**
     * Relative size of titles in the tab list rows, set by applyScreenType.
     */
    private float textScale;
    private String categoryName;
    /**
     * View type ids returned by getItemViewType: zero, one and four are top-item layouts, three
     * and five are ordinary rows.
     */
    private final int typeZero = 0;
    private final int typeOne = 1;
    private final int typeThree = 3;
    private final int typeFour = 4;
    private final int typeFive = 5;
    /**
     * Null when the activity does not implement FragmentHost; each use checks for that.
     */
    private FragmentHost hostListener;
    /**
     * Set by the owner through setViewPager; when present, its adapter receives each fetched model
     * through updatePagerAdapter.
     */
    private ViewPager viewPager;
    private ImageLoader imageLoader;
    private AdapterWrapper adapterWrapper;

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate requires the arguments bundle, since getArguments is dereferenced directly;
        // newsModel stays null when no preloaded model was passed, which makes the first loadNews
        // fetch.
        position = getArguments().getInt("position");
        categoryId = getArguments().getString("categoryId");
        categoryName = getArguments().getString("categoryName");
        initialPosition = getArguments().getInt("visiblePosition");
        loadedCount = getArguments().getInt("count");
        language = getArguments().getString("userLanguage");
        countryCode = getArguments().getString("countryCode");
        newsModel = (NewsLiveModel) getArguments().getSerializable("newLiveModel");
        // The screen_type resource selects the layouts, padding and text size used throughout;
        // "1", "2" and "3" are handled specifically.
        screenType = getActivity().getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(getContext());
        if (getActivity() instanceof FragmentHost) {
            hostListener = (FragmentHost) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_list_fragment, container, false);
        recyclerView = view.findViewById(R.id.news_list_recycle);
        failureLayout = view.findViewById(R.id.news_list_fragment_failure);

        // applyScreenType must run after recyclerView is assigned, because it sets the list's
        // padding.
        applyScreenType();
        refreshLayout = view.findViewById(R.id.news_refresh_layout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE);
        animateLayout = view.findViewById(R.id.news_list_animate_layout);
        // A short analytics session records the chosen language; any exception from it is printed
        // and ignored, so the view is still built.
        final String API_KEY = DeviceUtils.getFlurryApiKey();
        try {
            FlurryAgent.onStartSession(getActivity(), API_KEY);
            new AnalyticsTracker2(getActivity()).trackLanguage(language);
            FlurryAgent.onEndSession(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Forwards the scroll direction to the host activity, when there is one.
        recyclerView.setOnScrollListener(new LibraryScrollListener() {
            @Override
            public void onScrollUp() {
                if (hostListener != null)
                    hostListener.onListScrollUp();
            }

            @Override
            public void onScrollDown() {
                if (hostListener != null)
                    hostListener.onListScrollDown();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last item is in view when the first visible position plus the number of
                // attached children reaches the item count, e.g. first visible 7 with 3 children
                // and 10 items; the next page is then requested using loadedCount as the page
                // number.
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if ((visibleItemCount + pastVisibleItem) == totalItemCount && loadedCount > 0 && !loading) {
                    loadNews(loadedCount + "");
                }

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh runs only when the list has items and its first item is fully visible;
                // otherwise the spinner is stopped at once.
                int totalItemCount = layoutManager.getItemCount();
                int completeVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (totalItemCount > 0 && completeVisiblePosition == 0) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        // The order matters: setting refreshing before loadNews makes it fetch
                        // page "0" even when newsModel already holds articles, and later tells
                        // onPostExecute and showNews to replace the list instead of appending to
                        // it.
                        loadedCount = 0;
                        refreshLayout.setRefreshing(true);
                        loadNews("0");
                    } else {
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_your_internet), Toast.LENGTH_LONG).show();
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        // The layout manager, decorations and first load are set up for each newly created view.
        if (recyclerView.getLayoutManager() == null) {
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // Screen type "1" gets 3dp spacing and every other type 4dp.
            if (screenType.equalsIgnoreCase("1")) {
                RecyclerView.ItemDecoration itemDecoration = new ItemSpacingDecoration((int) AppUtils.dpToPx(3, getActivity()));
                recyclerView.addItemDecoration(itemDecoration);
            } else {
                RecyclerView.ItemDecoration itemDecoration = new ItemSpacingDecorationAlt((int) AppUtils.dpToPx(4, getActivity()));
                recyclerView.addItemDecoration(itemDecoration);
            }
            // With a preloaded, non-empty model this first call only displays that model.
            if (isAdded()) {
                loadNews("0");
            }
        }
        return view;
    }

    /**
     * Makes sure the path is a directory: it creates it when missing, and when something that is
     * not a directory occupies the path, deletes that and creates the directory in its place.
     */
    private void ensureDirectory(String newsDir) {
        File imageFolder = new File(newsDir);
        if (!imageFolder.exists())
            imageFolder.mkdirs();
        if (!imageFolder.isDirectory()) {
            imageFolder.delete();
            imageFolder.mkdirs();
        }
    }

    /**
     * Dims the list while a load runs, hiding it fully when no adapter is attached yet and showing
     * it at half opacity when content is already there; the loading overlay fades in and is marked
     * visible once its fade ends.
     */
    private void showLoading() {
        if (recyclerView.getAdapter() == null) {
            recyclerView.animate().alpha(0.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
        } else {
            recyclerView.animate().alpha(0.5f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
        }
        animateLayout.animate().alpha(1.0f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animateLayout.setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * page is a page number as text. A request is made when there is no stored model, the stored
     * model is empty, a later page is wanted, or a refresh is running; otherwise the stored model
     * is shown directly. Offline, an empty list shows the disk cache or, without one, the failure
     * layout, while a list with content only gets a toast.
     */
    private void loadNews(String page) {
        if (newsModel == null || newsModel.getArticles().size() == 0 || !page.equalsIgnoreCase("0") || refreshLayout.isRefreshing()) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                // Running on the thread pool executor lets loads from several pager pages proceed
                // in parallel instead of queueing on AsyncTask's serial default.
                new AsyncTask<String, Void, NewsLiveModel>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // During pull-to-refresh the spinner already shows progress, so the
                        // overlay is skipped.
                        if (!refreshLayout.isRefreshing()) {
                            showLoading();
                        }
                        loading = true;
                    }

                    @Override
                    protected NewsLiveModel doInBackground(String... params) {
                        // The API client is created on the first background call and reused by
                        // later loads of this fragment.
                        if (apiServices == null)
                            apiServices = ApiServiceFactory.createCdnApi();
                        // params holds language, pager position, categoryId, page and countryCode
                        // in that order, as passed to executeOnExecutor. Position "0" gets top
                        // news, with an empty language replaced by "en"; other positions get the
                        // category's articles for the requested page.
                        Call<NewsLiveModel> call;
                        if (params[1].equalsIgnoreCase("0")) {
                            if (params[0].equals("")) {
                                call = apiServices.getTopNews("en", params[3], params[4]);
                            } else {
                                call = apiServices.getTopNews(params[0], params[3], params[4]);
                            }
                        } else {
                            call = apiServices.getCategoryArticlesbyPage("", params[4], params[0], params[2], params[3]);
                        }
                        try {
                            NewsLiveModel model = call.execute().body();
                            // Only page "0" is written to the disk cache, so the offline fallback
                            // holds the first page.
                            if (params[3].equals("0")) {
                                cacheNews(model);
                            }
                            // Any failure in the call or the caching ends up as null.
                            // onPostExecute then only ends the loading state.
                            return model;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(NewsLiveModel model) {
                        super.onPostExecute(model);
                        if (model != null) {
                            // A refresh starts from a new empty model so the old articles are
                            // dropped; otherwise the new page is added to the existing model.
                            if (newsModel == null || refreshLayout.isRefreshing()) {
                                newsModel = new NewsLiveModel();
                            }
                            // Example: after a first page whose next flag is "1", loadedCount goes
                            // from 0 to 1, so reaching the end requests page "1"; any other flag
                            // sets it to -1 and scroll loading stops.
                            if (model.getNext().equalsIgnoreCase("1")) {
                                loadedCount++;
                            } else {
                                loadedCount = -1;
                            }
                            newsModel.setAddArticles(model.getArticles());
                            // The pager adapter gets the whole accumulated model, while showNews
                            // gets only the new page because its adapter already holds the earlier
                            // ones.
                            updatePagerAdapter(newsModel);
                            showNews(model);
                        } else {
                            // Without a result, the loading flag, spinner and overlay are reset so
                            // that a later scroll or refresh can start a new load.
                            loading = false;
                            refreshLayout.setRefreshing(false);
                            showContent();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, language, position + "", categoryId, page,countryCode);
            } else {
                // The overlay is hidden first, because no request will follow to hide it later.
                showContent();
                if (recyclerView.getAdapter() == null) {
                    NewsLiveModel model = readCachedNews();
                    if (model == null) {
                        failureLayout.setVisibility(View.VISIBLE);
                    } else {
                        newsModel = model;
                        showNews(model);
                        // A cached model counts as a loaded page, so loadedCount moves on the same
                        // way as after a fetch, e.g. from 0 to 1 when next is "1".
                        if (model.getNext().equalsIgnoreCase("1")) {
                            loadedCount++;
                        } else {
                            loadedCount = -1;
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_your_internet), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // A stored model that has articles, such as one passed in through the arguments, is
            // shown without a request.
            showNews(newsModel);
        }
    }

    /**
     * Reverses showLoading: the list returns to full opacity and the overlay fades out and is
     * marked gone once its fade ends. It does nothing while the fragment is not attached, since
     * getResources needs an attached context.
     */
    private void showContent() {
        if (isAdded()) {
            recyclerView.animate().alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);
            animateLayout.animate().alpha(0.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animateLayout.setVisibility(View.GONE);
                        }
                    });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The model reaches the detail screen as a file path rather than as an extra, freshly written
     * by cacheNews so that it holds every loaded page. Nothing opens when cacheNews returns "",
     * which happens when categoryId or newsModel is null. tappedPosition is the row's
     * listPosition, and the paging state and pager position are passed along with it.
     */
    private void openArticle(int tappedPosition) {
        AppPreferences.getInstance(getActivity()).putBoolean("collection_store_instance", false);
        Intent intent = new Intent(getActivity(), DetailedNewsActivity.class);
        String newsPath = cacheNews(newsModel);
        if (newsPath != null && !newsPath.isEmpty()) {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("OS", "Android");
            parameters.put("Type", "News Reader Page");
            parameters.put("Action", "News Page" + " - " + categoryName + "-" + "News Click");
            parameters.put("Page", "News Page");
            AppUtils.logEvent(getActivity(), parameters);
            intent.putExtra("newsModelPath", newsPath);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("tappedPosition", tappedPosition);
            intent.putExtra("language", language);
            intent.putExtra("countryCode", countryCode);
            intent.putExtra("loadedCount", loadedCount);
            intent.putExtra("fragmentPosition", position);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Reads the model that cacheNews wrote for this category. Every exception is caught, so a
     * missing file, an unreadable file or one holding another type yields null.
     */
    private NewsLiveModel readCachedNews() {
        String newsModelPath = EvrorexApp.basePath + "/" + "news" + "/" + categoryId;
        NewsLiveModel newsModel = null;
        try (FileInputStream fis = new FileInputStream(newsModelPath);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            newsModel = (NewsLiveModel) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newsModel;
    }

    /**
     * Stores the model and loadedCount in the pager adapter's per-category cache, keyed by
     * categoryId. It does nothing when no pager or adapter is set, and the adapter must be a
     * LiveCategoryPagerAdapter for the cast to succeed.
     */
    private void updatePagerAdapter(NewsLiveModel model) {
        if (viewPager != null) {
            LiveCategoryPagerAdapter adapter = (LiveCategoryPagerAdapter) viewPager.getAdapter();
            if (adapter != null) {
                adapter.cacheCategory(categoryId, model, loadedCount);
            }
        }
    }

    // Serializes the model to the news cache folder and returns its path, or "" when nothing was written.
    private String cacheNews(NewsLiveModel model) {
        // The file is named after categoryId inside the news folder, the same path readCachedNews
        // opens; ensureDirectory runs first so the folder exists as a directory before the file is
        // opened.
        if (categoryId != null && model != null) {
            String newsDir = EvrorexApp.basePath + "/news";
            ensureDirectory(newsDir);
            String newsPath = newsDir + "/" + categoryId;
            try {
                FileOutputStream fos = new FileOutputStream(newsPath);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(model);
                oos.flush();
                oos.close();
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newsPath;
        }
        return "";
    }

    /**
     * Adds vertical space around each row: spacing above and below, doubled above the first row.
     * With the 3dp used for screen type "1", the first row gets 6dp on top and 3dp below, and
     * adjacent rows are separated by 3 + 3 = 6dp.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.top = spacing;
                outRect.bottom = spacing;
            }
        }
    }

    /**
     * Computes the same offsets as ItemSpacingDecoration and is used for screen types other than
     * "1", with 4dp giving 8dp above the first row and 8dp between rows.
     */
    public class ItemSpacingDecorationAlt extends RecyclerView.ItemDecoration {

        private int spacing;

        public ItemSpacingDecorationAlt(int spacing) {
            this.spacing = spacing;

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.top = spacing;
                outRect.bottom = spacing;
            }
        }
    }

    /**
     * Sets the list's side padding and the title scale by screen type: "3" gets 50dp and 1.15, "2"
     * 25dp and 1.1, "1" 10dp and 1; any other value changes neither.
     */
    private void applyScreenType() {
        if (screenType.equalsIgnoreCase("3")) {
            int padding = (int) AppUtils.dpToPx(50, getActivity());
            recyclerView.setPadding(padding, 0, padding, 0);
            textScale = 1.15f;
        } else if (screenType.equalsIgnoreCase("2")) {
            int padding = (int) AppUtils.dpToPx(25, getActivity());
            recyclerView.setPadding(padding, 0, padding, 0);
            textScale = 1.1f;
        } else if (screenType.equalsIgnoreCase("1")) {
            textScale = 1f;
            int padding = (int) AppUtils.dpToPx(10, getActivity());
            recyclerView.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * On first use this creates the adapter and its wrapper; later calls either replace the rows
     * during a refresh or append the page. Clearing loading and the spinner at the end is what
     * finishes every load in loadNews that reaches this method.
     */
    private void showNews(NewsLiveModel model) {
        if (recyclerView.getAdapter() == null || newsAdapter == null) {
            newsAdapter = new NewsAdapter();
            newsAdapter.addArticles(model.getArticles());
            adapterWrapper = new AdapterWrapper(newsAdapter);
            adapterWrapper.setDuration(400);
            // The page the pager showed at creation attaches its list at once, and other pages
            // wait 1200ms before attaching; the isAdded check covers a fragment that is removed
            // during that wait.
            if (position != initialPosition) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            recyclerView.setAdapter(adapterWrapper);
                            showContent();
                        }
                    }
                }, 1200);
            } else {
                if (isAdded()) {
                    recyclerView.setAdapter(adapterWrapper);
                    showContent();
                }
            }
        } else {
            // A refresh never showed the overlay, so this branch only replaces the rows and
            // notifies the wrapper, without calling showContent.
            if (refreshLayout.isRefreshing()) {
                newsAdapter.clearItems();
                newsAdapter.addArticles(model.getArticles());
                adapterWrapper.notifyDataSetChanged();
            } else {
                newsAdapter.addArticles(model.getArticles());
                newsAdapter.notifyAdapter();
                showContent();
            }
        }
        loading = false;
        refreshLayout.setRefreshing(false);
    }

    /**
     * Holds one row per article, each recording its running index as listPosition, which
     * openArticle receives on tap. items starts null and is created by the first addArticles, so
     * addArticles must run before getItemCount or clearItems.
     */
    private class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<NewsListItem> items;
        private int nextPosition;

        public NewsAdapter() {
            nextPosition = 0;
        }

        /**
         * The running index is reset too, so the replacement rows are numbered from 0 again.
         */
        public void clearItems() {
            items.clear();
            nextPosition = 0;
        }

        /**
         * Notifies the wrapper, because the wrapper, not this adapter, is what the RecyclerView
         * holds.
         */
        public void notifyAdapter() {
            adapterWrapper.notifyDataSetChanged();
        }

        public void addArticles(List<NewsLiveModel.Article> articles) {
            if (items == null) {
                items = new ArrayList<>();
            }
            for (NewsLiveModel.Article article : articles) {
                NewsListItem item = new NewsListItem();
                item.setRowType("NEWS");
                item.setArticle(article);
                // nextPosition carries on across calls, so a second page of 10 after a first page
                // of 10 gets positions 10 to 19, matching their indices in items.
                item.setListPosition(nextPosition);
                items.add(item);
                nextPosition++;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The first row always gets a top-item type and later rows a list type, chosen by screen
         * type: "1" gives zero then three, "2" gives four then five, and any other value gives one
         * then five.
         */
        @Override
        public int getItemViewType(int position) {
            if (screenType.equals("1")) {
                if (position == 0) {
                    return typeZero;
                } else {
                    return typeThree;
                }
            } else if (screenType.equals("2")) {
                if (position == 0) {
                    return typeFour;
                } else {
                    return typeFive;
                }
            } else {
                if (position == 0) {
                    return typeOne;
                } else {
                    return typeFive;
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Mobile list rows: an article with aType "1" shows the editorial picks label in place
            // of its date; otherwise it shows the formatted date, or nothing when the date is null
            // or empty.
            if (getItemViewType(position) == typeThree) {
                final MobileListHolder viewHolder = (MobileListHolder) holder;
                if (items.get(position).getArticle().getaType().equals("1")) {
                    viewHolder.dateView.setText(getActivity().getResources().getString(R.string.editorial_picks));
                    viewHolder.dateView.setVisibility(View.VISIBLE);
                } else {
                    if (items.get(position).getArticle().getDate() != null && !items.get(position).getArticle().getDate().isEmpty()) {
                        viewHolder.dateView.setText(AppUtils.formatDate(items.get(position).getArticle().getDate()));
                        viewHolder.dateView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.dateView.setVisibility(View.GONE);
                    }
                }
                viewHolder.titleView.setText(Html.fromHtml(items.get(position).getArticle().getTitle()));
                if (items.get(position).getArticle().getThumb() != null && !items.get(position).getArticle().getThumb().equalsIgnoreCase("")) {
                    imageLoader.displayImage(items.get(position).getArticle().getThumb(), viewHolder.thumbView);
                    viewHolder.thumbView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.thumbView.setVisibility(View.GONE);
                }
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openArticle(items.get(position).getListPosition());
                    }
                });
            } else if (getItemViewType(position) == typeFive) {
                // Tab list rows follow the same date rules as mobile rows, and aType "2"
                // additionally shows the trending label.
                final NewsAdapter.TypeTwoHolder typeTwoHolder = (TypeTwoHolder) holder;
                if (items.get(position).getArticle().getaType().equals("1")) {
                    typeTwoHolder.dateView.setText(getActivity().getResources().getString(R.string.editorial_picks));
                    typeTwoHolder.dateView.setVisibility(View.VISIBLE);
                } else if (items.get(position).getArticle().getaType().equals("2")) {
                    typeTwoHolder.dateView.setText(getActivity().getResources().getString(R.string.evrorex_trending));
                    typeTwoHolder.dateView.setVisibility(View.VISIBLE);
                } else {
                    if (items.get(position).getArticle().getDate() != null && !items.get(position).getArticle().getDate().isEmpty()) {
                        typeTwoHolder.dateView.setText(AppUtils.formatDate(items.get(position).getArticle().getDate()));
                        typeTwoHolder.dateView.setVisibility(View.VISIBLE);
                    } else {
                        typeTwoHolder.dateView.setVisibility(View.GONE);
                    }
                }
                // Title and short description share one TextView: each is reduced from HTML to
                // plain text, the two are joined with a line break and parsed again, and the
                // title's length marks where the styling changes.
                String title = String.valueOf(Html.fromHtml(items.get(position).getArticle().getTitle().trim()));
                String short_desc = "";
                if (items.get(position).getArticle().getShortDesc() != null && items.get(position).getArticle().getShortDesc().trim().length() > 0) {
                    short_desc = String.valueOf(Html.fromHtml(items.get(position).getArticle().getShortDesc().trim()));
                }
                String textBuilder = title + "<br>" + short_desc;
                Spanned cs = Html.fromHtml(textBuilder);
                SpannableString spannableString = new SpannableString(cs);
                // Example: title "Hi" and description "There" give Hi, a line break, then There;
                // characters 0 to 2 get the dark colour, the textScale size and the monospace
                // face, and characters 2 to the end, the break plus the description, get grey, 0.9
                // size and sans-serif.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#111111")), 0, title.length(), 0);
                spannableString.setSpan(new RelativeSizeSpan(textScale), 0, title.length(), 0);
                spannableString.setSpan(new CustomTypefaceSpan("", Typeface.MONOSPACE), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6E6E6E")), title.length(), spannableString.length(), 0);
                spannableString.setSpan(new RelativeSizeSpan(.9f), title.length(), spannableString.length(), 0);
                spannableString.setSpan(new CustomTypefaceSpan("", Typeface.SANS_SERIF), title.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                typeTwoHolder.titleView.setText(spannableString);
                if (items.get(position).getArticle().getThumb() != null && !items.get(position).getArticle().getThumb().equalsIgnoreCase("")) {
                    imageLoader.displayImage(items.get(position).getArticle().getThumb(), typeTwoHolder.thumbView);
                    typeTwoHolder.thumbView.setVisibility(View.VISIBLE);
                } else {
                    typeTwoHolder.thumbView.setVisibility(View.GONE);
                }
                typeTwoHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openArticle(items.get(position).getListPosition());

                    }
                });
            } else if (getItemViewType(position) == typeOne) {
                // Every top-item type binds the first article and opens index 0 on tap, whatever
                // position it is bound at.
                TopNewsHolder viewHolder = (TopNewsHolder) holder;
                viewHolder.contentView.setText(Html.fromHtml(items.get(0).getArticle().getTitle()));
                imageLoader.displayImage(items.get(0).getArticle().getThumb(), viewHolder.imageView);
                viewHolder.categoryView.setText(getActivity().getResources().getString(R.string.editorial_picks));
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openArticle(0);

                    }
                });
            } else if (getItemViewType(position) == typeZero) {
                // The mobile top item binds the same way through ZerothItemHolder's own view ids.
                ZerothItemHolder zerothItemHolder = (ZerothItemHolder) holder;
                zerothItemHolder.contentView.setText(Html.fromHtml(items.get(0).getArticle().getTitle()));
                imageLoader.displayImage(items.get(0).getArticle().getThumb(), zerothItemHolder.imageView);
                zerothItemHolder.categoryView.setText(getActivity().getResources().getString(R.string.editorial_picks));
                zerothItemHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openArticle(0);

                    }
                });
            } else if (getItemViewType(position) == typeFour) {
                final TopNewsHolder viewHolder = (TopNewsHolder) holder;
                viewHolder.contentView.setText(Html.fromHtml(items.get(0).getArticle().getTitle()));
                imageLoader.displayImage(items.get(0).getArticle().getThumb(), viewHolder.imageView);
                viewHolder.categoryView.setText(getActivity().getResources().getString(R.string.editorial_picks));
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openArticle(0);

                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Maps each view type to a layout: one and four both use TopNewsHolder, with the
            // extra-large and large top layouts, zero uses the mobile top layout, five the tab row
            // and three the mobile row.
            View view = null;
            if (viewType == typeOne) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_tab_xlarge_zeroth_item, parent, false);
                return new TopNewsHolder(view);
            } else if (viewType == typeZero) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_mobile_zeroth_item, parent, false);
                return new ZerothItemHolder(view);
            } else if (viewType == typeFour) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_tab_large_zeroth_item, parent, false);
                return new TopNewsHolder(view);
            } else if (viewType == typeFive) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_tab_list_item, parent, false);
                return new TypeTwoHolder(view);
            } else if (viewType == typeThree) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_mobile_list_item, parent, false);
                return new MobileListHolder(view);
            }
            return null;
        }

        /**
         * Shared by the type one and type four layouts, so both layouts must contain these four
         * view ids.
         */
        public class TopNewsHolder extends RecyclerView.ViewHolder {
            public TextView contentView;
            public TextView categoryView;
            public ImageView imageView;
            public CardView container;


            public TopNewsHolder(@NonNull View itemView) {
                super(itemView);
                contentView = itemView.findViewById(R.id.top_news_content_type_two);
                categoryView = itemView.findViewById(R.id.top_news_category_title_type_two);
                imageView = itemView.findViewById(R.id.top_news_image_type_two);
                container = itemView.findViewById(R.id.news_tab_zeroth_container);
            }
        }

        public class ZerothItemHolder extends RecyclerView.ViewHolder {

            public TextView contentView;
            public TextView categoryView;
            public ImageView imageView;
            private CardView container;

            public ZerothItemHolder(@NonNull View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.container);
                contentView = itemView.findViewById(R.id.newsContent);
                categoryView = itemView.findViewById(R.id.categoryTitle);
                imageView = itemView.findViewById(R.id.mainImg);
            }
        }

        public class MobileListHolder extends RecyclerView.ViewHolder {
            private ImageView thumbView;
            private TextView dateView, titleView;
            private CardView container;

            public MobileListHolder(@NonNull View itemView) {
                super(itemView);
                thumbView = itemView.findViewById(R.id.subImg);
                dateView = itemView.findViewById(R.id.date);
                titleView = itemView.findViewById(R.id.subTitle);
                container = itemView.findViewById(R.id.mobile_news_item_container);
            }
        }


        /**
         * Holder for the type five tab rows; titleView shows both title and description, and
         * container takes the tap.
         */
        public class TypeTwoHolder extends RecyclerView.ViewHolder {
            private ImageView thumbView;
            private TextView dateView, titleView;
            CardView container;

            public TypeTwoHolder(@NonNull View itemView) {
                super(itemView);
                thumbView = itemView.findViewById(R.id.subImg_type_two);
                dateView = itemView.findViewById(R.id.date_type_two);
                titleView = itemView.findViewById(R.id.subTitle_type_two);
                container = itemView.findViewById(R.id.news_tab_list_container);
            }
        }

    }

}

/*
 * Runs a search screen with two modes, magazines and discover. Each change of the query text
 * cancels any running Retrofit call, clears the results and requests page 0 again. Responses are
 * staged in the pending hit lists and then appended to the lists the adapters show, and the scroll
 * listener asks for the next page using the page index and page total of the latest response. With
 * an empty query the screen shows recent searches read from preferences as JSON, then loads
 * popular languages, magazines and categories as a chain of background tasks. Language and gold
 * filters from the filter dialog drive the filter chips and the magazine request, and item clicks
 * log analytics events before opening other activities.
 */
package com.evrorex.maglibrary.zip;

import app.search.adapter.ArticleAdapter;
import app.search.adapter.DiscoverAdapter;
import app.search.adapter.LanguageAdapter;
import app.search.adapter.MagazineResultsAdapter;
import app.magazine.tasks.CollectionsLoader;
import app.magazine.tasks.PopularCategoriesTask;
import app.adapters.CategoryAdapter;
import app.network.ApiServiceFactory;
import images.ImageUrlResolver;
import analytics.NewsTracker;
import database.DatabaseHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.MagazineCategoryDetailActivity;
import com.evrorex.maglibrary.MainActivity1;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.Category;
import com.evrorex.maglibrary.models.CollectionsModel;
import com.evrorex.maglibrary.models.GetLanguages;
import com.evrorex.maglibrary.models.MagData;
import com.evrorex.maglibrary.models.MagDataResponse;
import com.evrorex.maglibrary.models.SearchedHistory;
import com.evrorex.maglibrary.models.Stores;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.pdf.PDFActivity;
import com.evrorex.maglibrary.search.model.HashTagModal;
import com.evrorex.maglibrary.search.model.MagHit;
import com.evrorex.maglibrary.search.model.MagResponse;
import com.evrorex.maglibrary.search.model.SearchModel;
import com.evrorex.maglibrary.search.model.discoverpages.DiscoverResponse;
import com.evrorex.maglibrary.search.model.discoverpages.Hit;
import com.evrorex.maglibrary.search.model.discoverpages.SearchFiltersDialog;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.BackgroundTask;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Serves as the callback target for the search view, the result adapters, the filter dialog and
 * the background loaders, so those objects report back into this activity's methods. Retrofit
 * enqueue callbacks and AsyncTask onPostExecute both run on the main thread, which is where the
 * hit lists and adapters are changed.
 */
public class SearchActivityNew extends AppCompatActivity implements SearchView.OnQueryTextListener,
        AbsListView.OnScrollListener, DiscoverAdapter.OnHitClickListener, ArticleAdapter.OnArticleClickListener,
        MagazineResultsAdapter.MagazineItemListener, SearchFiltersDialog.ISearchFiltersDialog,
        CollectionsLoader.CollectionsListener, PopularCategoriesTask.SearchCategoriesCallback,
        CategoryAdapter.CategoryClickListener, LanguageAdapter.OnLanguageListener {
    private RecyclerView collectionsRecyclerView;
    private RecyclerView popularLanguagesRecyclerView;
    private Button filterButton;
    /**
     * Built in bindViews over magazineHits; appendResults adds to that list and then notifies this
     * adapter, which is how new magazine rows appear.
     */
    private MagazineResultsAdapter magazineAdapter;
    /**
     * Created in bindViews with the store name still empty, then created again in fetchStores once
     * the store matching countryCode is known; both instances are given discoverHits.
     */
    private DiscoverAdapter discoverAdapter;
    private LinearLayout recentSearchesLayout;
    private TextView clearAllFiltersText;
    private LinearLayout filterMainLayout;
    /**
     * Read from a string resource in onCreate; the value "1" locks portrait and selects the gold
     * column counts for the result grid.
     */
    private String screenType;
    private LinearLayout languageFilterLayout;
    private LinearLayout magazineFilterLayout;
    private TextView languageFilterText;
    private TextView magazineFilterText;
    private LinearLayout popularLanguagesLayout;
    private DatabaseHelper userSession;
    private LinearLayout popularCategoriesLayout;
    private UserDetails userDetails;
    private LinearLayout popularMagazinesLayout;
    private LinearLayout collectionsLayout;
    private RecyclerView searchUsersRecyclerView;
    private RecyclerView searchClipsRecyclerView;
    private Button showMagazinesButton;
    private NestedScrollView nestedScrollView;
    private Button showDiscoverButton;
    /**
     * Taken from the libId extra only when discoverAvail is also present; it is sent with search
     * requests and forwarded to the detail and reader screens.
     */
    private String libraryId;
    private SearchModel searchModel;
    /**
     * Read from the discoverAvail extra; bindViews calls equals on it to decide whether the
     * Magazines/Discover switch is shown, so it has to be set before bindViews runs.
     */
    private String discoverAvailable;
    private String libAgeRating;
    private LinearLayout titleLayouts;
    private LinearLayout keywordsLayout;
    private LinearLayout magazinesLayout;
    private TagContainerLayout filtersTagLayout;
    private TagContainerLayout collectionsTagLayout;
    private TagContainerLayout popularLanguagesTagLayout;
    private String appId;
    private NewsTracker searchTracker;
    /**
     * Kept so resetSearchResults can cancel a magazine request that is still running; a cancelled
     * Retrofit call reports through onFailure, which here only hides the loading overlay.
     */
    private Call<MagResponse> magazineCall;
    /**
     * Kept for the same reason as magazineCall, so a new query or mode switch can cancel a
     * discover request still in progress.
     */
    private Call<DiscoverResponse> discoverCall;
    private String cleverTapId;
    private SearchView searchView;
    private RecyclerView resultsRecyclerView;
    private FrameLayout searchAnimateLayout;
    private GridLayoutManager gridLayoutManager;
    private LinearLayout searchLayoutMain;
    private LinearLayout closeButtonLayout;
    private AppPreferences preferences;
    private TextView noMagazinesText;
    private CoordinatorLayout coordinatorLayout;
    private Button optionsButton;
    private ImageView searchButton;
    private TextView clearRecentSearchesText;
    private NestedScrollView searchScrollView;
    private Button scrollToTopButton;
    private int discoverPageCount;
    private LinearLayout searchLayout;
    private int magazinePageCount;
    private RecyclerView recentSearchesRecyclerView;
    private RecyclerView popularMagazinesRecyclerView;
    private RecyclerView popularCategoriesRecyclerView;
    /**
     * Holds "magazine" or "discover" as last passed to setupResultsGrid. The magazine value
     * differs from searchType's "magazines", and fetchStores and onConfigurationChanged test this
     * field rather than searchType.
     */
    private String viewMode = "";
    /**
     * Sent as the l parameter of discover requests; magazine requests send no page size.
     */
    private final int pageSize = 50;
    /**
     * Recomputed by the scroll listener as the latest response's page index plus one, and reset to
     * 0 by resetSearchResults.
     */
    private int currentPage = 0;
    private String nextPageToken = "";
    /**
     * Backing list of magazineAdapter; it is emptied in resetSearchResults and grown only in
     * appendResults.
     */
    private List<MagHit> magazineHits = new ArrayList<>();
    /**
     * Holds the page most recently received. A response is staged only while this list is empty,
     * and the scroll listener clears it right after enqueueing the next page, so one page is
     * staged per request.
     */
    private List<MagHit> pendingMagazineHits = new ArrayList<>();
    /**
     * Unlike the magazine list, a discover response replaces this field with the response's own
     * list instead of copying hits into it.
     */
    private List<Hit> pendingDiscoverHits = new ArrayList<>();
    private List<Hit> discoverHits = new ArrayList<>();
    private List<HashTagModal> hashTags = new ArrayList<>();
    private boolean searchActive = false;
    private List<String> selectedCategories = new ArrayList<>();
    private List<String> selectedLanguages = new ArrayList<>();
    /**
     * Column counts for the magazine grid: the gold pair applies when screenType is "1", the other
     * pair otherwise, each split by portrait and landscape.
     */
    private final int gridColumnsGoldPortrait = 3;
    private final int gridColumnsGoldLandscape = 5;
    private final int gridColumnsPortrait = 4;
    private final int gridColumnsLandscape = 6;
    private String storeId = "";
    private String countryCode = "";
    private String storeName = "";
    /**
     * Becomes "magazines" or "discover" through switchToMagazines or switchToDiscover; onCreate
     * ends in switchToMagazines, so magazine mode is the starting state. fetchMagazinePage also
     * checks for "newspapers" and "journals".
     */
    private String searchType = "";
    private String userId = "";
    /**
     * Passed as the filter argument of trackSearchEvent; "0" is the value onQueryTextChange sets
     * when, in topic mode, the query equals an entry of topicList.
     */
    private String selectedTag = "0";
    List<String> topicList = new ArrayList<>();
    private String searchMode = "";
    private String entryActivity = "";
    private String entryKey = "";
    private List<SearchedHistory> searchHistory = new ArrayList<>();
    /**
     * Reset to false on an empty query, so the next loadRecentSearches reverses the list it has
     * just read.
     */
    private boolean historyReversed = false;
    /**
     * Read and then reset to true by openMagazine; a popular-magazine click sets it to false
     * first, so that one open is not added to recent searches.
     */
    private boolean recordHistoryOnOpen = true;
    /**
     * Language code sent as lang on magazine requests; an empty string means no language filter,
     * and a dialog choice of "All" is stored as empty.
     */
    private String selectedLanguageCode = "";
    /**
     * String flag, "1" when the gold filter is on and "0" otherwise; it drives the gold chip and
     * the filled filter icon.
     */
    private String goldFilter = "0";
    final List<String> selectedFilterTags = new ArrayList<>();
    private boolean isFirstLoad = true;


    /**
     * Keeps only the languages whose store_id is "1", fills the horizontal language row with them
     * and shows the section. It ends by calling fetchPopularMagazines, which continues the chain
     * that fills the empty-query panels.
     */
    private void showPopularLanguages(List<GetLanguages> languages) {
        if (languages != null && languages.size() > 0) {
            final List<GetLanguages> languagesList = new ArrayList<>();
            for (GetLanguages lang : languages) {
                if (lang.getStore_id().equalsIgnoreCase("1")) {
                    languagesList.add(lang);
                }
            }
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(SearchActivityNew.this);
            layoutManager1.setOrientation(RecyclerView.HORIZONTAL);
            popularLanguagesRecyclerView.setLayoutManager(layoutManager1);
            popularLanguagesRecyclerView.setHasFixedSize(true);
            LanguageAdapter adapter = new LanguageAdapter(languagesList, SearchActivityNew.this);
            popularLanguagesRecyclerView.setAdapter(adapter);
            popularLanguagesLayout.setVisibility(View.VISIBLE);

            List<String> tagLangList = new ArrayList<>();
            List<String> tagLangList1 = new ArrayList<>();
            // Builds display names with the first character upper-cased for names of two or more
            // characters, so "english" becomes "English", while a one-character name is kept as
            // is; tagLangList1 keeps the raw names in the same order.
            for (int i = 0; i < languagesList.size(); i++) {
                String tag = languagesList.get(i).getLang();
                tagLangList1.add(tag);
                if (tag.length() >= 2) {
                    tagLangList.add(tag.substring(0, 1).toUpperCase() + tag.substring(1));
                } else {
                    tagLangList.add(tag);
                }

            }

            if (tagLangList.size() > 9) {
                tagLangList.subList(9, tagLangList.size() - 1).clear();
            }

            // The tag position indexes languagesList, so tags are expected in that list's order. A
            // click opens the category detail screen in language mode (flag 4) with the language
            // code and display name, and waits for a result under request code 104.
            popularLanguagesTagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, String text) {
                    HashMap<String, Object> eventProperties = new HashMap<>();
                    eventProperties.put("OS", "Android");
                    eventProperties.put("Type", "Category Page");
                    eventProperties.put("Action", "Search Page - Languages - Click");
                    eventProperties.put("Page", "Search Page");
                    AppUtils.logActionEvent(SearchActivityNew.this, eventProperties);
                    Intent intent = new Intent(SearchActivityNew.this, MagazineCategoryDetailActivity.class);
                    intent.putExtra("categoryname", "");
                    intent.putExtra("categoryid", "");
                    intent.putExtra("position", 0);
                    intent.putExtra("libId", libraryId);
                    intent.putExtra("libAgeRating", libAgeRating);
                    intent.putExtra("flag", 4);
                    intent.putExtra("language", languagesList.get(position).getLang_code());
                    intent.putExtra("language_display_name", languagesList.get(position).getLang());
                    startActivityForResult(intent, 104);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }

                @Override
                public void onTagLongClick(int position, String text) {

                }

                @Override
                public void onTagCrossClick(int position) {

                }
            });

            popularLanguagesLayout.setVisibility(View.VISIBLE);
        }
        // Sits outside the size check, so a null or empty input still moves the chain on to
        // popular magazines.
        fetchPopularMagazines();
    }

    /**
     * Starts a fresh search in the given mode. It cancels and clears earlier results, drops the
     * category and language selections held in searchModel, and requests page 0 for the current
     * query text. The type is compared case-insensitively with "discover", and any other value
     * runs a magazine search. searchModel must already exist, which is why onCreate creates it
     * before calling switchToMagazines.
     */
    private void search(String type) {
        resetSearchResults();
        selectedCategories.clear();
        selectedLanguages.clear();
        searchModel.setCat(null);
        searchModel.setLang(null);
        if (type.equalsIgnoreCase("discover")) {
            fetchDiscoverPage(0, searchView.getQuery().toString());
        } else {
            fetchMagazinePage(0, searchView.getQuery().toString());
        }
    }

    /**
     * Shows one chip per active filter plus a clear-all link, and wires each chip so that tapping
     * it removes that filter and reruns the search. The goldFilter parameter shadows the field, so
     * this method reads the parameter unless it names SearchActivityNew.this.goldFilter.
     */
    private void updateFilterViews(List<GetLanguages> languages, String goldFilter) {
        // Because && binds tighter than ||, this reads as (first language is not "All") or (gold
        // is "1"); either one shows the clear-all link, and hiding it is left to the final block
        // of this method.
        if (languages != null && languages.size() > 0 && !languages.get(0).getLang().equalsIgnoreCase("All") || goldFilter.equalsIgnoreCase("1")) {
            clearAllFiltersText.setVisibility(View.VISIBLE);
        }

        if (languages != null && languages.size() > 0 && !languages.get(0).getLang().equalsIgnoreCase("All")) {
            languageFilterLayout.setVisibility(View.VISIBLE);
            languageFilterText.setText("" + languages.get(0).getLang());
        } else {
            languageFilterLayout.setVisibility(View.GONE);
        }

        if (goldFilter.equalsIgnoreCase("1")) {
            magazineFilterLayout.setVisibility(View.VISIBLE);
            magazineFilterText.setText("Magazines (Gold)");
        } else {
            magazineFilterLayout.setVisibility(View.GONE);
        }
        // The language code is cleared before refreshSearch, so the rerun request carries no lang
        // parameter. This listener hides its own chip just before the check below, so the filled
        // icon remains only while the gold chip is still showing.
        languageFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedLanguageCode = "";
                refreshSearch();
                languageFilterLayout.setVisibility(View.GONE);

                if (magazineFilterLayout.getVisibility() != View.VISIBLE && languageFilterLayout.getVisibility() != View.VISIBLE) {
                    filterButton.setBackgroundResource(R.drawable.filter_search);
                    clearAllFiltersText.setVisibility(View.GONE);
                    filterMainLayout.setVisibility(View.GONE);
                } else {
                    filterButton.setBackgroundResource(R.drawable.filter_search_filled);

                    // selectedLanguageCode was just emptied, so the chip row reopens here only
                    // when the gold field is "1".
                    if (!(selectedLanguageCode.equalsIgnoreCase("All") || selectedLanguageCode.equalsIgnoreCase("")) || SearchActivityNew.this.goldFilter.equalsIgnoreCase("1")) {
                        filterMainLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The field is written through SearchActivityNew.this because the bare name here means the
        // enclosing method's goldFilter parameter.
        magazineFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivityNew.this.goldFilter = "0";
                refreshSearch();
                magazineFilterLayout.setVisibility(View.GONE);

                if (magazineFilterLayout.getVisibility() != View.VISIBLE && languageFilterLayout.getVisibility() != View.VISIBLE) {
                    filterButton.setBackgroundResource(R.drawable.filter_search);
                    clearAllFiltersText.setVisibility(View.GONE);
                    filterMainLayout.setVisibility(View.GONE);
                } else {
                    filterButton.setBackgroundResource(R.drawable.filter_search_filled);

                    if (!(selectedLanguageCode.equalsIgnoreCase("All") || selectedLanguageCode.equalsIgnoreCase("")) || SearchActivityNew.this.goldFilter.equalsIgnoreCase("1")) {
                        filterMainLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Sets the icon and clear-all link from the chip visibilities just computed: with no chip
        // showing, the plain icon returns and the link and chip row are hidden; otherwise the
        // filled icon is used, replacing whatever the caller set before.
        if (magazineFilterLayout.getVisibility() != View.VISIBLE && languageFilterLayout.getVisibility() != View.VISIBLE) {
            filterButton.setBackgroundResource(R.drawable.filter_search);
            clearAllFiltersText.setVisibility(View.GONE);
            filterMainLayout.setVisibility(View.GONE);
        } else {
            filterButton.setBackgroundResource(R.drawable.filter_search_filled);

            // The chip row opens when the stored language code is a real code, neither empty nor
            // "All", or when the gold parameter is "1".
            if (!(selectedLanguageCode.equalsIgnoreCase("All") || selectedLanguageCode.equalsIgnoreCase("")) || goldFilter.equalsIgnoreCase("1")) {
                filterMainLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Cancels both kinds of request, empties every hit list in place and notifies both adapters so
     * no stale rows remain. Emptying the pending lists matters because a response is only staged
     * while its pending list is empty. The lists are cleared rather than replaced, since these are
     * the list objects handed to the adapters.
     */
    private void resetSearchResults() {
        if (magazineCall != null) {
            magazineCall.cancel();
        }
        if (discoverCall != null) {
            discoverCall.cancel();
        }
        currentPage = 0;
        nextPageToken = "";
        magazineHits.clear();
        discoverHits.clear();
        pendingMagazineHits.clear();
        pendingDiscoverHits.clear();
        magazineAdapter.notifyDataSetChanged();
        discoverAdapter.notifyDataSetChanged();
    }

    /**
     * Fades the main content back to full opacity and the loading overlay out, using the
     * platform's short and long animation durations, and sets the overlay to GONE once its fade
     * ends. The isFinishing check keeps late network callbacks from animating views of an activity
     * that is closing.
     */
    private void hideLoading() {
        if (isFinishing()) return;

        searchLayoutMain.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);
        // setListener replaces the listener that showLoading installed on the overlay's animator.
        searchAnimateLayout.animate()
                .alpha(0f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        searchAnimateLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Installs a new grid manager and the adapter for the given mode, then wires keyboard hiding,
     * paging and scroll-to-top. Discover uses one column; magazine mode uses 3 or 5 columns when
     * screenType is "1" and 4 or 6 otherwise, portrait first, so a portrait phone with screenType
     * "2" gets 4 columns. A mode other than "magazine" or "discover" gets a grid but no new
     * adapter.
     */
    private void setupResultsGrid(final String mode) {
        if (mode.equals("discover")) {
            gridLayoutManager = new GridLayoutManager(this, 1);
        } else {
            if (screenType.equalsIgnoreCase("1")) {
                if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                    gridLayoutManager = new GridLayoutManager(this, gridColumnsGoldPortrait);
                } else {
                    gridLayoutManager = new GridLayoutManager(this, gridColumnsGoldLandscape);
                }
            } else {
                if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                    gridLayoutManager = new GridLayoutManager(this, gridColumnsPortrait);
                } else {
                    gridLayoutManager = new GridLayoutManager(this, gridColumnsLandscape);
                }
            }
        }
        resultsRecyclerView.setLayoutManager(gridLayoutManager);
        resultsRecyclerView.setHasFixedSize(true);

        viewMode = mode;
        if (mode.equalsIgnoreCase("magazine")) {
            resultsRecyclerView.setAdapter(magazineAdapter);
        } else if (mode.equalsIgnoreCase("discover")) {
            resultsRecyclerView.setAdapter(discoverAdapter);
        }
        // Touching the results list hides the soft keyboard; returning false leaves the event to
        // the list, so scrolling still works.
        resultsRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
        // The listener reads the gridLayoutManager field at scroll time, so it follows whichever
        // manager was installed most recently, including the one onConfigurationChanged builds.
        addResultsScrollListener();

        new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 1f / displayMetrics.densityDpi;
            }
        };
        // Jumps straight to the first row without animating.
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultsRecyclerView.scrollToPosition(0);
            }
        });
    }

    /**
     * Dims the main content to 30% opacity and fades the overlay in over the short duration. The
     * overlay is made VISIBLE only when that fade finishes, so an overlay left GONE by hideLoading
     * stays hidden until then.
     */
    private void showLoading() {
        if (isFinishing()) return;

        searchLayoutMain.animate()
                .alpha(0.3f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);
        searchAnimateLayout.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        searchAnimateLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Reads the CleverTap ID of the default instance for the ctp parameter of discover requests.
     * Any exception is printed and leaves cleverTapId as it was, which is null on first use.
     */
    private void initCleverTapId() {
        try {
            CleverTapAPI tempAccount = CleverTapAPI.getDefaultInstance(this);
            cleverTapId = tempAccount.getCleverTapID();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the store list on a pool thread and, back on the main thread, takes the name of the
     * first store whose country code matches countryCode, ignoring case. A new DiscoverAdapter is
     * built with that name over the same discoverHits list and the current query, and is attached
     * at once only when discover mode is showing; otherwise setupResultsGrid attaches it on the
     * next switch to discover. A failed call yields null or an empty list and changes nothing.
     */
    private void fetchStores() {
        new AsyncTask<Void, Void, List<Stores>>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected List<Stores> doInBackground(Void... voids) {
                List<Stores> stores = new ArrayList<>();
                try {
                    stores = ApiServiceFactory.createMagServicesDefaultApi().getStores().execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return stores;
            }

            @Override
            protected void onPostExecute(List<Stores> stores) {
                if (stores != null && stores.size() > 0) {
                    for (Stores store : stores) {
                        if (store.getCountry_code().equalsIgnoreCase(countryCode)) {
                            storeName = store.getStore_name();
                            discoverAdapter = new DiscoverAdapter(storeName, discoverHits, SearchActivityNew.this);
                            discoverAdapter.setQuery(searchView.getQuery().toString());
                            if (viewMode.equalsIgnoreCase("discover")) {
                                resultsRecyclerView.setAdapter(discoverAdapter);
                            }
                            break;
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the local database, reads the stored user and fills storeId, userId and countryCode
     * with fallbacks: store ID "4", user "0" (also used when the stored ID is "0"), and country
     * "US". fetchStores is started here, but its result is applied in onPostExecute, which can
     * only run after onCreate returns and bindViews has built the search view it reads.
     */
    private void loadUserDetails() {
        userSession = new DatabaseHelper(this);
        userSession.open();
        userDetails = userSession.getUserDetails();

        if (userDetails.getStoreID() != null && !userDetails.getStoreID().isEmpty()) {
            storeId = userDetails.getStoreID();
        } else {
            storeId = "4";
        }

        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            userId = userDetails.getUserID();
        } else {
            userId = "0";
        }

        if (userDetails.getCountry_Code() != null && !userDetails.getCountry_Code().isEmpty()) {
            countryCode = userDetails.getCountry_Code();
        } else {
            countryCode = "US";
        }

        fetchStores();

        preferences = new AppPreferences(this);
    }


    /**
     * Requests one discover page with the query, page index, page size, CleverTap ID, store,
     * library and isGold set to "1". A total of zero logs a no-results event and shows the empty
     * text. Otherwise the hits are staged and appended only if pendingDiscoverHits is empty, and a
     * response that finds it non-empty just hides the overlay. Both page counters are written from
     * this response, as the scroll listener expects.
     */
    private void fetchDiscoverPage(int page, String query) {
        showLoading();
        HashMap<String, String> discoverRequestParam = new HashMap<>();
        discoverRequestParam.put("q", query);
        discoverRequestParam.put("p", String.valueOf(page));
        discoverRequestParam.put("l", String.valueOf(pageSize));
        discoverRequestParam.put("ctp", cleverTapId);
        discoverRequestParam.put("Con", storeId);
        discoverRequestParam.put("libID", libraryId);
        discoverRequestParam.put("isGold", "1");

        discoverCall = ApiServiceFactory.createMagSearchClientApi().getDiscoverPages(discoverRequestParam);
        discoverCall.enqueue(new Callback<DiscoverResponse>() {
            @Override
            public void onResponse(Call<DiscoverResponse> call, retrofit2.Response<DiscoverResponse> response) {
                if (response.body() != null) {
                    if (response.body().getTotal() == 0) {
                        logNoResults("Discover");
                        noMagazinesText.setVisibility(View.VISIBLE);
                        hideLoading();
                    } else {
                        noMagazinesText.setVisibility(View.GONE);
                        if (pendingDiscoverHits.size() == 0) {
                            pendingDiscoverHits = response.body().getHits();
                            discoverPageCount = response.body().getNbPages();
                            magazinePageCount = response.body().getPage();
                            appendResults();
                        } else {
                            hideLoading();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<DiscoverResponse> call, Throwable t) {
                hideLoading();
            }
        });
    }

    /**
     * Sends a magazine search with store, query, page and library, adding lang only when a
     * language is selected, and a fixed categoryID when searchType is "newspapers" or "journals".
     * The page counters are updated from every response with a body, even an empty one. A response
     * without a body shows the empty text and hides the overlay.
     */
    private void fetchMagazinePage(Integer page, String query) {
        showLoading();
        ApiServices magazineSearchService = ApiServiceFactory.createMaglistsApi();
        HashMap<String, String> param = new HashMap<>();
        // Applies the same fallback store ID as loadUserDetails, but reads userDetails directly
        // rather than the storeId field.
        param.put("storeID", userDetails.getStoreID() != null && !userDetails.getStoreID().equalsIgnoreCase("") ? userDetails.getStoreID() : "4");
        param.put("query", query);
        param.put("page", "" + page);
        if (searchType.equals("newspapers"))
            param.put("categoryID", "154");
        else if (searchType.equals("journals"))
            param.put("categoryID", "52");

        param.put("libID", libraryId);
        if (selectedLanguageCode != null && !selectedLanguageCode.equalsIgnoreCase("")) {
            param.put("lang", selectedLanguageCode);
        }

        magazineCall = magazineSearchService.getMagazinesForSearch(param);
        magazineCall.enqueue(new Callback<MagResponse>() {
            @Override
            public void onResponse(Call<MagResponse> call, retrofit2.Response<MagResponse> response) {
                if (response != null && response.body() != null) {
                    List<MagHit> hits = response.body().getHits();
                    if (hits == null || hits.size() == 0) {
                        logNoResults("Magazine");
                        noMagazinesText.setVisibility(View.VISIBLE);
                        hideLoading();
                    } else {
                        noMagazinesText.setVisibility(View.GONE);
                    }
                    discoverPageCount = response.body().getNbPages();
                    magazinePageCount = response.body().getPage();
                    // Hits are staged only when searchType is exactly "magazines", a
                    // case-sensitive check, and nothing is pending. The pending list is then
                    // cleared only by the scroll listener or resetSearchResults, so a second
                    // response for the same page is not appended twice.
                    if (searchType.equals("magazines") && pendingMagazineHits.size() == 0) {
                        if (hits != null && hits.size() > 0)
                            pendingMagazineHits.addAll(hits);

                        if (pendingMagazineHits != null && pendingMagazineHits.size() > 0) {
                            appendResults();
                        }
                    }

                } else {
                    noMagazinesText.setVisibility(View.VISIBLE);
                    hideLoading();
                }
            }

            @Override
            public void onFailure(Call<MagResponse> call, Throwable t) {
                hideLoading();
            }
        });
    }

    /**
     * Runs PopularCategoriesTask on the pool executor with this activity as its callback, so the
     * result arrives in onSearchCategories. A DatabaseHelper is created only if none exists;
     * loadUserDetails normally creates and opens one first.
     */
    private void loadSearchTags() {
        if (userSession == null) {
            userSession = new DatabaseHelper(this);
        }
        new PopularCategoriesTask(SearchActivityNew.this, userSession, this).executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the language list in the background; an exception is printed and yields null. Only a
     * non-empty list reaches showPopularLanguages, so on null or empty input the popular magazines
     * and categories that follow it are not loaded along this path.
     */
    private void fetchPopularLanguages() {
        new AsyncTask<Void, Void, List<GetLanguages>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<GetLanguages> doInBackground(Void... params) {
                List<GetLanguages> languages = null;
                try {
                    languages = ApiServiceFactory.createMagServicesDefaultApi().getLanguage().execute().body();
                    if (languages != null) {
                        languages.size();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return languages;
            }

            @Override
            protected void onPostExecute(List<GetLanguages> languages) {
                super.onPostExecute(languages);
                if (languages != null && languages.size() > 0) {
                    showPopularLanguages(languages);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Requests the magazines for categoryID "BS" in the user's store and library. Any exception,
     * including one from a response without a body, is printed and gives null. When hits arrive, a
     * horizontal PopularMagazineAdapter row is shown and the overlay hidden; in every case
     * loadSearchTags runs next and continues to the categories section.
     */
    private void fetchPopularMagazines() {
        new AsyncTask<Void, Void, List<MagData>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<MagData> doInBackground(Void... params) {
                HashMap<String, String> mapMagList = new HashMap<>();
                mapMagList.put("storeID", userDetails.getStoreID());
                mapMagList.put("categoryID", "BS");
                mapMagList.put("libID", libraryId);
                Call<MagDataResponse> magList = ApiServiceFactory.createMaglistsApi().getMagazinesBasedOnCategory(mapMagList);
                try {
                    MagDataResponse response = magList.execute().body();
                    List<MagData> magazines = new ArrayList<>();
                    if (magazines.size() == 0) {
                        magazines = response.getHits();
                        return magazines;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<MagData> result) {
                super.onPostExecute(result);
                if (result != null && result.size() > 0) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(SearchActivityNew.this);
                    layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                    popularMagazinesRecyclerView.setLayoutManager(layoutManager);
                    popularMagazinesRecyclerView.setHasFixedSize(true);
                    PopularMagazineAdapter adapter = new PopularMagazineAdapter(result, SearchActivityNew.this);
                    popularMagazinesRecyclerView.setAdapter(adapter);
                    popularMagazinesLayout.setVisibility(View.VISIBLE);
                    hideLoading();
                }
                loadSearchTags();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads the history JSON written by saveRecentSearch, which appends the newest entry last, and
     * reverses it so the newest shows first. A missing or empty string keeps the list already in
     * memory, and the section is hidden when there is nothing to show. It then starts the popular
     * chain: languages first for store "1", popular magazines directly for any other store.
     */
    private void loadRecentSearches() {
        Gson gson = new Gson();
        String json = preferences.getSearchHistory();
        if (json != null && !json.equalsIgnoreCase("")) {
            Type type1 = new TypeToken<List<SearchedHistory>>() {
            }.getType();
            searchHistory.clear();
            // Gson returns a new list here, so the clear on the line above affects only the
            // previous list object.
            searchHistory = gson.fromJson(json, type1);
        }

        if (searchHistory != null && searchHistory.size() > 0) {
            if (!historyReversed)
                Collections.reverse(searchHistory);

            LinearLayoutManager layoutManager = new LinearLayoutManager(SearchActivityNew.this);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recentSearchesRecyclerView.setLayoutManager(layoutManager);
            recentSearchesRecyclerView.setHasFixedSize(true);
            RecentSearchAdapter adapter = new RecentSearchAdapter(searchHistory, SearchActivityNew.this);
            recentSearchesRecyclerView.setAdapter(adapter);
            recentSearchesLayout.setVisibility(View.VISIBLE);
        } else {
            recentSearchesLayout.setVisibility(View.GONE);
        }
        popularLanguagesLayout.setVisibility(View.GONE);
        if (userDetails != null && userDetails.getStoreID() != null && userDetails.getStoreID().equalsIgnoreCase("1")) {
            fetchPopularLanguages();
        } else {
            popularLanguagesLayout.setVisibility(View.GONE);
            fetchPopularMagazines();

        }

    }

    /**
     * Finds every view, sets the starting visibilities, creates both result adapters over the
     * shared hit lists and attaches the click listeners. It reads discoverAvailable, so the intent
     * extras must already be loaded. With no network, the empty text shows a no-internet message.
     */
    private void bindViews() {
        coordinatorLayout = findViewById(R.id.search_coordinator_layout);
        resultsRecyclerView = findViewById(R.id.magHitGridRecyclerView);
        noMagazinesText = findViewById(R.id.txt_noMags);
        recentSearchesRecyclerView = findViewById(R.id.recent_searches_recyclerview);
        recentSearchesLayout = findViewById(R.id.recent_searches_layout);
        popularMagazinesRecyclerView = findViewById(R.id.popular_magazines_recyclerview);
        popularCategoriesRecyclerView = findViewById(R.id.popular_categories_recyclerview);
        collectionsRecyclerView = findViewById(R.id.collections_recyclerview);
        popularLanguagesRecyclerView = findViewById(R.id.popular_languages_recyclerview);
        searchUsersRecyclerView = findViewById(R.id.searchUsersRecyclerview);
        searchClipsRecyclerView = findViewById(R.id.searchClipsRecyclerview);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        nestedScrollView.setVisibility(View.GONE);


        optionsButton = findViewById(R.id.btn_options);
        optionsButton.setVisibility(View.GONE);
        closeButtonLayout = findViewById(R.id.btn_close);
        searchButton = findViewById(R.id.btn_search);

        filterButton = findViewById(R.id.search_filter);
        filterButton.setVisibility(View.GONE);
        noMagazinesText.setVisibility(View.GONE);
        showMagazinesButton = findViewById(R.id.btn_show_magazines);
        titleLayouts = findViewById(R.id.title_layouts);
        showDiscoverButton = findViewById(R.id.btn_show_discover);
        keywordsLayout = findViewById(R.id.keywords_linear_layout);
        magazinesLayout = findViewById(R.id.magazines_linear_layout);
        filtersTagLayout = findViewById(R.id.search_filters_tag_layout);
        collectionsTagLayout = findViewById(R.id.collections_tag_layout);
        popularLanguagesTagLayout = findViewById(R.id.popular_languages_tag_layout);
        searchAnimateLayout = findViewById(R.id.search_new_animate_layout);
        searchLayoutMain = findViewById(R.id.search_layout_main);
        clearAllFiltersText = findViewById(R.id.clear_all_filters);
        languageFilterLayout = findViewById(R.id.layout_lang_filter);
        magazineFilterLayout = findViewById(R.id.layout_mag_filter);
        filterMainLayout = findViewById(R.id.layout_fliter_main);
        languageFilterText = findViewById(R.id.txt_lang_filter);
        magazineFilterText = findViewById(R.id.txt_mag_filter);
        popularLanguagesLayout = findViewById(R.id.layout_popular_languages);
        popularLanguagesLayout.setVisibility(View.GONE);
        popularCategoriesLayout = findViewById(R.id.popular_categories_layout);
        popularMagazinesLayout = findViewById(R.id.popular_magazines_layout);
        collectionsLayout = findViewById(R.id.collections_layout);
        collectionsLayout.setVisibility(View.GONE);
        popularMagazinesLayout.setVisibility(View.GONE);
        keywordsLayout.setVisibility(View.GONE);
        magazinesLayout.setVisibility(View.GONE);
        clearRecentSearchesText = findViewById(R.id.clear_recent_searches);
        searchScrollView = findViewById(R.id.search_Scroll_view);
        scrollToTopButton = findViewById(R.id.btn_to_scroll_top);
        searchLayout = findViewById(R.id.searchlayout);
        scrollToTopButton.setVisibility(View.GONE);

        // storeName is still empty at this point, because fetchStores applies its result only
        // after onCreate returns and then builds a replacement discover adapter.
        magazineAdapter = new MagazineResultsAdapter(magazineHits, this);
        discoverAdapter = new DiscoverAdapter(storeName, discoverHits, this);
        if (!AppUtils.isNetworkAvailable(SearchActivityNew.this)) {
            noMagazinesText.setVisibility(View.VISIBLE);
            noMagazinesText.setText(getResources().getString(R.string.no_internet));
        }
        // Any value other than "1" hides the Magazines/Discover switch, leaving the screen in
        // magazine mode.
        if (discoverAvailable.equals("1")) {
            titleLayouts.setVisibility(View.VISIBLE);
        } else {
            titleLayouts.setVisibility(View.GONE);
        }
        // Focuses the search field and toggles the soft keyboard, forcing it open.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("OS", "Android");
                eventProperties.put("Type", "Search Page");
                eventProperties.put("Action", "Search Page - Search Click");
                eventProperties.put("Page", "Search Page");
                AppUtils.logActionEvent(SearchActivityNew.this, eventProperties);
                searchView.setFocusable(true);
                searchView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
        closeButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The filter dialog opens only in magazine mode; in discover mode the tap does nothing.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchType.equalsIgnoreCase("magazines")) {
                    HashMap<String, Object> eventProperties = new HashMap<>();
                    eventProperties.put("OS", "Android");
                    eventProperties.put("Type", "Search Page");
                    eventProperties.put("Action", "Search Page - Filter Icon Click");
                    eventProperties.put("Page", "Search Page");
                    AppUtils.logActionEvent(SearchActivityNew.this, eventProperties);
                    openFilterDialog();
                }
            }
        });
        // Logged once when the views are bound, with the same properties as the Discover tab
        // click.
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("OS", "Android");
        eventProperties.put("Type", "Search Page");
        eventProperties.put("Action", "Search Page - Discover");
        eventProperties.put("Page", "Search Page");
        AppUtils.logActionEvent(SearchActivityNew.this, eventProperties);

        // If the font asset cannot be loaded, the exception is printed and the buttons keep their
        // default typeface.
        try {
            Typeface myTypeface = Typeface.createFromAsset(getAssets(), "Hind-Medium.ttf");
            showMagazinesButton.setTypeface(myTypeface);
            showDiscoverButton.setTypeface(myTypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }

        showMagazinesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("OS", "Android");
                eventProperties.put("Type", "Search Page");
                eventProperties.put("Action", "Search Page - Magazines");
                eventProperties.put("Page", "Search Page");
                AppUtils.logActionEvent(SearchActivityNew.this, eventProperties);
                switchToMagazines();
            }
        });

        showDiscoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("OS", "Android");
                eventProperties.put("Type", "Search Page");
                eventProperties.put("Action", "Search Page - Discover");
                eventProperties.put("Page", "Search Page");
                AppUtils.logActionEvent(SearchActivityNew.this, eventProperties);
                switchToDiscover();
            }
        });
        // searchView is assigned here; the listeners wired above read it only when clicked, after
        // this has run.
        setupSearchView();
        coordinatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        clearRecentSearchesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("OS", "Android");
                eventProperties.put("Type", "Search Page");
                eventProperties.put("Action", "Search Page - Recent Searches - Clear All");
                eventProperties.put("Page", "Search Page");
                AppUtils.logActionEvent(SearchActivityNew.this, eventProperties);
                clearRecentSearches();
            }
        });

        // Any touch on the keyword panel hides the keyboard when a view has focus; returning false
        // lets the scroll view handle the touch.
        searchScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                return false;
            }
        });

        clearAllFiltersText.setVisibility(View.GONE);
        // Clears both filters and the filter tags, reruns the search if there is query text, and
        // resets the icon and all filter chips; onFilterSelectionCleared repeats these steps for
        // the dialog's clear action.
        clearAllFiltersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedLanguageCode = "";
                goldFilter = "0";
                selectedFilterTags.clear();
                refreshSearch();
                filterButton.setBackgroundResource(R.drawable.filter_search);
                clearAllFiltersText.setVisibility(View.GONE);
                languageFilterLayout.setVisibility(View.GONE);
                magazineFilterLayout.setVisibility(View.GONE);
                filterMainLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The dialog is seeded with the current language code and gold flag, and reports back through
     * onFilterSelectionCompleted or onFilterSelectionCleared.
     */
    private void openFilterDialog() {
        SearchFiltersDialog dialog = SearchFiltersDialog.newInstance(selectedLanguageCode, goldFilter);
        dialog.show(getSupportFragmentManager(), "filter");
    }

    /**
     * Logs a search through NewsTracker with store, user, country, Unix time in seconds and the
     * date split into day, month and year. Calendar.MONTH counts from 0, so it returns 2 for the
     * third month and that is logged as "3". Queries of 250 characters or more are not logged.
     * onQueryTextChange passes source "3" and a popular-magazine click passes "2".
     */
    private void trackSearchEvent(String query, String source, String filter) {
        if (query.length() < 250) {
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);
            searchTracker.logSearch(query, source, filter, storeId, userId, countryCode,
                    "Android", (System.currentTimeMillis() / 1000) + "", day + "", month + "", year + "", "0");
        }
    }

    /**
     * Adds a listener that shows the scroll-to-top button once the first visible position is 10 or
     * more, and asks for the next page when the last row is on screen. Example: 50 rows, first
     * visible index 44 and 6 rows visible gives 44 + 6 = 50, so a load starts. If the latest
     * response was page 0 of 3, page 1 is requested; after page 2 the check 3 > 3 fails and
     * loading stops.
     */
    private void addResultsScrollListener() {
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();
                if (pastVisiblesItems >= 10) {
                    scrollToTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollToTopButton.setVisibility(View.GONE);


                }
                if (visibleItemCount + pastVisiblesItems == totalItemCount) {
                    // magazinePageCount holds the page index from the latest response, and
                    // discoverPageCount holds the page total. Both modes write to them, so they
                    // reflect whichever search response landed last.
                    currentPage = magazinePageCount;
                    currentPage += 1;
                    if (discoverPageCount > currentPage) {
                        // The pending list is cleared right after the request is enqueued; the
                        // response arrives later on the main thread, finds the list empty and is
                        // staged. The branch tests searchType, so any value other than "discover"
                        // loads a magazine page.
                        if (searchType.equalsIgnoreCase("discover")) {
                            fetchDiscoverPage(currentPage, searchView.getQuery().toString());
                            pendingDiscoverHits.clear();
                        } else {
                            fetchMagazinePage(currentPage, searchView.getQuery().toString());
                            pendingMagazineHits.clear();
                        }
                    }
                }
            }
        };
        resultsRecyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Reruns page 0 in the current mode with the current filters. With no query text it does
     * nothing, so a filter change made on the empty panel first applies to the next typed query.
     */
    private void refreshSearch() {
        if (searchView.getQuery().toString() != null && !searchView.getQuery().toString().equals("")) {
            resetSearchResults();
            if (searchType.equalsIgnoreCase("discover")) {
                fetchDiscoverPage(0, searchView.getQuery().toString());
            } else {
                fetchMagazinePage(0, searchView.getQuery().toString());
            }
        }
    }

    /**
     * Copies both pending lists into the displayed lists and notifies both adapters before hiding
     * the overlay. The other mode's pending list is normally empty, because resetSearchResults
     * empties both whenever the mode or the query changes.
     */
    private void appendResults() {
        magazineHits.addAll(pendingMagazineHits);
        magazineAdapter.notifyDataSetChanged();
        discoverHits.addAll(pendingDiscoverHits);
        discoverAdapter.notifyDataSetChanged();
        hideLoading();
    }

    /**
     * Writes an empty JSON array back to preferences rather than removing the key, so
     * loadRecentSearches later parses it into an empty list and hides the section. The stored list
     * is read first only to be emptied.
     */
    private void clearRecentSearches() {
        Gson gson = new Gson();
        List<SearchedHistory> searchList = new ArrayList<>();
        String json = preferences.getSearchHistory();
        if (json != null && !json.equalsIgnoreCase("")) {
            Type type1 = new TypeToken<List<SearchedHistory>>() {
            }.getType();
            searchList = gson.fromJson(json, type1);
        }

        if (searchList != null && searchList.size() > 0) {
            searchList.clear();
        }
        json = gson.toJson(searchList);
        preferences.setSearchHistory(json);
        recentSearchesLayout.setVisibility(View.GONE);
    }

    /**
     * Appends the opened item to the stored history, then rebuilds the list keeping only the first
     * entry for each name, compared by name or by equals. An item already in history therefore
     * keeps its old place and the new copy is dropped. With eight stored entries and a new name,
     * the list grows to nine and index 0, the oldest, is removed.
     */
    private void saveRecentSearch(String id, String name) {
        Gson gson = new Gson();
        List<SearchedHistory> searchList = new ArrayList<>();
        SearchedHistory history = new SearchedHistory();
        history.setMagId(id);
        history.setMagName(name);

        String json = preferences.getSearchHistory();

        if (json != null && !json.equalsIgnoreCase("")) {
            Type type1 = new TypeToken<List<SearchedHistory>>() {
            }.getType();
            searchList = gson.fromJson(json, type1);
        }

        searchList.add(history);

        List<SearchedHistory> searchList1 = new ArrayList<>();
        for (SearchedHistory search : searchList) {
            boolean codeExists = false;
            for (SearchedHistory cont : searchList1) {
                if (cont.getMagName().equals(search.getMagName()) ||
                        cont.equals(search)) {
                    codeExists = true;
                    break;
                }
            }
            if (!codeExists)
                searchList1.add(search);
        }

        // The cap runs after duplicates are removed, so a repeated name does not push out the
        // oldest entry.
        if (searchList1.size() > 8) {
            searchList1.remove(0);
        }

        json = gson.toJson(searchList1);
        preferences.setSearchHistory(json);
    }

    /**
     * Sends a No Result search event with the mode label and the query text shown at the time the
     * response arrives.
     */
    private void logNoResults(String type) {
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("OS", "Android");
        eventProperties.put("Event", "No Result");
        eventProperties.put("Type", type);
        eventProperties.put("Keyword", searchView.getQuery().toString());
        AppUtils.logSearchEvent(this, eventProperties);
    }

    /**
     * Binds the SearchView, ties it to this activity's searchable configuration, keeps it expanded
     * and routes text changes to onQueryTextChange. The inner EditText is found by the AppCompat
     * search_src_text ID and restyled with a font, cursor, hint, colours, 14sp text and zero
     * padding.
     */
    private void setupSearchView() {
        searchView = (SearchView) findViewById(R.id.magazine_searchView);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to the full-screen text editor
        // in landscape.
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        EditText search_edit_text = (EditText) searchView.findViewById(R.id.search_src_text);
        search_edit_text.setTypeface(Typeface.createFromAsset(getAssets(), "Hind-Light.ttf"));

        ImageView icon = searchView.findViewById(R.id.search_close_btn);
        icon.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);

        // If the field cannot be found or set, the exception is printed and the default cursor
        // stays.
        try {
            // Swap in the grey cursor drawable through reflection
            Field cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorField.setAccessible(true);
            cursorField.set(search_edit_text, R.drawable.grey_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The hint without newspapers is used only when magazines are enabled and newspapers are
        // not; every other combination gets the general hint.
        if (AppUtils.isNewspaperEnabled(SearchActivityNew.this) && AppUtils.isMagazineEnabled(SearchActivityNew.this)) {
            search_edit_text.setHint(getResources().getString(R.string.search_hint_all));
        } else {
            if (AppUtils.isNewspaperEnabled(SearchActivityNew.this)) {
                search_edit_text.setHint(getString(R.string.search_hint_all));
            } else if (AppUtils.isMagazineEnabled(SearchActivityNew.this)) {
                search_edit_text.setHint(getString(R.string.search_hint_without_newspaper));
            } else {
                search_edit_text.setHint(getString(R.string.search_hint_all));
            }
        }
        search_edit_text.setHintTextColor(getResources().getColor(R.color.colorHalfTransparent));
        search_edit_text.setTextColor(getResources().getColor(R.color.search_text_color));
        search_edit_text.setTextSize(14);
        search_edit_text.setCursorVisible(true);
        search_edit_text.setPadding(0, 0, 0, 0);
    }

    /**
     * Sets searchType to "discover", restyles the two tab buttons, installs the one-column grid
     * and searches page 0 of the current text. The filter row is hidden, matching the filter
     * button, which opens its dialog only in magazine mode.
     */
    private void switchToDiscover() {
        optionsButton.setVisibility(View.GONE);
        noMagazinesText.setVisibility(View.GONE);
        searchType = "discover";
        showMagazinesButton.setTextColor(getResources().getColor(R.color.magazineColor));
        showMagazinesButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
        showDiscoverButton.setTextColor(getResources().getColor(R.color.white));
        showDiscoverButton.setBackground(getResources().getDrawable(R.drawable.discover_button_right_corner));
        setupResultsGrid("discover");
        search("discover");
        filterMainLayout.setVisibility(View.GONE);
    }

    /**
     * Sets searchType to "magazines" before calling search, since fetchMagazinePage stages hits
     * only when searchType equals that exact value. The filter row is shown again when a real
     * language code or the gold filter is active.
     */
    private void switchToMagazines() {
        optionsButton.setVisibility(View.GONE);
        noMagazinesText.setVisibility(View.GONE);
        searchType = "magazines";
        showMagazinesButton.setTextColor(getResources().getColor(R.color.white));
        showMagazinesButton.setBackground(getResources().getDrawable(R.drawable.magazine_button_left_corner));
        showDiscoverButton.setTextColor(getResources().getColor(R.color.magazineColor));
        showDiscoverButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
        setupResultsGrid("magazine");
        search("magazine");
        if (!(selectedLanguageCode.equalsIgnoreCase("All") || selectedLanguageCode.equalsIgnoreCase("")) || goldFilter.equalsIgnoreCase("1")) {
            filterMainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Last step of the popular chain: shows a horizontal category row through CategoryAdapter,
     * whose clicks come back to onCategoryClick, or hides the section when the list is null or
     * empty.
     */
    @Override
    public void onSearchCategories(ArrayList<Category> categories) {
        if (categories != null && categories.size() > 0) {
            LinearLayoutManager layoutManager3 = new LinearLayoutManager(SearchActivityNew.this);
            layoutManager3.setOrientation(RecyclerView.HORIZONTAL);
            popularCategoriesRecyclerView.setLayoutManager(layoutManager3);
            popularCategoriesRecyclerView.setHasFixedSize(true);
            CategoryAdapter adapter3 = new CategoryAdapter(categories, this, this);
            popularCategoriesRecyclerView.setAdapter(adapter3);
            popularCategoriesLayout.setVisibility(View.VISIBLE);
        } else {
            popularCategoriesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a discover hit: it records the hit in recent searches, logs a search click and an
     * action event, then opens the reader. Users flagged as new ("1") are sent to
     * AppUtils.handleNewUser instead. The intent is built in the background together with the
     * database write, and is started only if the activity is not finishing.
     */
    @Override
    public void onHitSelected(final String id, final String name, final String pageId, final String page) {
        saveRecentSearch(id, name);
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("OS", "Android");
        eventProperties.put("Event", "Click");
        eventProperties.put("Type", "Discover");
        eventProperties.put("ItemID", id);
        eventProperties.put("ItemName", name);
        eventProperties.put("Keyword", searchView.getQuery().toString());
        AppUtils.logSearchEvent(this, eventProperties);

        HashMap<String, Object> eventProperties2 = new HashMap<>();
        eventProperties2.put("OS", "Android");
        eventProperties2.put("Type", "Magazine Reader Page");
        eventProperties2.put("Action", "Search Page - Discover - Magazine Click");
        eventProperties2.put("Page", "Search Page");
        AppUtils.logActionEvent(this, eventProperties2);

        if (AppPreferences.getInstance(this).getString("isNewUser").equals("1")) {
            AppUtils.handleNewUser(this);
        } else {
            new AsyncTask<String, Void, Intent>() {
                @Override
                protected Intent doInBackground(String... params) {
                    // Arguments arrive as id, pageId, page, name. pageId (params[1]) is used as
                    // the edition ID, and the database write runs off the UI thread.
                    userSession.recordMagazineOpen(params[0], "", params[1]);
                    Intent i = new Intent(SearchActivityNew.this, PDFActivity.class);
                    i.putExtra("magazineName", name);
                    i.putExtra("magazineId", id);
                    i.putExtra("editionId", "" + params[1]);
                    i.putExtra("page", params[2]);
                    i.putExtra("user_selected", "bookmark");
                    i.putExtra("hasToShowSubscription", true);
                    if (libraryId != null && !libraryId.isEmpty()) {
                        i.putExtra("isLib", true);
                        i.putExtra("libraryId", libraryId);
                    }
                    i.setAction(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses a reader activity already in the task and
                    // closes any activities above it.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    return i;
                }

                @Override
                protected void onPostExecute(Intent intent) {
                    super.onPostExecute(intent);
                    if (!isFinishing() && intent != null) {
                        startActivity(intent);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id, pageId, page, name);
        }
    }

    /**
     * Runs on every text change, including clearing. It first cancels and clears earlier results
     * so only the newest text's response is shown, then logs the query and either restores the
     * empty-query panels or switches to the results panel and requests page 0 in the current mode.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        resetSearchResults();
        // In topic mode the loop stops at the first topic equal to the query and sets "0", while
        // each earlier non-matching topic sets the query. With topics "a", "b" and query "b", the
        // tag becomes "b" and then "0". With an empty topicList the tag keeps its previous value.
        if (searchMode.equalsIgnoreCase("topic")) {
            for (String topic : topicList) {
                if (topic.equalsIgnoreCase(query)) {
                    selectedTag = "0";
                    break;
                } else {
                    selectedTag = query;
                }
            }
        } else {
            selectedTag = "0";
            selectedTag = query;
        }

        trackSearchEvent(query, "3", selectedTag);
        // An empty query brings back the keyword panel. Recent searches are reloaded, which
        // restarts the popular chain, and the filter row reappears if a filter is active.
        if (query.equalsIgnoreCase("")) {
            hideLoading();
            historyReversed = false;
            loadRecentSearches();
            magazinesLayout.setVisibility(View.GONE);
            optionsButton.setVisibility(View.GONE);
            noMagazinesText.setVisibility(View.GONE);
            keywordsLayout.setVisibility(View.VISIBLE);
            scrollToTopButton.setVisibility(View.GONE);
            searchScrollView.setVisibility(View.VISIBLE);

            if (!(selectedLanguageCode.equalsIgnoreCase("All") || selectedLanguageCode.equalsIgnoreCase("")) || goldFilter.equalsIgnoreCase("1")) {
                filterMainLayout.setVisibility(View.VISIBLE);
            }
        } else {
            searchScrollView.setVisibility(View.GONE);
            optionsButton.setVisibility(View.GONE);
            keywordsLayout.setVisibility(View.GONE);
            magazinesLayout.setVisibility(View.VISIBLE);
            scrollToTopButton.setVisibility(View.VISIBLE);
        }
        searchActive = true;
        if (!query.equalsIgnoreCase("")) {
            if (searchType.equalsIgnoreCase("discover")) {
                fetchDiscoverPage(0, searchView.getQuery().toString());
            } else {
                fetchMagazinePage(0, searchView.getQuery().toString());
            }
        }
        discoverAdapter.setQuery(query);
        // A Flurry session is opened and closed around this single query log.
        FlurryAgent.onStartSession(this);
        AnalyticsTracker2 tracker = new AnalyticsTracker2(this);
        tracker.logQuery(query + "");
        FlurryAgent.onEndSession(this);
        return true;
    }

    /**
     * Opens the category detail screen by category name; the adapter's flag is passed on as the
     * position extra.
     */
    @Override
    public void onCategoryClick(String category, int flag) {
        startActivity(new Intent(this, MagazineCategoryDetailActivity.class)
                .putExtra("categoryname", category)
                .putExtra("libAgeRating", libAgeRating)
                .putExtra("libId", libraryId)
                .putExtra("position", flag));
    }

    /**
     * Turns each collection into a string with toString and capitalises the first character when
     * the name has at least two characters, so "travel" becomes "Travel". At most nine are shown
     * in a horizontal row; with twelve collections, indexes 9 to 11 are removed. The tag click
     * handler sends the uncapitalised name from tagLangList1. loadSearchTags runs afterwards
     * whether or not anything arrived.
     */
    @Override
    public void onCollectionsLoaded(ArrayList<CollectionsModel> collections) {
        if (collections != null && collections.size() > 0) {
            List<String> tagLangList = new ArrayList<>();
            List<String> tagLangList1 = new ArrayList<>();
            for (Object tag1 : collections) {
                String tag = tag1.toString();
                tagLangList1.add(tag);
                if (tag.length() >= 2) {
                    tagLangList.add(tag.substring(0, 1).toUpperCase() + tag.substring(1));
                } else {
                    tagLangList.add(tag);
                }

            }

            if (tagLangList.size() > 9) {
                tagLangList.subList(9, tagLangList.size()).clear();
            }
            LinearLayoutManager layoutManager3 = new LinearLayoutManager(SearchActivityNew.this);
            layoutManager3.setOrientation(RecyclerView.HORIZONTAL);
            collectionsRecyclerView.setLayoutManager(layoutManager3);
            collectionsRecyclerView.setHasFixedSize(true);
            CollectionAdapter adapter3 = new CollectionAdapter(tagLangList, SearchActivityNew.this);
            collectionsRecyclerView.setAdapter(adapter3);
            collectionsLayout.setVisibility(View.VISIBLE);

            collectionsTagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, String text) {

                    HashMap<String, Object> eventProperties = new HashMap<>();
                    eventProperties.put("OS", "Android");
                    eventProperties.put("Type", "Category Page");
                    eventProperties.put("Action", "Search Page - Collections - Click");
                    eventProperties.put("Page", "Search Page");
                    AppUtils.logActionEvent(SearchActivityNew.this, eventProperties);
                    Intent intent = new Intent(SearchActivityNew.this, MagazineCategoryDetailActivity.class);
                    intent.putExtra("categoryname", "");
                    intent.putExtra("categoryid", "");
                    intent.putExtra("position", 0);
                    intent.putExtra("flag", 4);
                    intent.putExtra("libId", libraryId);
                    intent.putExtra("libAgeRating", libAgeRating);
                    intent.putExtra("collection", tagLangList1.get(position));
                    startActivityForResult(intent, 104);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }

                @Override
                public void onTagLongClick(int position, String text) {

                }

                @Override
                public void onTagCrossClick(int position) {

                }
            });

        }
        loadSearchTags();
    }

    /**
     * Logs the clicked article's magazine ID and name with the query. Users not flagged as new
     * then go to the stories reader with the whole list and the clicked position, under request
     * code 600.
     */
    @Override
    public void onArticleClick(ArrayList<Articles> articlesList, int position) {
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("OS", "Android");
        eventProperties.put("Event", "Click");
        eventProperties.put("Type", "Articles");
        eventProperties.put("ItemID", articlesList.get(position).getMagid());
        eventProperties.put("ItemName", articlesList.get(position).getMagname());
        eventProperties.put("Keyword", searchView.getQuery().toString());
        AppUtils.logSearchEvent(this, eventProperties);

        HashMap<String, Object> eventProperties2 = new HashMap<>();
        eventProperties2.put("OS", "Android");
        eventProperties2.put("Type", "Stories Reader Page");
        eventProperties2.put("Action", "Search Page - Stories - Stories Click");
        eventProperties2.put("Page", "Search Page");
        AppUtils.logActionEvent(this, eventProperties2);
        if (AppPreferences.getInstance(this).getString("isNewUser").equals("1")) {
            AppUtils.handleNewUser(this);
        } else {
            Intent intent = new Intent(this, MainActivity1.class);
            intent.putExtra("articlemodel", articlesList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 600);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    /**
     * Logs a Close event carrying the text left in the search box, finishes and plays the closing
     * transition; the close button also routes here.
     */
    @Override
    public void onBackPressed() {
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("OS", "Android");
        eventProperties.put("Event", "Close");
        eventProperties.put("Keyword", searchView.getQuery().toString());
        AppUtils.logSearchEvent(this, eventProperties);
        finish();
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
    }

    /**
     * The position is read from the old manager before it is replaced, so the new grid can restore
     * it. Orientation 1 is Configuration.ORIENTATION_PORTRAIT, which gives 4 columns (3 when
     * screenType is "1"); anything else gives 6 (5 when screenType is "1"). Discover mode keeps
     * its single column.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
        int gridColumns = screenType.equalsIgnoreCase("1") ? gridColumnsGoldLandscape : gridColumnsLandscape;
        if (newConfig.orientation == 1) {
            gridColumns = screenType.equalsIgnoreCase("1") ? gridColumnsGoldPortrait : gridColumnsPortrait;
        }

        if (!viewMode.equalsIgnoreCase("discover")) {
            gridLayoutManager = new GridLayoutManager(this, gridColumns);
            resultsRecyclerView.setLayoutManager(gridLayoutManager);
            resultsRecyclerView.setHasFixedSize(true);
            resultsRecyclerView.setAdapter(magazineAdapter);
            gridLayoutManager.scrollToPosition(firstVisiblePosition);
        }
    }

    /**
     * Sets up in a fixed order. Intent extras come first because bindViews reads
     * discoverAvailable, and user details come before the first search because fetchMagazinePage
     * reads userDetails. bindViews runs before anything that touches searchView, and searchModel
     * is created before switchToMagazines, which calls search. The popular panels load only when
     * the network is available, starting with the overlay showing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenType = getResources().getString(R.string.screen_type);
        if (screenType.equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // libId and libAgeRating are read only when discoverAvail is present; otherwise both stay
        // null.
        if (getIntent().hasExtra("discoverAvail")) {
            discoverAvailable = getIntent().getStringExtra("discoverAvail");
            if (getIntent().hasExtra("libId")) {
                libraryId = getIntent().getStringExtra("libId");
            }
            if (getIntent().hasExtra("libAgeRating")) {
                libAgeRating = getIntent().getStringExtra("libAgeRating");
            }
        }
        setContentView(R.layout.activity_search_new2);
        appId = DeviceUtils.getAppId();
        searchTracker = new NewsTracker(this);

        if (getIntent().hasExtra("key")) {
            entryKey = getIntent().getStringExtra("key");
        }

        if (getIntent().hasExtra("activity")) {
            entryActivity = getIntent().getStringExtra("activity");
        }

        loadUserDetails();
        initCleverTapId();
        bindViews();

        if (searchView.getQuery().toString().equalsIgnoreCase("")) {
            keywordsLayout.setVisibility(View.VISIBLE);
        }
        if (AppUtils.isNetworkAvailable(SearchActivityNew.this)) {
            showLoading();
            loadRecentSearches();
        }
        searchModel = new SearchModel();
        switchToMagazines();
    }

    /**
     * Repeats the steps of the clear-all link in bindViews when the dialog reports that its
     * selection was cleared.
     */
    @Override
    public void onFilterSelectionCleared() {
        selectedLanguageCode = "";
        goldFilter = "0";
        selectedFilterTags.clear();
        refreshSearch();
        filterButton.setBackgroundResource(R.drawable.filter_search);
        clearAllFiltersText.setVisibility(View.GONE);
        languageFilterLayout.setVisibility(View.GONE);
        magazineFilterLayout.setVisibility(View.GONE);
        filterMainLayout.setVisibility(View.GONE);
    }

    /**
     * Takes the first selected language's code, storing "All" as empty, along with the gold flag,
     * updates the chips and icon, stores the flag and reruns the search. A choice of "All" with
     * gold "1" leaves selectedLanguageCode empty, shows only the gold chip and keeps the filled
     * icon. With a null or empty list, the language filter is dropped.
     */
    @Override
    public void onFilterSelectionCompleted(List<GetLanguages> languages, String goldFilter) {
        if (languages != null && languages.size() > 0) {
            selectedFilterTags.clear();
            filtersTagLayout.removeAllTags();
            selectedLanguageCode = languages.get(0).getLang_code();

            if (!selectedLanguageCode.equalsIgnoreCase("") && selectedLanguageCode.equalsIgnoreCase("All")) {
                selectedLanguageCode = "";
            }
            filterButton.setBackgroundResource(R.drawable.filter_search_filled);
        } else {
            selectedLanguageCode = "";
            filterButton.setBackgroundResource(R.drawable.filter_search);
        }

        // The gold check runs last, so here it decides the icon whatever the language;
        // updateFilterViews then sets the icon once more from the chip visibilities.
        if (goldFilter.equalsIgnoreCase("1")) {
            filterButton.setBackgroundResource(R.drawable.filter_search_filled);
        } else {
            filterButton.setBackgroundResource(R.drawable.filter_search);
        }

        // This runs before the field is updated, so the parameter carries the new gold value. The
        // field still holds the previous value at this point.
        updateFilterViews(languages, goldFilter);

        this.goldFilter = goldFilter;
        refreshSearch();
    }

    /**
     * The filter dialog's language list reports to its host; the choice itself reaches
     * onFilterSelectionCompleted.
     */
    @Override
    public void onNotifyLanguage(String selectedLanguage) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Only hides the keyboard, since results already follow each text change; returning false lets
     * the SearchView perform its default submit action.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Logs a magazine click and an action event, records the item in recent searches unless
     * recordHistoryOnOpen was cleared, and opens the issue screen. The flag is reset to true on
     * every call, so a false value lasts for one open only. The library extras, including
     * discoverAvail, are added only when libraryId is non-empty.
     */
    @Override
    public void openMagazine(String id, String name, boolean fromRecent) {
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("OS", "Android");
        eventProperties.put("Event", "Click");
        eventProperties.put("Type", "Magazine");
        eventProperties.put("ItemID", id);
        eventProperties.put("ItemName", name);
        eventProperties.put("Keyword", searchView.getQuery().toString());
        AppUtils.logSearchEvent(this, eventProperties);
        HashMap<String, Object> eventProperties2 = new HashMap<>();

        eventProperties2.put("OS", "Android");
        eventProperties2.put("Type", "Magazine Page");
        eventProperties2.put("Action", "Search Page - Magazines - Magazine Click");
        eventProperties2.put("Page", "Search Page");
        AppUtils.logActionEvent(this, eventProperties2);

        if (recordHistoryOnOpen)
            saveRecentSearch(id, name);

        recordHistoryOnOpen = true;
        Intent intent = new Intent(SearchActivityNew.this, IssueActivityNew.class);
        intent.putExtra("magazine_id", id);
        if (libraryId != null && !libraryId.isEmpty()) {
            intent.putExtra("isLib", true);
            intent.putExtra("libraryId", libraryId);
            intent.putExtra("libAgeRating", libAgeRating);
            intent.putExtra("discoverAvail", discoverAvailable);
        }
        startActivity(intent);
    }


    /**
     * Shows one language name per row; a tap opens the category detail screen in language mode
     * (flag 4) with that row's code and display name, under request code 104.
     */
    private class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        private List<GetLanguages> languages;

        private Context context;

        public LanguageAdapter(List<GetLanguages> lang, Context ctx) {
            this.languages = lang;
            this.context = ctx;
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_lang_list, parent, false);
            LanguageViewHolder holder = new LanguageViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, int position) {
            final int pos = position;
            final GetLanguages language = languages.get(pos);
            holder.nameText.setText("" + language.getLang());
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> eventProperties = new HashMap<>();
                    eventProperties.put("OS", "Android");
                    eventProperties.put("Type", "Category Page");
                    eventProperties.put("Action", "Search Page - Languages - Click");
                    eventProperties.put("Page", "Search Page");
                    AppUtils.logActionEvent(SearchActivityNew.this, eventProperties);
                    Intent intent = new Intent(SearchActivityNew.this, MagazineCategoryDetailActivity.class);
                    intent.putExtra("categoryname", "");
                    intent.putExtra("categoryid", "");
                    intent.putExtra("position", 0);
                    intent.putExtra("flag", 4);
                    intent.putExtra("libId", libraryId);
                    intent.putExtra("libAgeRating", libAgeRating);
                    intent.putExtra("language", language.getLang_code());
                    intent.putExtra("language_display_name", language.getLang());
                    startActivityForResult(intent, 104);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }

        public class LanguageViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private LinearLayout itemLayout;

            public LanguageViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.txt_name);
                itemLayout = itemView.findViewById(R.id.layout_main);
            }
        }
    }

    /**
     * Shows cover images of popular magazines, sized by setItemLayoutParams from the screen
     * metrics at construction. A tap opens the magazine without adding it to recent searches, then
     * logs the click to Flurry and to NewsTracker with source "2".
     */
    private class PopularMagazineAdapter extends RecyclerView.Adapter<PopularMagazineAdapter.PopularMagazineViewHolder> {
        private List<MagData> magazines;
        private Context context;
        private DisplayMetrics displayMetrics;
        private ImageLoader imageLoader;
        private FrameLayout.LayoutParams itemLayoutParams;
        private ImageUrlResolver imageUrlResolver;


        public PopularMagazineAdapter(List<MagData> mags, Context ctx) {
            this.magazines = mags;
            this.context = ctx;
            displayMetrics = new DisplayMetrics();
            imageLoader = new ImageLoader(context);
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            setItemLayoutParams(context);
            imageUrlResolver = new ImageUrlResolver(context);
        }

        @Override
        public PopularMagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recent_serches, parent, false);
            PopularMagazineViewHolder holder = new PopularMagazineViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(PopularMagazineViewHolder holder, int position) {
            final int pos = position;
            final MagData mag = magazines.get(pos);
            String imagePath = imageUrlResolver.resolveImagePath(mag.getNew_imgPath());
            imageLoader.displayImage(imagePath, holder.imageView);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> eventProperties = new HashMap<>();

                    eventProperties.put("OS", "Android");
                    eventProperties.put("Type", "Magazine Page");
                    eventProperties.put("Action", "Search Page - Popular Magazines Click");
                    eventProperties.put("Page", "Search Page");
                    AppUtils.logActionEvent(SearchActivityNew.this, eventProperties);
                    // This must be set before openMagazine, which reads it and then resets it.
                    recordHistoryOnOpen = false;
                    openMagazine(mag.getObjectID(), mag.getMagName(), false);
                    FlurryAgent.onStartSession(SearchActivityNew.this);
                    AnalyticsTracker2 tracker = new AnalyticsTracker2(SearchActivityNew.this);
                    tracker.logMagazineClick(mag.getMagName() + "");
                    FlurryAgent.onEndSession(SearchActivityNew.this);
                    trackSearchEvent(mag.getMagName(), "2", selectedTag);

                }
            });

        }


        @Override
        public int getItemCount() {
            return magazines.size();
        }

        /**
         * Portrait on a 1080 x 1920 screen gives 384 x 480 covers for most screen types (1920 / 4
         * = 480, then 480 / 5 * 4 = 384) and 304 x 384 for types "2" and "3" (1920 / 5 = 384, 384
         * / 5 = 76 by integer division, times 4). Landscape on 1920 x 1080 gives 295 x 360 (1920 /
         * 6.5 truncated, 1080 / 3).
         */
        public void setItemLayoutParams(Context context) {
            DisplayMetrics metrics = new DisplayMetrics();
            displayMetrics = metrics;
            if (context != null) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The measured height and width are also passed to AppUtils.setScreenSize.
                AppUtils.setScreenSize(context, displayMetrics.heightPixels, displayMetrics.widthPixels);
                String screenType = context.getResources().getString(R.string.screen_type);

                if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                    if (screenType.equals("2") || screenType.equals("3")) {
                        itemLayoutParams = new FrameLayout.LayoutParams(displayMetrics.heightPixels / 5 / 5 * 4, displayMetrics.heightPixels / 5);
                    } else {
                        itemLayoutParams = new FrameLayout.LayoutParams(displayMetrics.heightPixels / 4 / 5 * 4, displayMetrics.heightPixels / 4);
                    }

                } else {
                    itemLayoutParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 6.5), displayMetrics.heightPixels / 3);
                }
            }
        }

        public class PopularMagazineViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private LinearLayout itemLayout;

            public PopularMagazineViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.img_recent_seraches);
                itemLayout = itemView.findViewById(R.id.layout);

                // Holders are created after the constructor has set the params; these stay null
                // only when the context was null, and then the layout's own size is kept.
                if (itemLayoutParams != null) {
                    imageView.setLayoutParams(itemLayoutParams);
                }
            }
        }
    }

    /**
     * Shows recent searches as cover images looked up by magazine ID. A tap reopens the magazine,
     * and because recordHistoryOnOpen is normally true it is saved again, which leaves its
     * position unchanged since the earlier entry with that name is kept.
     */
    private class RecentSearchAdapter extends RecyclerView.Adapter<RecentSearchAdapter.RecentSearchViewHolder> {
        private List<SearchedHistory> searches;
        private Context context;
        private DisplayMetrics displayMetrics;
        ImageLoader imageLoader;
        private FrameLayout.LayoutParams itemLayoutParams;
        private ImageUrlResolver imageUrlResolver;

        public RecentSearchAdapter(List<SearchedHistory> searche, Context ctx) {
            this.searches = searche;
            this.context = ctx;
            displayMetrics = new DisplayMetrics();
            imageLoader = new ImageLoader(context);
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            setItemLayoutParams(context);
            imageUrlResolver = new ImageUrlResolver(context);
        }

        @Override
        public RecentSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recent_serches, parent, false);
            RecentSearchViewHolder holder = new RecentSearchViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecentSearchViewHolder holder, int position) {
            final int pos = position;
            final SearchedHistory search = searches.get(pos);
            String imagePath = imageUrlResolver.resolveMagazineImage(search.getMagId());
            imageLoader.displayImage(imagePath, holder.imageView);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> eventProperties = new HashMap<>();

                    eventProperties.put("OS", "Android");
                    eventProperties.put("Type", "Magazine Page");
                    eventProperties.put("Action", "Search Page - Recent Searches - Click");
                    eventProperties.put("Page", "Search Page");
                    AppUtils.logActionEvent(SearchActivityNew.this, eventProperties);
                    openMagazine(search.getMagId(), search.getMagName(), true);
                }
            });

        }


        @Override
        public int getItemCount() {
            return searches.size();
        }

        /**
         * Uses the same sizing as PopularMagazineAdapter: a portrait 1080 x 1920 screen of type
         * "2" gets 304 x 384 cells, and any other type gets 384 x 480.
         */
        public void setItemLayoutParams(Context context) {
            DisplayMetrics metrics = new DisplayMetrics();
            displayMetrics = metrics;
            if (context != null) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                AppUtils.setScreenSize(context, displayMetrics.heightPixels, displayMetrics.widthPixels);
                String screenType = context.getResources().getString(R.string.screen_type);

                if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                    if (screenType.equals("2") || screenType.equals("3")) {
                        itemLayoutParams = new FrameLayout.LayoutParams(displayMetrics.heightPixels / 5 / 5 * 4, displayMetrics.heightPixels / 5);
                    } else {
                        itemLayoutParams = new FrameLayout.LayoutParams(displayMetrics.heightPixels / 4 / 5 * 4, displayMetrics.heightPixels / 4);
                    }

                } else {
                    itemLayoutParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 6.5), displayMetrics.heightPixels / 3);
                }
            }
        }

        public class RecentSearchViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private LinearLayout itemLayout;

            public RecentSearchViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.img_recent_seraches);
                itemLayout = itemView.findViewById(R.id.layout);

                if (itemLayoutParams != null) {
                    imageView.setLayoutParams(itemLayoutParams);
                }
            }
        }
    }

    /**
     * Lists collection names. Each tap opens the category detail screen in collection mode (flag
     * 4) with the name as shown in the row, which is the capitalised form built in
     * onCollectionsLoaded.
     */
    private class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder> {
        private List<String> tags;
        private Context context;

        public CollectionAdapter(List<String> tagsList, Context ctx) {
            this.tags = tagsList;
            this.context = ctx;
        }

        @Override
        public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_tag_list, parent, false);
            CollectionViewHolder holder = new CollectionViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(CollectionViewHolder holder, int position) {
            final int pos = position;
            holder.nameText.setText("" + tags.get(pos));

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> eventProperties = new HashMap<>();
                    eventProperties.put("OS", "Android");
                    eventProperties.put("Action", "Search Page - Collections Click");
                    eventProperties.put("Page", "Search Page");
                    AppUtils.logActionEvent(SearchActivityNew.this, eventProperties);
                    Intent intent = new Intent(SearchActivityNew.this, MagazineCategoryDetailActivity.class);
                    intent.putExtra("categoryname", "");
                    intent.putExtra("categoryid", "");
                    intent.putExtra("position", 0);
                    intent.putExtra("flag", 4);
                    intent.putExtra("libId", libraryId);
                    intent.putExtra("libAgeRating", libAgeRating);
                    intent.putExtra("collection", tags.get(pos));
                    startActivityForResult(intent, 104);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }

        public class CollectionViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private LinearLayout itemLayout;

            public CollectionViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.txt_name);
                itemLayout = itemView.findViewById(R.id.layout_main);
            }
        }
    }
}

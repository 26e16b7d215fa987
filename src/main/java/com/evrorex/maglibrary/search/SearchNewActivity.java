/*
 * Runs a search screen for magazines, articles and discover pages, with popular-keyword and
 * popular-magazine tags, category and language filters, and a recent-magazine history kept as JSON
 * in preferences. Typing in the SearchView drives onQueryTextChange, which cancels pending calls,
 * clears results and calls the search method for currentTab. Filter callbacks, the gold switch and
 * the tab buttons also restart the search at page 0. Each search method fills the shared
 * searchModel, enqueues a call and parses the response into a staging list, which appendResults
 * copies into the list an adapter displays. A scroll listener requests the next page from
 * currentPage and totalPages, which the latest response sets.
 */
package com.evrorex.maglibrary.search;

import app.search.adapter.ArticleAdapter;
import app.search.adapter.CategoryAdapter;
import app.search.adapter.DiscoverAdapter;
import app.search.adapter.LanguageAdapter;
import app.search.adapter.MagazineResultsAdapter;
import app.network.ApiServiceFactory;
import analytics.NewsTracker;
import database.DatabaseHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.MainActivity1;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.SearchedHistory;
import com.evrorex.maglibrary.models.Stores;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.pdf.PDFActivity;
import com.evrorex.maglibrary.search.model.Categories;
import com.evrorex.maglibrary.search.model.DiscoverPages;
import com.evrorex.maglibrary.search.model.Language;
import com.evrorex.maglibrary.search.model.MagHit;
import com.evrorex.maglibrary.search.model.MagLog;
import com.evrorex.maglibrary.search.model.MagTrend;
import com.evrorex.maglibrary.search.model.PopularKeywords;
import com.evrorex.maglibrary.search.model.PostMagLog;
import com.evrorex.maglibrary.search.model.SearchModel;
import com.evrorex.maglibrary.search.model.discoverpages.DiscoverResponse;
import com.evrorex.maglibrary.search.model.discoverpages.Hit;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.DeviceUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the callback target for its own adapters. Filter changes come back through
 * onNotifyLanguage and onSelectionChanged, and clicks come back through onArticleClick,
 * openMagazine and onHitSelected. The AbsListView scroll callbacks are left empty because paging
 * runs through a RecyclerView listener instead.
 */
public class SearchNewActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, AbsListView.OnScrollListener, LanguageAdapter.OnLanguageListener, CategoryAdapter.OnCategoryChangeListener, DiscoverAdapter.OnHitClickListener, ArticleAdapter.OnArticleClickListener, MagazineResultsAdapter.MagazineItemListener {

    private CoordinatorLayout coordinatorLayout;
    private RecyclerView resultsRecyclerView, categoriesRecyclerView, languagesRecyclerView;
    private LinearLayout categoryButton, languagesButton, goldButton;
    private TextView noResultsView, categoryLanguageLabel;
    private LinearLayout categoryLayout, languagesLayout;
    private Switch goldSwitch;
    /**
     * screenType comes from a string resource, and "1" selects the compact column counts and locks
     * portrait. storeId and userId fall back to "4" and "0" in loadUserDetails when the stored
     * user has none.
     */
    private String userId = "", screenType, storeId = "";
    private LinearLayout optionsLayout, categoryContainer;
    private Button optionsButton, searchButton;
    private LinearLayout closeButton;
    private Button magazinesButton, articlesButton, discoverButton;
    private LinearLayout keywordsLayout, magazinesLinearLayout, searchedHistoryLayout;
    private TagContainerLayout popularKeywordsTags, popularMagazinesTags, recentSearchesTags, categoryTags, languageTags;
    private FrameLayout loadingOverlay;
    private LinearLayout contentLayout, titleLayouts;
    private TextView clearHistoryView;
    private ScrollView searchScrollView;
    private Button scrollToTopButton;

    /**
     * searchType records the adapter that setupResultGrid last installed: "magazine", "articles",
     * or anything else for discover. onConfigurationChanged rebuilds the grid only while it is
     * "magazine". initialQuery and sourceActivity come from the launching intent's "key" and
     * "activity" extras.
     */
    private String searchType = "", initialQuery, sourceActivity;
    private DatabaseHelper userManager;
    private UserDetails userDetails;
    private NewsTracker eventTracker;
    /**
     * searchOrigin is passed as the spId of every logSearchEvent. onQueryTextChange sets it to "0"
     * when a topic query matches a popular topic and to the query text otherwise. currentTab holds
     * "magazines", "articles" or "discover" and picks which search a query change or a scroll
     * runs.
     */
    private String countryCode = "", countryName = "", clevertapId, currentTab = "", searchOrigin = "0", sessionId, discoverAvail;

    /**
     * Filled once by showPopularKeywords. popularMagazineNames is built in the same order as
     * popularMagazines, so a tag position indexes straight into popularMagazines.
     */
    List<String> popularTopics = new ArrayList<>(), popularMagazineNames = new ArrayList<>(), keywordList = new ArrayList<>();
    List<MagTrend> popularMagazines = new ArrayList<>();
    /**
     * Set to "topic" just before a topic is written into the SearchView, so the resulting
     * onQueryTextChange switches to the articles tab. That method resets it to empty afterwards.
     */
    private String searchSource = "";
    private List<SearchedHistory> recentSearches = new ArrayList<>();
    /**
     * When false, the next openMagazine call skips saveSearchHistory. openMagazine sets it back to
     * true after every call, so a false value lasts for one opening only.
     */
    private boolean saveHistory = true;
    /**
     * The adapters are built once in bindViews over the display lists declared below. Those lists
     * must be cleared and filled in place, because reassigning a field would leave the adapter
     * showing the old list.
     */
    private MagazineResultsAdapter magazinesAdapter;
    private ArticleAdapter articlesAdapter;
    private DiscoverAdapter discoverAdapter;
    private CategoryAdapter categoryAdapter;
    private LanguageAdapter languageAdapter;
    /**
     * Zero-based page of the latest response and its page count (nbPages), shared by all three
     * tabs. The scroll listener asks for currentPage + 1 only while that number is below
     * totalPages.
     */
    private int currentPage, totalPages;

    /**
     * Preference store that holds the recent-magazine history as a JSON array, oldest entry first.
     * It is created in loadUserDetails.
     */
    private AppPreferences historyStore;

    /**
     * Results per request: sent as hitsPerPage for magazines and articles and as the "l" value for
     * discover.
     */
    private final int pageSize = 50;
    /**
     * Page the scroll listener requested last. It is derived from currentPage on each request, and
     * clearResults resets it to 0.
     */
    private int pageIndex = 0;
    private final String appId = "YOUR_APP_ID";
    private final String appKey = "YOUR_API_KEY";
    private String[] searchTypes = {"magz_mag", "magz_article"};
    private String defaultSearchType = searchTypes[0];

    /**
     * magazineHits, articleHits and discoverItems back the adapters. magazineResults,
     * articleResults and discoverHits stage one response page until appendResults copies them
     * over. A response is parsed only while its staging list is empty, so staging lists are
     * emptied before each new page request.
     */
    private List<MagHit> magazineHits = new ArrayList<>();
    private List<Articles> articleHits = new ArrayList<>();
    private List<MagHit> magazineResults = new ArrayList<>();
    private List<Articles> articleResults = new ArrayList<>();
    private List<Hit> discoverHits = new ArrayList<>();
    private List<DiscoverPages> discoverPages = new ArrayList<>();

    /**
     * Backing lists handed to the category and language adapters in bindViews.
     */
    private List<Language> languageList = new ArrayList<>();
    private List<Categories> categoryList = new ArrayList<>();

    private List<Hit> discoverItems = new ArrayList<>();
    private List<Language> languageOptions = new ArrayList<>();
    private List<Categories> categoryOptions = new ArrayList<>();

    /**
     * Becomes true on the first query change and stays true. Until then the scroll listener pages
     * with an empty query; afterwards it pages with the SearchView text.
     */
    private boolean queryChanged = false;

    private String[] tabNames = {"Magazines", "Articles",};
    private SearchView searchView;
    private GridLayoutManager gridLayoutManager;
    /**
     * One request model reused by every magazine and article search. Filter, gold and paging
     * settings therefore persist between requests until they are overwritten or reset in
     * reloadResults.
     */
    private SearchModel searchModel;
    /**
     * Latest call of each kind, kept so clearResults can cancel it. Starting a new search of the
     * same kind replaces the reference.
     */
    private Call<Object> magazinesCall, articlesCall;
    private Call<DiscoverResponse> discoverCall;
    /**
     * These lists mirror the category and language tag containers in order, so a tag position also
     * indexes these lists when a tag is removed.
     */
    private List<String> selectedCategories = new ArrayList<>(), selectedLanguages = new ArrayList<>();
    String lastQuery = "";
    /**
     * Grid column counts, each split by portrait and landscape. The compact pair applies when
     * screenType is "1" and the regular pair otherwise. onConfigurationChanged uses only the
     * regular pair.
     */
    private final int spanCompactPortrait = 3, spanCompactLandscape = 5, spanRegularPortrait = 4, spanRegularLandscape = 6;


    /**
     * Window features are requested before setContentView, as the platform requires. bindViews
     * runs before loadPopularKeywords because the keyword callback writes into the SearchView and
     * tag views it binds. searchModel is created before openTopic because writing a topic into the
     * SearchView immediately starts a search that fills searchModel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenType = getResources().getString(R.string.screen_type);
        if (screenType.equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_search_new);
        // The value read here is the session argument passed to FlurryAgent.onStartSession around
        // every tracking call.
        sessionId = DeviceUtils.getFlurryApiKey();
        eventTracker = new NewsTracker(this);
        initialQuery = getIntent().getStringExtra("key");
        sourceActivity = getIntent().getStringExtra("activity");
        // discoverAvail stays null when the extra is absent. bindViews compares it with
        // "1".equals, so the null case simply hides the tab titles.
        if (getIntent().hasExtra("discoverAvail")) {
            discoverAvail = getIntent().getStringExtra("discoverAvail");
        }
        bindViews();
        loadUserDetails();
        loadCleverTapId();
        loadPopularKeywords();
        searchModel = new SearchModel();
        if (getIntent().hasExtra("selectedTopic")) {
            String key = getIntent().getStringExtra("selectedTopic");
            openTopic(key);
        }
    }

    /**
     * Binds views, builds the adapters and wires every click listener, leaving the magazines tab
     * selected. It ends with setupSearchView and setupTagListeners, so searchView, categoryTags
     * and languageTags stay null until this method has run.
     */
    private void bindViews() {
        coordinatorLayout = findViewById(R.id.search_coordinator_layout);
        resultsRecyclerView = findViewById(R.id.magHitGridRecyclerView);
        categoryButton = findViewById(R.id.btn_category);
        languagesButton = findViewById(R.id.btn_languages);
        goldButton = findViewById(R.id.btn_gold);
        noResultsView = findViewById(R.id.txt_noMags);
        categoryLayout = findViewById(R.id.layout_category);
        languagesLayout = findViewById(R.id.layout_languages);
        categoriesRecyclerView = findViewById(R.id.categoriesRecyclerView);
        languagesRecyclerView = findViewById(R.id.languagesRecyclerView);
        categoryLanguageLabel = findViewById(R.id.txtCatLang);
        goldSwitch = findViewById(R.id.magazine_gold_switch);
        optionsLayout = findViewById(R.id.options_layout);
        categoryContainer = findViewById(R.id.category_layout);
        optionsButton = findViewById(R.id.btn_options);
        optionsButton.setVisibility(View.GONE);
        closeButton = findViewById(R.id.btn_close);
        searchButton = findViewById(R.id.btn_search);
        // Filter panels, the options button and the empty-state text start hidden. The listeners
        // and search callbacks below reveal them.
        categoryLayout.setVisibility(View.GONE);
        languagesLayout.setVisibility(View.GONE);
        noResultsView.setVisibility(View.GONE);
        magazinesButton = findViewById(R.id.btn_show_magazines);
        articlesButton = findViewById(R.id.btn_show_articles);
        discoverButton = findViewById(R.id.btn_show_discover);
        keywordsLayout = findViewById(R.id.keywords_linear_layout);
        magazinesLinearLayout = findViewById(R.id.magazines_linear_layout);
        popularKeywordsTags = findViewById(R.id.popular_keywords_tag_layout);
        popularMagazinesTags = findViewById(R.id.popular_magazines_tag_layout);
        recentSearchesTags = findViewById(R.id.recent_searches_tag_layout);
        searchedHistoryLayout = findViewById(R.id.searched_history_layout);
        searchedHistoryLayout.setVisibility(View.GONE);
        loadingOverlay = findViewById(R.id.search_new_animate_layout);
        contentLayout = findViewById(R.id.search_layout_main);
        keywordsLayout.setVisibility(View.GONE);
        magazinesLinearLayout.setVisibility(View.GONE);

        clearHistoryView = findViewById(R.id.clear_history);
        searchScrollView = findViewById(R.id.search_Scroll_view);
        scrollToTopButton = findViewById(R.id.btn_to_scroll_top);
        scrollToTopButton.setVisibility(View.GONE);
        titleLayouts = findViewById(R.id.title_layouts);

        // Each adapter gets this activity as its listener, so row clicks and filter changes come
        // back through the overridden callbacks of this class.
        magazinesAdapter = new MagazineResultsAdapter(magazineHits, this);
        articlesAdapter = new ArticleAdapter(articleHits, this);
        discoverAdapter = new DiscoverAdapter(countryName, discoverItems, this);
        categoryAdapter = new CategoryAdapter(categoryList, this, this);

        languageAdapter = new LanguageAdapter(languageList, this);

        // Offline, only a message is shown. Later requests still run, and their failures just hide
        // the loading overlay.
        if (!AppUtils.isNetworkAvailable(this)) {
            noResultsView.setVisibility(View.VISIBLE);
            noResultsView.setText("No internet connection!");
        }

        // Initial grid for the magazines tab: 3 or 5 columns on compact screens and 4 or 6
        // otherwise, chosen by the current orientation.
        if (screenType.equalsIgnoreCase("1")) {
            setupResultGrid(spanCompactPortrait, spanCompactLandscape, "magazine");
        } else {
            setupResultGrid(spanRegularPortrait, spanRegularLandscape, "magazine");
        }

        if ("1".equals(this.discoverAvail)) {
            titleLayouts.setVisibility(View.VISIBLE);
        } else {
            titleLayouts.setVisibility(View.GONE);
        }

        // Only one filter panel is visible at a time. Opening categories hides the languages
        // panel, and the languages button below does the reverse.
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(SearchNewActivity.this, R.anim.fab_slide_in_from_right);
                categoryLayout.startAnimation(animation);
                categoryLayout.setVisibility(View.VISIBLE);
                if (languagesLayout.getVisibility() == View.VISIBLE) {
                    languagesLayout.setVisibility(View.GONE);
                }

            }
        });

        languagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(SearchNewActivity.this, R.anim.fab_slide_in_from_right);
                languagesLayout.startAnimation(animation);
                languagesLayout.setVisibility(View.VISIBLE);
                if (categoryLayout.getVisibility() == View.VISIBLE) {
                    categoryLayout.setVisibility(View.GONE);
                }

            }
        });

        goldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Toggles the options row, sliding it in from the left when it is shown. The button itself
        // is hidden here and by every tab switch.
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsLayout.getVisibility() == View.GONE) {
                    Animation animation = AnimationUtils.loadAnimation(SearchNewActivity.this, R.anim.fab_slide_in_from_left);
                    optionsLayout.startAnimation(animation);
                    optionsLayout.setVisibility(View.VISIBLE);

                } else {
                    optionsLayout.setVisibility(View.GONE);
                }
            }
        });

        // Logs the click, then focuses the SearchView and forces the soft keyboard open so typing
        // can start at once.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Type", "Search Page");
                eventMap.put("Action", "Search Page - Search Click");
                eventMap.put("Page", "Search Page");
                AppUtils.logEvent(SearchNewActivity.this, eventMap);

                searchView.setFocusable(true);
                searchView.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The screen opens on the magazines tab, so that tab's click event is logged and its
        // button styled once here, without running a search.
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("OS", "Android");
        eventMap.put("Type", "Search Page");
        eventMap.put("Action", "Search Page - Magazines");
        eventMap.put("Page", "Search Page");
        AppUtils.logEvent(this, eventMap);

        currentTab = "magazines";
        magazinesButton.setTextColor(getResources().getColor(R.color.white));
        magazinesButton.setBackground(getResources().getDrawable(R.drawable.magazine_button_left_corner));
        // A missing font asset only leaves the default typeface. The exception is printed and
        // ignored.
        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), "Hind-Medium.ttf");
            magazinesButton.setTypeface(typeface);
            articlesButton.setTypeface(typeface);
            discoverButton.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restores the magazines layout: filter, language and gold buttons visible, the category
        // container back to weight 1, and the grid at the magazine column counts. reloadResults
        // then drops all filters and runs a page-0 magazine search with the current query.
        magazinesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Type", "Search Page");
                eventMap.put("Action", "Search Page - Magazines");
                eventMap.put("Page", "Search Page");
                AppUtils.logEvent(SearchNewActivity.this, eventMap);

                optionsButton.setVisibility(View.GONE);
                noResultsView.setVisibility(View.GONE);
                currentTab = "magazines";
                magazinesButton.setTextColor(getResources().getColor(R.color.white));
                magazinesButton.setBackground(getResources().getDrawable(R.drawable.magazine_button_left_corner));
                articlesButton.setTextColor(getResources().getColor(R.color.magazineColor));
                articlesButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                discoverButton.setTextColor(getResources().getColor(R.color.magazineColor));
                discoverButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                languagesButton.setVisibility(View.VISIBLE);
                categoryButton.setVisibility(View.VISIBLE);
                goldButton.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) categoryContainer.getLayoutParams();
                params.weight = 1.0f;
                categoryContainer.setLayoutParams(params);


                if (screenType.equalsIgnoreCase("1")) {
                    setupResultGrid(spanCompactPortrait, spanCompactLandscape, "magazine");
                } else {
                    setupResultGrid(spanRegularPortrait, spanRegularLandscape, "magazine");
                }

                reloadResults("magazine");
            }
        });

        // Switches to a single-column article list. Language and gold buttons are hidden, and the
        // category container widens to weight 3 and centres. reloadResults then starts a fresh,
        // unfiltered article search.
        articlesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Type", "Search Page");
                eventMap.put("Action", "Search Page - Articles");
                eventMap.put("Page", "Search Page");
                optionsButton.setVisibility(View.GONE);
                noResultsView.setVisibility(View.GONE);
                currentTab = "articles";

                magazinesButton.setTextColor(getResources().getColor(R.color.magazineColor));
                magazinesButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                articlesButton.setTextColor(getResources().getColor(R.color.white));
                articlesButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));
                discoverButton.setTextColor(getResources().getColor(R.color.magazineColor));
                discoverButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                languagesButton.setVisibility(View.GONE);
                goldButton.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) categoryContainer.getLayoutParams();
                params.weight = 3.0f;
                categoryContainer.setLayoutParams(params);
                categoryContainer.setGravity(Gravity.CENTER);

                setupResultGrid(1, 1, "articles");
                reloadResults("articles");

            }
        });

        // Makes the same layout change as the articles tab but installs the discover adapter.
        // reloadResults routes any type other than magazine or articles to searchDiscover.
        discoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Type", "Search Page");
                eventMap.put("Action", "Search Page - Discover");
                eventMap.put("Page", "Search Page");
                optionsButton.setVisibility(View.GONE);
                noResultsView.setVisibility(View.GONE);
                currentTab = "discover";

                magazinesButton.setTextColor(getResources().getColor(R.color.magazineColor));
                magazinesButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                articlesButton.setTextColor(getResources().getColor(R.color.magazineColor));
                articlesButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                discoverButton.setTextColor(getResources().getColor(R.color.white));
                discoverButton.setBackground(getResources().getDrawable(R.drawable.discover_button_right_corner));
                languagesButton.setVisibility(View.GONE);
                goldButton.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) categoryContainer.getLayoutParams();
                params.weight = 3.0f;
                categoryContainer.setLayoutParams(params);
                categoryContainer.setGravity(Gravity.CENTER);

                setupResultGrid(1, 1, "discover");
                reloadResults("discover");

            }
        });

        // Either state clears the results, stores the flag in searchModel and reruns the magazine
        // search at page 0 with the current query. The flag stays in searchModel for later
        // magazine and article requests until it is toggled again.
        goldSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Integer page = 0;
                if (isChecked) {
                    clearResults();
                    searchModel.setGold(true);
                    if (searchView.getQuery().toString().equalsIgnoreCase("")) {
                        searchMagazines(page, "");
                    } else {
                        searchMagazines(page, searchView.getQuery().toString());
                    }

                } else {
                    clearResults();
                    searchModel.setGold(false);
                    if (searchView.getQuery().toString().equalsIgnoreCase("")) {
                        searchMagazines(page, "");
                    } else {
                        searchMagazines(page, searchView.getQuery().toString());
                    }
                }
            }
        });

        // Both filter lists use vertical linear layouts over the backing lists given to their
        // adapters.
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(this);
        LinearLayoutManager languagesLayoutManager = new LinearLayoutManager(this);
        categoriesRecyclerView.setLayoutManager(categoryLayoutManager);
        languagesRecyclerView.setLayoutManager(languagesLayoutManager);
        categoriesRecyclerView.setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();
        languagesRecyclerView.setAdapter(languageAdapter);
        languageAdapter.notifyDataSetChanged();

        // setupSearchView must run before any code that reads searchView, including the tag
        // listeners and the popular-keyword callback.
        setupSearchView();
        setupTagListeners();

        // Tapping the background closes any open filter panel and hides the keyboard.
        coordinatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSidePanels();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Type", "Search Page");
                eventMap.put("Action", "Search Page - Recent Searches - Clear All");
                eventMap.put("Page", "Search Page");
                AppUtils.logEvent(SearchNewActivity.this, eventMap);
                clearSearchHistory();
            }
        });
    }

    /**
     * Opens the local database and reads the user. Missing or empty values fall back to store "4",
     * user "0" and country code "US", and a user id of "0" is kept as "0". It then starts
     * fetchStores and creates historyStore, which loadRecentSearches needs once the keyword
     * request returns.
     */
    private void loadUserDetails() {
        userManager = new DatabaseHelper(this);
        userManager.open();
        userDetails = userManager.getUserDetails();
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

        historyStore = new AppPreferences(this);
    }

    /**
     * If the lookup throws, clevertapId stays null and is passed on as it is to every request and
     * click record.
     */
    private void loadCleverTapId() {
        try {
            clevertapId = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(this).getCleverTapID();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves countryName from countryCode in the background: the first store whose code matches,
     * ignoring case, supplies the name. Until the request finishes, countryName stays empty, and
     * any search sent meanwhile carries that empty country.
     */
    private void fetchStores() {
        AsyncTask<Void, Void, List<Stores>> asyncTask = new AsyncTask<Void, Void, List<Stores>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<Stores> doInBackground(Void... params) {
                List<Stores> storesList = new ArrayList<Stores>();
                try {
                    Call<List<Stores>> call = ApiServiceFactory.createMagServicesDefaultApi().getStores();
                    storesList = call.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return storesList;
            }

            @Override
            protected void onPostExecute(List<Stores> stores) {
                if (stores != null && stores.size() > 0) {
                    for (Stores store : stores) {
                        if (store.getCountry_code().equalsIgnoreCase(countryCode)) {
                            countryName = store.getStore_name();
                            break;
                        }
                    }
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void sendMagLog(MagLog magLogItem) {
        PostMagLog postMagLog = new PostMagLog(magLogItem);
    }

    /**
     * Fetches trending topics and magazines for the user's store while the loading overlay is
     * shown. The store id and English device and news languages go in a header map. doInBackground
     * returns null for an empty list or an IOException; in that case only the overlay is hidden.
     * Recent searches and the launch query are applied only from showPopularKeywords, so they
     * depend on this request returning entries.
     */
    private void loadPopularKeywords() {
        AsyncTask<Void, Void, List<PopularKeywords>> asyncTask = new AsyncTask<Void, Void, List<PopularKeywords>>() {
            @Override
            protected void onPreExecute() {
                showLoading();
                super.onPreExecute();
            }

            @Override
            protected List<PopularKeywords> doInBackground(Void... params) {
                String sid = storeId;
                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("sid", sid);
                headerMap.put("dev_lang", "en");
                headerMap.put("news_lang", "en");
                Call<List<PopularKeywords>> call = ApiServiceFactory.createDevClCachedApi().getPopularKeywords(headerMap);
                try {
                    List<PopularKeywords> popularKeywordsList = call.execute().body();
                    if (popularKeywordsList != null && popularKeywordsList.size() > 0) {
                        return popularKeywordsList;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<PopularKeywords> popularKeywords) {
                if (popularKeywords != null) {
                    hideLoading();
                    showPopularKeywords(popularKeywords);
                } else {
                    hideLoading();
                }
                super.onPostExecute(popularKeywords);
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills both tag rows from the keyword response, then loads recent searches and applies the
     * launch query. Across the entries, the last one with a non-empty trending list sets
     * popularTopics and the last one with a non-empty magazine list sets popularMagazines.
     */
    private void showPopularKeywords(List<PopularKeywords> popularKeywordsList) {

        // The keyword panel appears only while the query is empty, so a query already typed keeps
        // its results showing.
        if (searchView.getQuery().toString().equalsIgnoreCase("")) {
            keywordsLayout.setVisibility(View.VISIBLE);
        }

        for (PopularKeywords eachKeyword : popularKeywordsList) {
            if (eachKeyword.getTrendingArticles() != null && eachKeyword.getTrendingArticles().size() > 0) {
                popularTopics = eachKeyword.getTrendingArticles();
            }
            if (eachKeyword.getMagTrendList() != null && eachKeyword.getMagTrendList().size() > 0) {
                popularMagazines = eachKeyword.getMagTrendList();
            }
        }
        if (popularTopics != null && popularTopics.size() > 0) {
            popularKeywordsTags.setTags(popularTopics);
        }

        // Names are appended in popularMagazines order. The popular-magazine tag click relies on
        // this to read the mid at the same position.
        if (popularMagazines != null && popularMagazines.size() > 0) {
            for (MagTrend eachMagazine : popularMagazines) {
                popularMagazineNames.add(eachMagazine.getMagname());
            }
        }
        if (popularMagazineNames != null && popularMagazineNames.size() > 0) {
            popularMagazinesTags.setTags(popularMagazineNames);
        }

        // A topic tag runs a topic search. searchSource is set first so that the onQueryTextChange
        // fired by setQuery switches to articles. The event is then logged with search type "1".
        popularKeywordsTags.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {

                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Type", "Search Page");
                eventMap.put("Action", "Search Page - Popular Topics Click");
                eventMap.put("Page", "Search Page");
                AppUtils.logEvent(SearchNewActivity.this, eventMap);

                searchSource = "topic";
                searchView.setQuery(text, false);
                optionsButton.setVisibility(View.GONE);
                keywordsLayout.setVisibility(View.GONE);
                magazinesLinearLayout.setVisibility(View.VISIBLE);

                // Each tracking call is wrapped in its own Flurry start and end session.
                FlurryAgent.onStartSession(SearchNewActivity.this, sessionId);
                AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(SearchNewActivity.this);
                analyticsTracker.trackTopic("" + text);
                FlurryAgent.onEndSession(SearchNewActivity.this);
                logSearchEvent(text, "1", searchOrigin);

            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });

        // Opening a popular magazine skips history saving for that one call and logs search type
        // "2".
        popularMagazinesTags.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {

                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Type", "Magazine Page");
                eventMap.put("Action", "Search Page - Popular Magazines Click");
                eventMap.put("Page", "Search Page");
                AppUtils.logEvent(SearchNewActivity.this, eventMap);

                saveHistory = false;
                openMagazine(popularMagazines.get(position).getMid(), text, false);
                FlurryAgent.onStartSession(SearchNewActivity.this, sessionId);
                AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(SearchNewActivity.this);
                analyticsTracker.trackMagazine("" + text);
                FlurryAgent.onEndSession(SearchNewActivity.this);
                logSearchEvent(text, "2", searchOrigin);
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });

        loadRecentSearches();
        applyInitialQuery();

    }

    /**
     * Sends a search event with the current time in epoch seconds and the day, month and year as
     * strings. Calendar months are zero-based, so March gives MONTH 2 and is sent as "3".
     */
    private void logSearchEvent(String searchString, String ssTyp, String spId) {
        Date calendar = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(calendar);
        int date = cal.get(Calendar.DATE);
        int t_month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        eventTracker.trackSearch(searchString, ssTyp, spId, storeId, userId, countryCode, "Android", System.currentTimeMillis() / 1000 + "", date + "", t_month + "", year + "", "0");
    }

    /**
     * Applies the "key" extra only when the "activity" extra is also non-empty. Marking the source
     * as a topic makes the resulting onQueryTextChange open the articles tab and run an article
     * search.
     */
    private void applyInitialQuery() {
        if (sourceActivity != null && !sourceActivity.equalsIgnoreCase("")) {
            if (initialQuery != null && !initialQuery.equalsIgnoreCase("")) {
                searchSource = "topic";
                keywordsLayout.setVisibility(View.GONE);
                searchView.setQuery(initialQuery, false);
                magazinesLinearLayout.setVisibility(View.VISIBLE);
                optionsButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Runs a topic search for the "selectedTopic" extra, called from onCreate. popularTopics is
     * still empty at that point, so onQueryTextChange skips its topic loop. searchOrigin therefore
     * keeps its initial "0" for both events logged for this search.
     */
    private void openTopic(String topic) {

        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("OS", "Android");
        eventMap.put("Type", "Button");
        eventMap.put("Section", "Popular Topics");
        eventMap.put("Page", "Search");
        AppUtils.logEvent(SearchNewActivity.this, eventMap);

        searchSource = "topic";
        searchView.setQuery(topic, false);
        optionsButton.setVisibility(View.GONE);
        keywordsLayout.setVisibility(View.GONE);
        magazinesLinearLayout.setVisibility(View.VISIBLE);

        FlurryAgent.onStartSession(SearchNewActivity.this, sessionId);
        AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(SearchNewActivity.this);
        analyticsTracker.trackTopic("" + topic);
        FlurryAgent.onEndSession(SearchNewActivity.this);
        logSearchEvent(topic, "1", searchOrigin);
    }

    /**
     * Rebuilds the recent-search tags from the stored JSON. recentSearches is reversed in place,
     * so after this call the field holds display order, newest first, and a tag position indexes
     * it directly. The stored JSON stays oldest first.
     */
    private void loadRecentSearches() {

        List<String> searchHistoryTags = new ArrayList<>();

        Gson gson = new Gson();
        String fetchedHistory = historyStore.getSearchHistory();
        if (fetchedHistory != null && !fetchedHistory.equalsIgnoreCase("")) {
            Type type = new TypeToken<List<SearchedHistory>>() {
            }.getType();
            recentSearches.clear();
            recentSearches = gson.fromJson(fetchedHistory, type);
        }

        if (recentSearches != null && recentSearches.size() > 0) {
            // History is stored oldest first and shown newest first.
            Collections.reverse(recentSearches);
            for (SearchedHistory eachSearchedHistory : recentSearches) {
                searchHistoryTags.add(eachSearchedHistory.getMagName());
            }
            recentSearchesTags.removeAllTags();
            recentSearchesTags.setTags(searchHistoryTags);
        }

        // The history section shows only when at least one name was loaded.
        if (searchHistoryTags.size() > 0) {
            searchedHistoryLayout.setVisibility(View.VISIBLE);
        } else {
            searchedHistoryLayout.setVisibility(View.GONE);
        }

        recentSearchesTags.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Type", "Search Page");
                eventMap.put("Action", "Search Page - Recent Searches - Remove");
                eventMap.put("Page", "Search Page");
                AppUtils.logEvent(SearchNewActivity.this, eventMap);

                // position is a display index into recentSearches. A reversed copy restores stored
                // order before the list is saved, and recentSearches itself stays in display
                // order.
                if (recentSearches != null && recentSearches.size() > 0) {
                    recentSearches.remove(position);
                    Gson gson = new Gson();
                    List<SearchedHistory> storedOrder = new ArrayList<>(recentSearches);
                    Collections.reverse(storedOrder);
                    String json = gson.toJson(storedOrder);
                    historyStore.setSearchHistory(json);
                    if (recentSearches.size() > 0) {
                        // The saved JSON is back in stored order, so the reload reverses it for
                        // display.
                        loadRecentSearches();
                    } else {
                        searchedHistoryLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onTagClick(int position, String text) {
                // saveHistory is set true, so opening a recent entry saves it again.
                // saveSearchHistory keeps the entry's existing place because later duplicates by
                // name are dropped.
                if (recentSearches.get(position) != null) {
                    saveHistory = true;
                }

                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Type", "Magazine Page");
                eventMap.put("Action", "Search Page - Recent Searches - Click");
                eventMap.put("Page", "Search Page");
                AppUtils.logEvent(SearchNewActivity.this, eventMap);

                openMagazine(recentSearches.get(position).getMagId(), recentSearches.get(position).getMagName(), true);
            }
        });
    }

    /**
     * Fires on every text change, including those made by setQuery. It first clears results and
     * cancels pending calls, then logs the query as search type "3". A non-empty text then
     * dispatches a page-0 search for currentTab; an empty text brings back the keyword and history
     * panels instead.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        clearResults();
        // For a topic search, searchOrigin ends as "0" if the query equals a popular topic
        // ignoring case, and as the query otherwise. With popularTopics empty the loop never runs
        // and the previous value stays. For example, topics [Travel, Food] and the query "food"
        // give "0".
        if (searchSource.equalsIgnoreCase("topic")) {
            for (String eachTopic : popularTopics) {
                if (eachTopic.equalsIgnoreCase(query)) {
                    searchOrigin = "0";
                    break;
                } else {
                    searchOrigin = query;
                }
            }
        } else {
            // Any other source uses the query itself as the origin.
            searchOrigin = "0";
            searchOrigin = query;
        }
        logSearchEvent(query, "3", searchOrigin);

        if (searchSource != null && !searchSource.equalsIgnoreCase("")) {
            // A topic switches the display to the articles tab, styles its button and starts an
            // article search. It then clears searchSource and leaves currentTab as "articles" for
            // later changes.
            if (searchSource.equalsIgnoreCase("topic")) {
                magazinesButton.setTextColor(getResources().getColor(R.color.magazineColor));
                magazinesButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                articlesButton.setTextColor(getResources().getColor(R.color.white));
                articlesButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));
                discoverButton.setTextColor(getResources().getColor(R.color.magazineColor));
                discoverButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                setupResultGrid(1, 1, "articles");
                searchArticles(0, searchView.getQuery().toString());
                searchSource = "";
                currentTab = "articles";
            }
        }


        if (query.equalsIgnoreCase("")) {
            hideLoading();
            loadRecentSearches();
            magazinesLinearLayout.setVisibility(View.GONE);
            optionsButton.setVisibility(View.GONE);
            noResultsView.setVisibility(View.GONE);
            keywordsLayout.setVisibility(View.VISIBLE);
            scrollToTopButton.setVisibility(View.GONE);
        } else {
            optionsButton.setVisibility(View.GONE);
            keywordsLayout.setVisibility(View.GONE);
            magazinesLinearLayout.setVisibility(View.VISIBLE);
            scrollToTopButton.setVisibility(View.VISIBLE);
        }

        queryChanged = true;
        hideSidePanels();
        if (!query.equalsIgnoreCase("")) {
            if (currentTab.equalsIgnoreCase("magazines")) {
                searchMagazines(0, searchView.getQuery().toString());
            } else if (currentTab.equalsIgnoreCase("articles")) {
                searchArticles(0, searchView.getQuery().toString());
            } else if (currentTab.equalsIgnoreCase("discover")) {
                searchDiscover(0, searchView.getQuery().toString());
            }
        }
        // The discover adapter receives every query, empty or not.
        discoverAdapter.setQuery(query);
        FlurryAgent.onStartSession(this, sessionId);
        AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(this);
        analyticsTracker.trackQuery("" + query);
        FlurryAgent.onEndSession(this);
        return true;
    }

    /**
     * Configures the SearchView: always expanded, no submit button, no fullscreen keyboard, this
     * activity as the query listener, and the searchable info registered for this component. The
     * inner text field and close icon are reached by their ids to set font, hint, text style, size
     * and close-icon tint.
     */
    private void setupSearchView() {
        searchView = findViewById(R.id.magazine_searchView);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setFocusable(true);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "Hind-Light.ttf");
        searchEditText.setTypeface(myCustomFont);
        ImageView searchCloseIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        searchCloseIcon.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);

        // Swap the cursor drawable through reflection, there is no public setter for it.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchEditText, R.drawable.grey_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchEditText.setHint(getString(R.string.search_hint_new_1));
        searchEditText.setTextAppearance(this, R.style.text_style_grey_black_white);
        searchEditText.setTextSize(14);
        searchEditText.setCursorVisible(true);
        searchEditText.setPadding(0, 0, 0, 0);

    }

    /**
     * Records an article click with the article id, the user id or "0", the country name, the
     * query and the CleverTap id. It then opens the reader with the whole list and the chosen
     * position, expecting a result under request code 600.
     */
    @Override
    public void onArticleClick(ArrayList<Articles> articlesList, int positionSelected) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("OS", "Android");
        eventMap.put("Type", "Articles Reader Page");
        eventMap.put("Action", "Search Page - Articles - Articles Click");
        eventMap.put("Page", "Search Page");
        AppUtils.logEvent(this, eventMap);

        MagLog magLogItem = new MagLog();
        magLogItem.setEvent("click");
        magLogItem.setValue(articlesList.get(positionSelected).getArtid());
        magLogItem.setType("article");
        magLogItem.setMn("");
        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            magLogItem.setAd(userDetails.getUserID());
        } else {
            magLogItem.setAd("0");
        }

        magLogItem.setCt(countryName);
        magLogItem.setPt("android");
        magLogItem.setQ(searchView.getQuery().toString());
        magLogItem.setCtp(clevertapId);
        sendMagLog(magLogItem);

        Intent readerIntent = new Intent(this, MainActivity1.class);
        readerIntent.putExtra("articlemodel", articlesList);
        readerIntent.putExtra("position", positionSelected);
        startActivityForResult(readerIntent, 600);

    }

    /**
     * Only hides the keyboard. Returning false leaves the submit to SearchView's default handling;
     * results already come from onQueryTextChange.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        View focusedView = this.getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * Back first closes an open filter panel, and only with both panels closed does it finish the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (categoryLayout.getVisibility() == View.VISIBLE || languagesLayout.getVisibility() == View.VISIBLE) {
            hideSidePanels();
        } else {
            finish();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Applies a single-language filter. A non-empty code replaces any earlier selection and shows
     * one tag; an empty code sets the filter to a single empty string and clears the tags. Results
     * are then cleared and a page-0 search runs again, with any tab other than magazines getting
     * an article search. The panel closes at the end.
     */
    @Override
    public void onNotifyLanguage(String langToRemove) {
        Integer page = 0;
        if (!langToRemove.equalsIgnoreCase("")) {
            searchModel.setLang(new String[]{langToRemove});
            selectedLanguages.clear();
            languageTags.removeAllTags();
            selectedLanguages.add(langToRemove);
            languageTags.setTags(selectedLanguages);
        } else {
            searchModel.setLang(new String[]{""});
            selectedLanguages.clear();
            languageTags.removeAllTags();
        }
        clearResults();
        if (currentTab.equalsIgnoreCase("magazines")) {
            if (searchView.getQuery().toString().equalsIgnoreCase("")) {
                searchMagazines(page, "");
            } else {
                searchMagazines(page, searchView.getQuery().toString());
            }
        } else {
            if (searchView.getQuery().toString().equalsIgnoreCase("")) {
                searchArticles(page, "");
            } else {
                searchArticles(page, searchView.getQuery().toString());
            }
        }
        languagesLayout.setVisibility(View.GONE);
    }

    /**
     * Replaces the category filter with the given list, in order, rebuilding the tags and
     * selectedCategories. For ["Business", "Travel"], the model gets a two-element array and two
     * tags show. The search for currentTab then reruns from page 0 and the panel closes.
     */
    @Override
    public void onSelectionChanged(List<String> fromLanguage) {
        Integer page = 0;
        selectedCategories.clear();
        categoryTags.removeAllTags();
        String[] catArray = new String[fromLanguage.size()];
        if (fromLanguage.size() > 0) {
            int i = 0;
            for (String text : fromLanguage) {
                catArray[i] = text;
                i++;
                selectedCategories.add(text);
                // setTags runs on every pass, so after the last pass the container shows the full
                // list.
                categoryTags.setTags(selectedCategories);
            }
        } else {
            searchModel.setCat(new String[]{""});
        }
        searchModel.setCat(catArray);
        clearResults();
        if (currentTab.equalsIgnoreCase("magazines")) {
            if (searchView.getQuery().toString().equalsIgnoreCase("")) {
                searchMagazines(page, "");
            } else {
                searchMagazines(page, searchView.getQuery().toString());
            }
        } else if (currentTab.equalsIgnoreCase("discover")) {
            searchDiscover(page, searchView.getQuery().toString());
        } else {
            if (searchView.getQuery().toString().equalsIgnoreCase("")) {
                searchArticles(page, "");
            } else {
                searchArticles(page, searchView.getQuery().toString());
            }
        }
        categoryLayout.setVisibility(View.GONE);
    }

    /**
     * Installs the only scroll listener on the results list, removing earlier ones so repeated
     * setupResultGrid calls don't stack listeners. It reads gridLayoutManager from the field on
     * each event, so it follows the manager replaced by setupResultGrid or onConfigurationChanged.
     */
    private void setupScrollPaging() {

        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                // The scroll-to-top button appears once the tenth item or a later one is the first
                // visible.
                if (firstVisibleItemPosition >= 10) {
                    scrollToTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollToTopButton.setVisibility(View.GONE);
                }

                // Load the next page once the end of the list is reached.
                if ((visibleItemCount + firstVisibleItemPosition) == totalItemCount) {
                    // The end is reached when first visible plus visible count equals the item
                    // count; with 50 items, 6 visible and the first at 44, 44 + 6 = 50. Each tab
                    // then asks for currentPage + 1 only while it is below totalPages. With
                    // nbPages 3, pages 1 and 2 load after page 0, and page 3 is never requested.
                    if (currentTab.equalsIgnoreCase("magazines")) {
                        pageIndex = currentPage;
                        pageIndex++;
                        if (totalPages > pageIndex) {
                            if (queryChanged) {
                                searchMagazines(pageIndex, searchView.getQuery().toString());
                                // The staging list is emptied after the call is enqueued. Retrofit
                                // delivers the response later on the main thread, by which time
                                // the list is empty and the parser accepts the page.
                                magazineResults.clear();
                            } else {
                                searchMagazines(pageIndex, "");
                                magazineResults.clear();
                            }
                        }
                    } else if (currentTab.equalsIgnoreCase("articles")) {
                        pageIndex = currentPage;
                        pageIndex++;
                        if (totalPages > pageIndex) {
                            if (queryChanged) {
                                searchArticles(pageIndex, searchView.getQuery().toString());
                                articleResults.clear();
                            } else {
                                searchArticles(pageIndex, "");
                                articleResults.clear();
                            }
                        }
                    } else if (currentTab.equalsIgnoreCase("discover")) {
                        pageIndex = currentPage;
                        pageIndex++;
                        if (totalPages > pageIndex) {
                            if (queryChanged) {
                                searchDiscover(pageIndex, searchView.getQuery().toString());
                                discoverHits.clear();
                            } else {
                                searchDiscover(pageIndex, "");
                                discoverHits.clear();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
        resultsRecyclerView.clearOnScrollListeners();
        resultsRecyclerView.addOnScrollListener(onScrollListener);
    }

    /**
     * Copies all three staging lists into the adapter lists and refreshes every adapter, whichever
     * search finished. Staging lists are not emptied here, so further responses are not parsed
     * until clearResults or the scroll listener empties them.
     */
    private void appendResults() {
        magazineHits.addAll(magazineResults);
        magazinesAdapter.notifyDataSetChanged();
        articleHits.addAll(articleResults);
        articlesAdapter.notifyDataSetChanged();
        discoverItems.addAll(discoverHits);
        discoverAdapter.notifyDataSetChanged();
    }


    /**
     * Binds the selected-filter tag rows, using smaller text on compact screens, and handles
     * removal through their cross icons.
     */
    private void setupTagListeners() {
        categoryTags = findViewById(R.id.category_tags);
        languageTags = findViewById(R.id.languages_tags);
        categoryTags.setVisibility(View.VISIBLE);
        languageTags.setVisibility(View.VISIBLE);

        if (screenType.equalsIgnoreCase("1")) {
            categoryTags.setTagTextSize(getResources().getDimension(R.dimen.dp10));
            languageTags.setTagTextSize(getResources().getDimension(R.dimen.dp10));
        }

        categoryTags.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {
                // The tag position also indexes selectedCategories, because the tags were set from
                // that list. The adapter is told which category to deselect.
                categoryTags.removeTag(position);
                categoryAdapter.deselectCategory(selectedCategories.get(position));
            }

            @Override
            public void onTagClick(int position, String text) {

            }
        });

        languageTags.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {
                // Removing the language tag deselects the language in the adapter, then clears the
                // language filter through onNotifyLanguage with an empty code, which reruns the
                // search.
                languageTags.removeTag(position);
                languageAdapter.deselectLanguage(selectedLanguages.get(position));
                onNotifyLanguage("");
            }

            @Override
            public void onTagClick(int position, String text) {

            }
        });
    }

    /**
     * Closes whichever filter panels are open. Background taps, list touches, back presses and
     * filter resets all use it.
     */
    private void hideSidePanels() {
        if (categoryLayout.getVisibility() == View.VISIBLE) {
            categoryLayout.setVisibility(View.GONE);
        }
        if (languagesLayout.getVisibility() == View.VISIBLE) {
            languagesLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Fills searchModel with page size, country, platform, age rating, page, query, the user id
     * ("0" without a user) and the CleverTap id, then enqueues the article search. Categories,
     * languages and gold stay as the filters left them. The loading overlay shows until the
     * response or failure path hides it.
     */
    private void searchArticles(Integer pageNumber, String query) {
        showLoading();
        searchModel.setHitsPerPage(pageSize);
        searchModel.setCountry(countryName);
        searchModel.setPt("android");
        searchModel.setAge_rating(userDetails.getAgeRating());
        searchModel.setPage(pageNumber);
        searchModel.setQuery(query);

        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            searchModel.setAd(userDetails.getUserID());
        } else {
            searchModel.setAd("0");
        }

        searchModel.setCtp(clevertapId);
        Gson gson = new Gson();

        String jsonString = gson.toJson(searchModel);

        articlesCall = ApiServiceFactory.createSearchApi().getAllArticles(searchModel);

        articlesCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // The untyped body is serialised back to JSON text with Gson so that org.json can
                // walk it.
                String jsonString = new Gson().toJson(response.body());
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // A response is parsed only while articleResults is empty; otherwise only the
                    // overlay is hidden.
                    if (articleResults.size() == 0) {
                        JSONObject allValues = null;
                        JSONArray all_array;
                        try {
                            allValues = new JSONObject(jsonObject.toString());
                            all_array = allValues.getJSONArray("hits");
                            // No hits shows the empty-state text, and the paging values are still
                            // read from the response.
                            if (all_array.length() == 0) {
                                noResultsView.setVisibility(View.VISIBLE);
                                hideLoading();
                            } else {
                                noResultsView.setVisibility(View.GONE);
                            }
                            totalPages = Integer.valueOf(allValues.getString("nbPages"));
                            currentPage = Integer.valueOf(allValues.getString("page"));
                            articleResults.clear();

                            for (int i = 0; i < all_array.length(); i++) {
                                JSONObject magObj = null;
                                try {
                                    magObj = all_array.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Each hit maps onto an Articles object. A hit missing any
                                // required field is printed and left out, while a missing agerate
                                // or magcat falls back to age rating "2" and the cat value.
                                Articles article = new Articles();
                                try {
                                    article.setMagid(magObj.getString("magid"));
                                    article.setIssueid(magObj.getString("issueid"));
                                    article.setIssuename(magObj.getString("issuename"));
                                    article.setArtid(magObj.getString("objectID"));
                                    article.setTitle(magObj.getString("title"));
                                    article.setPgno(magObj.getString("pageno"));
                                    article.setShort_desc(magObj.getString("shortdesc"));
                                    article.setThumb(magObj.getString("image"));
                                    article.setFormat(magObj.getString("cat"));
                                    article.setDate(magObj.getString("date"));
                                    article.setMagname(magObj.getString("magname"));
                                    article.setLanguage(magObj.getString("lang"));
                                    article.setTime_read(magObj.getString("time_read"));
                                    try {
                                        article.setAgerate(magObj.getString("agerate"));
                                        article.setMagcat(magObj.getString("magcat"));
                                    } catch (Exception e) {
                                        article.setAgerate("2");
                                        article.setMagcat(magObj.getString("cat"));
                                        e.printStackTrace();
                                    }
                                    article.setTime_read(magObj.getString("time_read"));
                                    article.setTotalPages(magObj.getString("total_pages"));

                                    // The article URL is a relative path: for magid 12, issueid 34
                                    // and objectID 56 it becomes /articles/12/34/56/56.json.
                                    article.setUrl("/articles/" + magObj.getString("magid") + "/" + magObj.getString("issueid") + "/" + magObj.getString("objectID") + "/" + magObj.getString("objectID") + ".json");
                                    articleResults.add(article);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            if (articleResults != null && articleResults.size() > 0) {
                                appendResults();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hideLoading();
                    } else {
                        hideLoading();
                    }
                    hideLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                hideLoading();
            }

        });

    }

    /**
     * Uses the same request set-up as searchArticles but sends it to the magazine endpoint. Each
     * hit maps to a MagHit with name, image path, object id and gold flag, and a hit missing any
     * of these is left out.
     */
    private void searchMagazines(Integer pageNumber, String query) {
        showLoading();
        searchModel.setHitsPerPage(pageSize);
        searchModel.setPt("android");
        searchModel.setPage(pageNumber);
        searchModel.setQuery(query);
        searchModel.setAge_rating(userDetails.getAgeRating());
        searchModel.setCountry(countryName);
        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            searchModel.setAd(userDetails.getUserID());
        } else {
            searchModel.setAd("0");
        }

        searchModel.setCtp(clevertapId);
        Gson gson = new Gson();
        String jsonString = gson.toJson(searchModel);


        magazinesCall = ApiServiceFactory.createSearchApi().getAllMagazines(searchModel);

        magazinesCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                String jsonString = new Gson().toJson(response.body());
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (magazineResults.size() == 0) {
                        JSONObject allValues = null;
                        JSONArray all_array;
                        try {
                            allValues = new JSONObject(jsonObject.toString());
                            all_array = allValues.getJSONArray("hits");
                            if (all_array.length() == 0) {
                                noResultsView.setVisibility(View.VISIBLE);
                                hideLoading();
                            } else {
                                noResultsView.setVisibility(View.GONE);
                            }
                            totalPages = Integer.valueOf(allValues.getString("nbPages"));
                            currentPage = Integer.valueOf(allValues.getString("page"));
                            magazineResults.clear();
                            // articleResults is emptied as well, because appendResults copies
                            // every staging list and would otherwise add the last article page
                            // again.
                            articleResults.clear();

                            for (int i = 0; i < all_array.length(); i++) {
                                JSONObject magObj = null;
                                try {
                                    magObj = all_array.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                MagHit magItem = new MagHit();
                                try {
                                    magItem.setMagName(magObj.getString("magName"));
                                    magItem.setImgPath(magObj.getString("imgPath"));
                                    magItem.setObjectID(magObj.getString("objectID"));
                                    magItem.setIsGold(magObj.getInt("isGold"));
                                    magazineResults.add(magItem);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (magazineResults != null && magazineResults.size() > 0) {
                                appendResults();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hideLoading();
                    } else {
                        hideLoading();
                    }
                    hideLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                hideLoading();
            }


        });
    }

    /**
     * Requests discover pages with the query, zero-based page, page size, age rating, country,
     * CleverTap id and store id passed as string pairs. searchModel is not read here, so the
     * category, language and gold settings do not go into this request.
     */
    private void searchDiscover(int page, String query) {
        showLoading();
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("q", query);
        headerMap.put("p", String.valueOf(page));
        headerMap.put("l", String.valueOf(pageSize));
        headerMap.put("age_rating", userDetails.getAgeRating());
        headerMap.put("country", countryName);
        headerMap.put("ctp", clevertapId);
        headerMap.put("Con", storeId);

        discoverCall = ApiServiceFactory.createMagSearchApi().getDiscoverPages(headerMap);
        discoverCall.enqueue(new Callback<DiscoverResponse>() {
            @Override
            public void onResponse(Call<DiscoverResponse> call, Response<DiscoverResponse> response) {
                // A null body hides the overlay without touching results, and a total of zero
                // shows the empty-state text. Otherwise the hits and paging values are taken only
                // while discoverHits is empty, and appendResults runs.
                if (response.body() != null) {
                    if (response.body().getTotal() == 0) {
                        noResultsView.setVisibility(View.VISIBLE);
                    } else {
                        noResultsView.setVisibility(View.GONE);
                        if (discoverHits.size() == 0) {
                            discoverHits = response.body().getHits();
                            totalPages = response.body().getNbPages();
                            currentPage = response.body().getPage();
                        }
                        appendResults();
                    }
                    hideLoading();
                    for (Hit each : discoverHits) {
                    }
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onFailure(Call<DiscoverResponse> call, Throwable t) {
                hideLoading();
            }
        });
    }

    /**
     * Skipped once the activity is finishing, since responses can arrive after finish(). The
     * overlay's visibility is set to VISIBLE only when its fade-in ends.
     */
    private void showLoading() {
        if (!isFinishing()) {
            // Dim the content and fade the loading overlay in.
            contentLayout.animate()
                    .alpha(0.3f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);


            loadingOverlay.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loadingOverlay.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * Runs on every response and failure path, sometimes more than once for one response; each
     * call starts the same fade again. The fade-out uses the long animation time, and the overlay
     * is set to GONE when it ends.
     */
    private void hideLoading() {
        if (!isFinishing()) {
            // Restore the content and fade the loading overlay out, hiding it once done.
            contentLayout.animate()
                    .alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);

            loadingOverlay.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loadingOverlay.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Resets both filters to null, clears tags and adapter selections, hides the panels and the
     * options row, then runs a page-0 search of the given type with the current query. Tab
     * switches use it so that each new tab starts unfiltered.
     */
    private void reloadResults(String type) {
        clearResults();
        selectedCategories.clear();
        selectedLanguages.clear();
        searchModel.setCat(null);
        searchModel.setLang(null);
        categoryTags.removeAllTags();
        languageTags.removeAllTags();
        categoryAdapter.clearSelections();
        languageAdapter.clearSelections();
        categoryAdapter.notifyDataSetChanged();
        languageAdapter.notifyDataSetChanged();
        hideSidePanels();
        optionsLayout.setVisibility(View.GONE);
        Integer page = 0;
        if (type.equalsIgnoreCase("magazine")) {
            if (searchView.getQuery().toString().equalsIgnoreCase("")) {
                searchMagazines(page, "");
            } else {
                searchMagazines(page, searchView.getQuery().toString());
            }
        } else if (type.equalsIgnoreCase("articles")) {
            if (searchView.getQuery().toString().equalsIgnoreCase("")) {
                searchArticles(page, "");
            } else {
                searchArticles(page, searchView.getQuery().toString());
            }
        } else if (searchView.getQuery().toString().equalsIgnoreCase("")) {
            searchDiscover(0, "");
        } else {
            searchDiscover(0, searchView.getQuery().toString());
        }
    }

    /**
     * Cancels the latest call of each kind, resets pageIndex and empties the display and staging
     * lists before refreshing the adapters. A cancelled enqueued call reports through onFailure,
     * which only hides the overlay, so its results don't reach the cleared lists.
     */
    private void clearResults() {
        if (magazinesCall != null) {
            magazinesCall.cancel();
        }
        if (articlesCall != null) {
            articlesCall.cancel();
        }
        if (discoverCall != null) {
            discoverCall.cancel();
        }
        pageIndex = 0;
        magazineHits.clear();
        articleHits.clear();
        discoverItems.clear();
        magazineResults.clear();
        articleResults.clear();
        discoverHits.clear();

        magazinesAdapter.notifyDataSetChanged();
        articlesAdapter.notifyDataSetChanged();
        discoverAdapter.notifyDataSetChanged();
    }

    /**
     * Nothing beyond the default state is saved, so results and filters are not restored after the
     * activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Runs when the activity handles a configuration change itself. For the magazine grid it
     * rebuilds the layout manager with 4 columns in portrait (orientation 1) or 6 otherwise,
     * whatever screenType says, then scrolls back to the first item that was visible. Article and
     * discover lists keep their current manager.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int position = gridLayoutManager.findFirstVisibleItemPosition();
        int spanCount;
        if (1 == newConfig.orientation) {
            spanCount = spanRegularPortrait;
        } else {
            spanCount = spanRegularLandscape;
        }

        if (searchType.equalsIgnoreCase("magazine")) {
            gridLayoutManager = new GridLayoutManager(this, spanCount);
            resultsRecyclerView.setLayoutManager(gridLayoutManager);
            resultsRecyclerView.setHasFixedSize(true);
            resultsRecyclerView.setAdapter(magazinesAdapter);
            gridLayoutManager.scrollToPosition(position);
        }
    }

    /**
     * Installs a new grid manager, using phoneSpan in portrait and tabSpan otherwise, and the
     * adapter for type; any type other than "magazine" or "articles" gets the discover adapter. It
     * also re-installs the paging listener and rebinds the scroll-to-top button to this manager.
     */
    private void setupResultGrid(int phoneSpan, int tabSpan, String type) {
        int spanCount;
        if (1 == getResources().getConfiguration().orientation) {
            spanCount = phoneSpan;
            gridLayoutManager = new GridLayoutManager(this, spanCount);
        } else {
            spanCount = tabSpan;
            gridLayoutManager = new GridLayoutManager(this, spanCount);
        }

        resultsRecyclerView.setLayoutManager(gridLayoutManager);
        resultsRecyclerView.setHasFixedSize(true);

        searchType = type;
        if (type.equalsIgnoreCase("magazine")) {
            resultsRecyclerView.setAdapter(magazinesAdapter);
        } else if (type.equalsIgnoreCase("articles")) {
            resultsRecyclerView.setAdapter(articlesAdapter);
        } else {
            resultsRecyclerView.setAdapter(discoverAdapter);
        }

        // Returning false lets the list still handle the touch for scrolling after the panels and
        // keyboard are dismissed.
        resultsRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSidePanels();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        setupScrollPaging();
        // Snapping to start scrolls item 0 to the top edge rather than just into view.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(SearchNewActivity.this) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smoothScroller.setTargetPosition(0);
                gridLayoutManager.startSmoothScroll(smoothScroller);
            }
        });

    }

    /**
     * Appends the magazine to the stored history and rewrites it oldest first. Duplicates by name
     * or by equals are dropped, keeping the first occurrence, so a magazine already stored keeps
     * its old place. Above 8 entries the oldest is removed; 8 stored plus a new one gives 9, then
     * 8.
     */
    private void saveSearchHistory(String magId, String magName) {
        Gson gson = new Gson();

        List<SearchedHistory> searchedHistoryList = new ArrayList<>();
        SearchedHistory searchedHistory = new SearchedHistory();
        searchedHistory.setMagId(magId);
        searchedHistory.setMagName(magName);

        String fetchedHistory = historyStore.getSearchHistory();
        if (fetchedHistory != null && !fetchedHistory.equalsIgnoreCase("")) {
            Type type = new TypeToken<List<SearchedHistory>>() {
            }.getType();
            searchedHistoryList = gson.fromJson(fetchedHistory, type);
        }

        searchedHistoryList.add(searchedHistory);

        List<SearchedHistory> historiesWithoutDuplicates = new ArrayList<>();
        for (SearchedHistory history : searchedHistoryList) {
            boolean isDuplicated = false;
            for (SearchedHistory duplicatedHistory : historiesWithoutDuplicates) {
                if (duplicatedHistory.getMagName().equals(history.getMagName())
                        || duplicatedHistory.equals(history)) {
                    isDuplicated = true;
                }
            }
            if (!isDuplicated) {
                historiesWithoutDuplicates.add(history);
            }
        }

        if (historiesWithoutDuplicates.size() > 8) {
            historiesWithoutDuplicates.remove(0);
        }
        String json = gson.toJson(historiesWithoutDuplicates);
        historyStore.setSearchHistory(json);

    }

    /**
     * Writes an empty JSON array over the stored history and hides the section. The tags and the
     * recentSearches field keep their content until the next loadRecentSearches.
     */
    private void clearSearchHistory() {
        Gson gson = new Gson();
        List<SearchedHistory> searchedHistoryList = new ArrayList<>();

        String fetchedHistory = historyStore.getSearchHistory();
        if (fetchedHistory != null && !fetchedHistory.equalsIgnoreCase("")) {
            Type type = new TypeToken<List<SearchedHistory>>() {
            }.getType();
            searchedHistoryList = gson.fromJson(fetchedHistory, type);
        }

        if (searchedHistoryList != null && searchedHistoryList.size() > 0) {
            searchedHistoryList.clear();
        }
        String json = gson.toJson(searchedHistoryList);
        historyStore.setSearchHistory(json);
        searchedHistoryLayout.setVisibility(View.GONE);
    }

    /**
     * Builds a magazine click record and logs the event. It saves history unless saveHistory was
     * cleared for this call, then opens the issue screen with the magazine id. The popular and
     * recent tag listeners also call it directly.
     */
    @Override
    public void openMagazine(String mId, String magazineName, boolean isFromRecent) {
        MagLog magLogItem = new MagLog();
        magLogItem.setEvent("click");
        magLogItem.setValue(mId);
        magLogItem.setType("magazine");
        magLogItem.setMn(magazineName);
        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            magLogItem.setAd(userDetails.getUserID());
        } else {
            magLogItem.setAd("0");
        }

        magLogItem.setCt(countryName);
        magLogItem.setPt("android");
        magLogItem.setQ(searchView.getQuery().toString());
        magLogItem.setCtp(clevertapId);
        sendMagLog(magLogItem);

        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("OS", "Android");
        eventMap.put("Type", "Magazine Page");
        eventMap.put("Action", "Search Page - Magazines - Magazine Click");
        eventMap.put("Page", "Search Page");
        AppUtils.logEvent(this, eventMap);
        if (saveHistory) {
            saveSearchHistory(mId, magazineName);
        }
        saveHistory = true;
        Intent intent = new Intent(SearchNewActivity.this, IssueActivityNew.class);
        intent.putExtra("magazine_id", mId);
        startActivity(intent);
    }

    /**
     * Saves history on every call, without checking saveHistory, and records a discover click. Off
     * the main thread, it then checks the local database for issues matching the magazine and
     * edition. A match opens PDFActivity at the page with CLEAR_TOP; otherwise the issue screen
     * gets the magazine, issue and page.
     */
    @Override
    public void onHitSelected(String magId, String magazineName, String editionId, String pageNo) {
        saveSearchHistory(magId, magazineName);
        MagLog magLogItem = new MagLog();
        magLogItem.setEvent("click");
        magLogItem.setValue(magId);
        magLogItem.setType("discover");
        magLogItem.setMn("");
        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            magLogItem.setAd(userDetails.getUserID());
        } else {
            magLogItem.setAd("0");
        }

        magLogItem.setCt(countryName);
        magLogItem.setPt("android");
        magLogItem.setQ(searchView.getQuery().toString());
        magLogItem.setCtp(clevertapId);
        sendMagLog(magLogItem);

        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("OS", "Android");
        eventMap.put("Type", "Magazine Reader Page");
        eventMap.put("Action", "Search Page - Discover - Magazine Click");
        eventMap.put("Page", "Search Page");
        AppUtils.logEvent(this, eventMap);

        AsyncTask<String, Void, Intent> hitAsyncTask = new AsyncTask<String, Void, Intent>() {
            @Override
            protected Intent doInBackground(String... strings) {
                ArrayList<Issues> issueList = userManager.getIssues(strings[0], "", strings[1]);
                Intent intent = null;
                if (issueList != null && issueList.size() > 0) {
                    intent = new Intent(SearchNewActivity.this, PDFActivity.class);
                    intent.putExtra("magazineName", strings[3]);
                    intent.putExtra("magazineId", strings[0]);
                    intent.putExtra("editionId", strings[1]);
                    intent.putExtra("page", strings[2]);
                    intent.putExtra("user_selected", "bookmark");
                    intent.setAction("android.intent.action.VIEW");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent = new Intent(SearchNewActivity.this, IssueActivityNew.class);
                    intent.putExtra("magazine_id", strings[0]);
                    intent.putExtra("issueId", strings[1]);
                    intent.putExtra("pNo", strings[2]);
                }
                return intent;
            }

            @Override
            protected void onPostExecute(Intent intent) {
                super.onPostExecute(intent);
                // No screen is started if the activity finished while the lookup ran.
                if (!isFinishing()) {
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        };
        // Arguments reach doInBackground in this order: 0 magazine id, 1 edition id, 2 page, 3
        // magazine name.
        hitAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magId, editionId, pageNo, magazineName);
    }


}

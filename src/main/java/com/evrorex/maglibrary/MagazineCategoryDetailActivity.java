/*
 * Shows a grid of magazines for one category, collection or language, with a strip of filter chips
 * that can be added and a strip of selected chips. onCreate works out categoryId, categoryName and
 * the filter fields from the intent extras and the local database. It then calls init, which wires
 * the views, puts one starting chip in the selected strip and requests page 0 through
 * loadMagazines. Each loadMagazines result rebuilds the chips from the response facets and
 * replaces the grid adapter. Scrolling to the end calls loadMoreMagazines, which appends later
 * pages using currentPage, totalPages, loadingMore and the shared filter strings. Adding or
 * removing a chip rebuilds those strings from selectedCollections and reloads from page 0.
 */
package com.evrorex.maglibrary;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CollectionsAdapter;
import app.adapters.MagazineAdapter2;
import app.adapters.SelectedCollectionsAdapter;
import app.network.ApiServiceFactory;

import com.evrorex.maglibrary.models.CatData;
import com.evrorex.maglibrary.models.Category;
import com.evrorex.maglibrary.models.CollectionsData;
import com.evrorex.maglibrary.models.LangData;
import com.evrorex.maglibrary.models.MagData;
import com.evrorex.maglibrary.models.MagDataResponse;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.StatusBarTinter;
import com.evrorex.maglibrary.views.MProgress;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Listens to both chip adapters: a tap in the available strip reaches onCollectionClicked, and a
 * removal in the selected strip reaches onRemoveCollection.
 */
public class MagazineCategoryDetailActivity extends AppCompatActivity implements CollectionsAdapter.OnCollectionClickListener, SelectedCollectionsAdapter.OnCollectionRemoveListener {
    /**
     * Sent as storeID on every request and read from the stored user details in onCreate.
     */
    private String storeId;
    private String ageRating;
    /**
     * Read from a string resource. The values "1", "2" and "3" choose grid spacing and span count
     * in configureMagazineLayout, and "1" also locks the screen to portrait.
     */
    private String screenType;
    private UserDetails userDetails;
    /**
     * Category code sent as categoryID. It is empty when the screen opens for a collection or a
     * language, and the chip handlers rewrite it from the category chips.
     */
    private String categoryId;
    private DatabaseHelper dataManager;

    private RecyclerView magazinesRecyclerView;
    private RecyclerView availableRecyclerView;
    private RecyclerView selectedRecyclerView;
    private MagazineAdapter2 magazinesAdapter;
    /**
     * configureMagazineLayout replaces this manager, and the scroll listener always reads the
     * current instance through this field.
     */
    private GridLayoutManager gridLayoutManager;
    private Button scrollTopButton;
    private ImageView backButton;
    private TextView statusText;
    private LinearLayout mainLayout;

    private RelativeLayout parentLayout;
    private CoordinatorLayout coordinatorLayout;
    private MProgress progressView;

    /**
     * Set to the code of the stored category whose name matches categoryName, or to "NA" or "BS"
     * for the two fixed home sections.
     */
    private String categoryKey="";
    private String categoryName = "";
    private String collectionName = "";

    /**
     * Both values come from the latest response's page and nbPages. The scroll listener asks for
     * currentPage + 1 only while that value is below totalPages.
     */
    private int currentPage;
    private int totalPages;
    private int nextPage = 0;
    /**
     * Stays true from the start of a page request until its onPostExecute, so reaching the end
     * again does not start a second request.
     */
    private boolean loadingMore = false;

    private List<MagData> magazines = new ArrayList<>();

    /**
     * Chips in the selected strip, with init's starting chip at index 0. A chip's belongsTo
     * decides which query value it feeds: "lang" feeds the language codes, "cat" feeds the
     * category codes, and an empty or null value feeds the collection names.
     */
    private List<CollectionsData> selectedCollections = new ArrayList<>();
    private SelectedCollectionsAdapter selectedCollectionsAdapter;
    /**
     * These are dp values, and dpToPx converts them before they are used in item decorations.
     */
    public static int spacingSmall = 5;
    public static int spacingMedium = 10;
    public static int spacingLarge = 15;

    /**
     * Comma-joined language codes and collection names from the selected chips, kept so
     * loadMoreMagazines requests later pages with the same filters.
     */
    String languageCodes = "";
    String collectionCodes = "";

    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Loaded from the store_language preference with "mag_lang='All'" as the fallback. init copies
     * it into languageFilter only when it is neither empty nor one of the two "All" forms.
     */
    private String defaultLanguageFilter = "";
    private String languageFilter = "";
    /**
     * When true, loadMoreMagazines sends languageCodes instead of languageFilter.
     */
    private boolean languageSelected = false;

    private String libId;
    private String libAgeRating;

    /**
     * Taken from the "language" extra. When set, the screen opens filtered by this language and
     * the title becomes languageDisplayName.
     */
    private String languageCode = "";
    private String languageDisplayName = "";


    /**
     * Must run after setContentView, because it looks up views, and after onCreate has set
     * categoryId, categoryName, collectionName and languageCode, which shape the starting chip and
     * the first request.
     */
    private void init() {
        coordinatorLayout = findViewById(R.id.coordinator_layout_category_detail);
        parentLayout = findViewById(R.id.magazine_detail_parent_layout);
        progressView = findViewById(R.id.category_detail_progress);
        progressView.setVisibility(View.GONE);
        mainLayout = findViewById(R.id.layout_main);
        selectedRecyclerView = findViewById(R.id.recyclerview_selected_items);
        availableRecyclerView = findViewById(R.id.recyclerview_available_items);
        magazinesRecyclerView = findViewById(R.id.recyclerview_category_magazines);
        magazinesRecyclerView.setVisibility(View.GONE);
        availableRecyclerView.setVisibility(View.GONE);
        scrollTopButton = findViewById(R.id.btn_to_scroll_top);
        backButton = findViewById(R.id.img_back_navigation);
        statusText = findViewById(R.id.txt_status);
        statusText.setVisibility(View.GONE);

        // Span count comes from a resource chosen by orientation. This manager lasts only until
        // configureMagazineLayout replaces it on the first non-empty load.
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            gridLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.grid_count));
        } else {
            gridLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.grid_count_land));
        }
        availableRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        magazinesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked example: 12 children visible starting at position 40 in a list of 52
                // items gives 12 + 40 = 52, so the end is reached.
                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();

                // The scroll-to-top button is shown once the first visible position is 10 or more.
                if (firstVisibleItemPosition >= 10) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollTopButton.setVisibility(View.GONE);
                }
                // Reached the end of the list: fetch the next page if there is one
                if (visibleItemCount + firstVisibleItemPosition == totalItemCount) {
                    // Example: with currentPage 0 and totalPages 3, nextPage is 1 and 3 > 1, so
                    // page 1 is requested. Once page 2 is loaded, nextPage is 3 and 3 > 3 is
                    // false, so paging stops.
                    nextPage = currentPage;
                    nextPage += 1;
                    if (totalPages > nextPage && !loadingMore) {
                        // loadMoreMagazines only accepts a response while this list is empty, so
                        // it must be emptied before each page request.
                        magazines = new ArrayList<>();
                        // When offline, nothing is requested and loadingMore stays false, so a
                        // later scroll to the end tries again.
                        if (AppUtils.isOnline(MagazineCategoryDetailActivity.this)) {
                            loadingMore = true;
                            loadMoreMagazines(nextPage);
                        }
                    }
                }
            }
        });
        // SNAP_TO_START aligns item 0 with the top edge instead of stopping as soon as it is
        // partly visible.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smoothScroller.setTargetPosition(0);
                gridLayoutManager.startSmoothScroll(smoothScroller);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Example: a stored value of "mag_lang='All'" fails this test, so languageFilter stays "".
        if (defaultLanguageFilter != null && !defaultLanguageFilter.equalsIgnoreCase("") && !defaultLanguageFilter.equalsIgnoreCase("mag_lang='All'") && !defaultLanguageFilter.equalsIgnoreCase("All")) {
            languageFilter = defaultLanguageFilter;
        }

        // The starting chip: an empty belongsTo makes it count as a collection by name, while
        // "lang" or "cat" make its code count as a language or category.
        CollectionsData categoryItem = new CollectionsData();
        categoryItem.setName(""+categoryName);

        if (collectionName != null && !collectionName.equalsIgnoreCase("")) {
            categoryItem.setBelongsTo("");
        }
        else if(languageCode != null && !languageCode.equalsIgnoreCase("")) {
            categoryItem.setBelongsTo("lang");
        }
        else{
            categoryItem.setBelongsTo("cat");
        }
        categoryItem.setisFirst(true);
        // Its code is categoryId as onCreate left it, which is "" when a collection or language
        // was given.
        categoryItem.setCode(""+categoryId);
        selectedCollections.add(categoryItem);
        selectedCollectionsAdapter = new SelectedCollectionsAdapter(selectedCollections, this, this);
        selectedRecyclerView.setAdapter(selectedCollectionsAdapter);
        if (AppUtils.isOnline(this)) {
            // Turns a null collection into "" before it is used as the collections query value.
            if (collectionName == null || collectionName.equalsIgnoreCase("")) {
                collectionName = "";
            }

            // A language passed in the intent takes precedence over the stored default language.
            if (languageCode != null && !languageCode.equalsIgnoreCase("")) {
                languageFilter = languageCode;
            }

            loadMagazines(categoryId, collectionName,languageFilter);
        } else {
            statusText.setText(R.string.cat_detail_failed);
            statusText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The isFinishing guard skips animating and toggling views once the activity is closing.
     * hideLoading restores full opacity, and showLoading dims the content to 0.3.
     */
    private void hideLoading() {
        if (!isFinishing()) {
            parentLayout.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
            progressView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (!isFinishing()) {
            parentLayout.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always requests page 0 and replaces the grid adapter, so it serves the first load and every
     * chip change alike. onPreExecute dims the screen and onPostExecute restores it, whatever the
     * outcome.
     */
    private void loadMagazines(String categoryParam, String collectionsParam, String languageParam) {
        new AsyncTask<Void, Void, MagDataResponse>() {
            @Override
            protected MagDataResponse doInBackground(Void... params) {
                HashMap<String, String> queryParams = new HashMap<>();
                queryParams.put("storeID", storeId);
                queryParams.put("categoryID", categoryParam);
                queryParams.put("page", "0");
                queryParams.put("collections", collectionsParam);
                queryParams.put("lang", languageParam);
                queryParams.put("libID",libId);
                // gold is "1" only when the showMagazines preference equals "2", and "0" in every
                // other case.
                queryParams.put("gold",AppPreferences.getInstance(MagazineCategoryDetailActivity.this).getString("showMagazines").equals("2") ? "1":"0");

                Call<MagDataResponse> magazineCall = ApiServiceFactory
                        .createMaglistsApi()
                        .getMagazinesBasedOnCategory(queryParams);

                try {
                    // execute() blocks, which is allowed here because doInBackground runs off the
                    // main thread. body() is null for an unsuccessful HTTP status, and that null
                    // reaches onPostExecute's failure branch.
                    MagDataResponse response = magazineCall.execute().body();
                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                    // View changes must be posted to the main thread from here. onPostExecute then
                    // receives null and shows the same failure text.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            availableRecyclerView.setVisibility(View.GONE);
                            magazinesRecyclerView.setVisibility(View.GONE);
                            statusText.setText(R.string.cat_detail_failed);
                            statusText.setVisibility(View.VISIBLE);
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(MagDataResponse magazineResponse) {
                super.onPostExecute(magazineResponse);
                if (magazineResponse != null) {
                    List collectionParentList = new ArrayList<>();
                    List<CollectionsData> collectionList = new ArrayList<>();
                    List<MagData> magazineList = new ArrayList<>();
                    List<CatData> categoryList = new ArrayList<>();
                    List<LangData> languageList = new ArrayList<>();

                    // magazineList was just created empty, so this block runs for every non-null
                    // response. Facet lists stay empty when the response gives null for them.
                    if (magazineList.size() == 0) {
                        magazineList = magazineResponse.getHits();
                        // Paging state is reset from this page-0 response, so later pages follow
                        // the filters that were just sent.
                        currentPage = magazineResponse.getPage();
                        totalPages = magazineResponse.getNbPages();
                        if (magazineResponse.getFact().getCollections() != null) {
                            collectionList = magazineResponse.getFact().getCollections();
                        }
                        if (magazineResponse.getFact().getCat() != null) {
                            categoryList = magazineResponse.getFact().getCat();
                        }
                        if (magazineResponse.getFact().getLang() != null) {
                            languageList = magazineResponse.getFact().getLang();
                        }
                    }

                    // Chip order is categories, then collections, then languages. Category and
                    // language facets are wrapped as CollectionsData tagged "cat" or "lang", while
                    // collections are added as returned, keeping their own belongsTo.
                    if (categoryList != null && categoryList.size() > 0) {
                        for (CatData category : categoryList) {
                            CollectionsData item = new CollectionsData();
                            item.setBelongsTo("cat");
                            item.setCode(category.getCode());
                            item.setName(category.getName());
                            collectionParentList.add(item);
                        }
                    }

                    collectionParentList.addAll(collectionList);

                    if (languageList != null && languageList.size() > 0) {
                        for (LangData language : languageList) {
                            CollectionsData languageItem = new CollectionsData();
                            languageItem.setBelongsTo("lang");
                            languageItem.setCode(language.getCode());
                            languageItem.setName(language.getName());
                            collectionParentList.add(languageItem);
                        }
                    }

                    // A new adapter is built on every load, and the strip slides in from the right
                    // each time.
                    if (collectionParentList.size() > 0) {
                        CollectionsAdapter collectionsAdapter = new CollectionsAdapter(collectionParentList, MagazineCategoryDetailActivity.this, MagazineCategoryDetailActivity.this);
                        availableRecyclerView.setAdapter(collectionsAdapter);
                        availableRecyclerView.setVisibility(View.VISIBLE);
                        Animation slideAnimation = AnimationUtils.loadAnimation(MagazineCategoryDetailActivity.this, R.anim.slide_in_from_right);
                        availableRecyclerView.setAnimation(slideAnimation);
                    } else {
                        availableRecyclerView.setVisibility(View.GONE);
                    }

                    // configureMagazineLayout runs before setAdapter, so the new layout manager
                    // and spacing are in place when the items bind.
                    if (magazineList != null && magazineList.size() > 0) {
                        configureMagazineLayout(categoryParam);
                        magazinesAdapter = new MagazineAdapter2(MagazineCategoryDetailActivity.this, magazineList, 0, categoryName,libId,libAgeRating);
                        magazinesRecyclerView.setAdapter(magazinesAdapter);
                        magazinesRecyclerView.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                    } else {
                        // An empty result hides the available chips too, leaving only the selected
                        // strip for removing filters.
                        magazinesRecyclerView.setVisibility(View.GONE);
                        availableRecyclerView.setVisibility(View.GONE);
                        statusText.setText(R.string.no_magazines_found);
                        statusText.setVisibility(View.VISIBLE);
                    }
                } else {
                    availableRecyclerView.setVisibility(View.GONE);
                    magazinesRecyclerView.setVisibility(View.GONE);
                    statusText.setText(R.string.cat_detail_failed);
                    statusText.setVisibility(View.VISIBLE);
                }

                hideLoading();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes its filters from the shared fields rather than from parameters: categoryId,
     * collectionCodes, and languageCodes or languageFilter depending on languageSelected. It
     * appends the fetched page to the existing adapter.
     */
    private void loadMoreMagazines(int pageNumber) {
        new AsyncTask<Void, Void, List<MagData>>() {
            @Override
            protected List<MagData> doInBackground(Void... params) {
                HashMap<String, String> queryParams = new HashMap<>();
                queryParams.put("storeID", storeId);
                queryParams.put("categoryID", categoryId);
                queryParams.put("page", String.valueOf(pageNumber));
                queryParams.put("libID", libId);
                queryParams.put("collections", collectionCodes);

                if(languageSelected) {
                    queryParams.put("lang", languageCodes);
                }
                else{
                    queryParams.put("lang", languageFilter);
                }

                queryParams.put("gold", AppPreferences.getInstance(MagazineCategoryDetailActivity.this).getString("showMagazines").equals("2") ? "1":"0");

                Call<MagDataResponse> magazineCall = ApiServiceFactory
                        .createMaglistsApi()
                        .getMagazinesBasedOnCategory(queryParams);

                try {
                    MagDataResponse response = magazineCall.execute().body();
                    // The page is accepted only while magazines is empty, which the scroll
                    // listener ensures before each call. Otherwise the method returns null and
                    // nothing is appended.
                    if (magazines.size() == 0) {
                        magazines = response.getHits();
                        currentPage = response.getPage();
                        totalPages = response.getNbPages();
                        return magazines;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception, including a null body that fails at getHits, ends here with null.
                // onPostExecute then appends nothing but still clears loadingMore, so the next
                // scroll can retry.
                return null;
            }

            @Override
            protected void onPostExecute(List<MagData> magazineList) {
                super.onPostExecute(magazineList);
                if (magazineList != null && magazineList.size() > 0) {
                    magazinesAdapter.addMagazines(magazineList);
                }
                // Cleared on every outcome so the scroll listener may request the next page.
                loadingMore = false;
                hideLoading();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes the decoration at index 0 before adding a new one, so repeated loads do not stack
     * spacing. Category "154" and screen type "1" give 2 columns with small spacing. Type "2"
     * gives 3 columns in portrait or 4 in landscape with medium spacing. Type "3" gives 4 columns
     * in portrait or 6 in landscape with large spacing. Any other type keeps the current manager
     * and adds no decoration.
     */
    private void configureMagazineLayout(String categoryParam) {
        if (magazinesRecyclerView.getItemDecorationCount() > 0) {
            magazinesRecyclerView.removeItemDecorationAt(0);
        }
        if (categoryParam.equals("154")) {
            // Example: dpToPx(5) at density 2.0 gives 10 px between items.
            magazinesRecyclerView.addItemDecoration(new ItemSpacingDecoration(2, dpToPx(spacingSmall), true, 0));
            gridLayoutManager = new GridLayoutManager(this, 2);
        } else if (screenType.equalsIgnoreCase("1")) {
            magazinesRecyclerView.addItemDecoration(new ItemSpacingDecoration(2, dpToPx(spacingSmall), true, 0));
            gridLayoutManager = new GridLayoutManager(this, 2);
        } else if (screenType.equalsIgnoreCase("2")) {
            magazinesRecyclerView.addItemDecoration(new ItemSpacingDecoration(2, dpToPx(spacingMedium), true, 0));
            int spanCount = 4;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                spanCount = 3;
            }
            gridLayoutManager = new GridLayoutManager(this, spanCount);
        } else if (screenType.equalsIgnoreCase("3")) {
            magazinesRecyclerView.addItemDecoration(new ItemSpacingDecoration(2, dpToPx(spacingLarge), true, 0));
            int spanCount = 4;
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                spanCount = 6;
            }
            gridLayoutManager = new GridLayoutManager(this, spanCount);
        }
        magazinesRecyclerView.setHasFixedSize(true);
        magazinesRecyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * From Lollipop on, the window colours the status bar directly. On KitKat StatusBarTinter
     * draws a tint instead. On older versions nothing changes.
     */
    private void setStatusBarColor(int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(colorResId));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarTinter systemBarTinter = new StatusBarTinter(this);
            systemBarTinter.setStatusBarTintEnabled(true);
            systemBarTinter.setStatusBarTintColor(getResources().getColor(colorResId));
        }
    }

    /**
     * Removes the chip at position, rebuilds the filter strings from the chips that remain and
     * reloads page 0. Example: with a collection chip "Sports" and a language chip "en", removing
     * index 0 leaves collectionCodes "", languageCodes "en" and categoryId "", then calls
     * loadMagazines("", "", "en").
     */
    @Override
    public void onRemoveCollection(CollectionsData item,int position) {
        if(selectedCollections!=null && selectedCollections.size()>0) {
            selectedCollections.remove(position);
            selectedCollectionsAdapter.notifyDataSetChanged();

            StringBuffer collectionsBuffer = new StringBuffer();
            StringBuffer languageBuffer = new StringBuffer();
            StringBuffer categoryBuffer = new StringBuffer();


            // Each code or name is followed by a comma, and the trailing comma is trimmed below.
            for (CollectionsData selectedCollection : selectedCollections) {
                if(selectedCollection.getBelongsTo()!=null && !selectedCollection.getBelongsTo().equalsIgnoreCase("")) {
                    if (selectedCollection.getBelongsTo() != null && selectedCollection.getBelongsTo().equalsIgnoreCase("lang")) {
                        languageBuffer.append(selectedCollection.getCode() + ",");
                    } else if (selectedCollection.getBelongsTo() != null && selectedCollection.getBelongsTo().equalsIgnoreCase("cat")) {
                        categoryBuffer.append(selectedCollection.getCode() + ",");
                    }
                }
                else
                {
                    collectionsBuffer.append(selectedCollection.getName() + ",");
                }
            }
            if(collectionsBuffer.length()>0) {
                collectionsBuffer = collectionsBuffer.deleteCharAt(collectionsBuffer.length() - 1);
                collectionCodes = collectionsBuffer.toString();
            }
            else{
                collectionCodes = "";
            }

            // languageSelected becomes true in both branches, so after any removal
            // loadMoreMagazines sends languageCodes, even when it is empty.
            if(languageBuffer.length()>0) {
                languageBuffer = languageBuffer.deleteCharAt(languageBuffer.length() - 1);
                languageCodes = languageBuffer.toString();
                languageSelected = true;
            }
            else{
                languageCodes = "";
                languageSelected = true;
            }
            if(categoryBuffer.length()>0) {
                categoryBuffer = categoryBuffer.deleteCharAt(categoryBuffer.length() - 1);
                // categoryId follows the remaining category chips and is emptied when none remain.
                categoryId = categoryBuffer.toString();
            }
            else {
                categoryId = "";
            }

            // If the screen was opened from a collection and one chip remains, the category value
            // sent is "".
            if(selectedCollections.size() == 1 && !collectionName.equals("")){
                loadMagazines("", collectionsBuffer.toString(), languageBuffer.toString());
            }
            else {
                loadMagazines(categoryId, collectionsBuffer.toString(), languageBuffer.toString());
            }
        }
        else{
            // Reached when the list was already empty: every filter is cleared and page 0 is
            // reloaded unfiltered.
            languageCodes = "";
            categoryId = "";
            collectionCodes = "";

            loadMagazines("", "", "");

        }
    }

    @Override
    public void onCollectionClicked(CollectionsData item, int position) {
        // Language taps log both a logEvent and a logSelectEvent, category taps log only logEvent,
        // and collection taps log both.
        if(item.getBelongsTo()!=null && item.getBelongsTo().equalsIgnoreCase("lang")) {
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("OS", "Android");
            eventMap.put("Action", "CP - " + categoryName + " - " + item.getName());
            eventMap.put("Page", "Category Page");
            eventMap.put("Type", "Language");
            AppUtils.logEvent(this, eventMap);

            HashMap<String, String> selectEventMap = new HashMap<String, String>();
            selectEventMap.put("Page", "" + categoryName);
            selectEventMap.put("Type", "Language");
            selectEventMap.put("Name", "" + item.getName());
            selectEventMap.put("Os", "android");
            AppUtils.logSelectEvent(this, selectEventMap);
        }
        else if(item.getBelongsTo()!=null && item.getBelongsTo().equalsIgnoreCase("cat")) {
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("OS", "Android");
            eventMap.put("Action", "CP - " + categoryName + " - " + item.getName());
            eventMap.put("Page", "Category Page");
            eventMap.put("Type", "Category");
            AppUtils.logEvent(this, eventMap);
        }
        else if(item.getBelongsTo()==null || item.getBelongsTo().equalsIgnoreCase("")) {
            HashMap<String, String> selectEventMap = new HashMap<String, String>();
            selectEventMap.put("Page", "" + categoryName);
            selectEventMap.put("Type", "Collection");
            selectEventMap.put("Name", "" + item.getName());
            selectEventMap.put("Os", "android");
            AppUtils.logSelectEvent(this, selectEventMap);

            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("OS", "Android");
            eventMap.put("Action", "CP - " + categoryName + " - " + item.getName());
            eventMap.put("Page", "Category Page");
            eventMap.put("Type", "Collection");
            AppUtils.logEvent(this, eventMap);
        }
        selectedCollections.add(item);

        selectedCollectionsAdapter.notifyDataSetChanged();

        StringBuffer collectionsBuffer = new StringBuffer();
        StringBuffer languageBuffer = new StringBuffer();
        StringBuffer categoryBuffer = new StringBuffer();


        if(selectedCollections!=null && selectedCollections.size()>0) {
            for (CollectionsData selectedCollection : selectedCollections) {
                if(selectedCollection.getBelongsTo()!=null && !selectedCollection.getBelongsTo().equalsIgnoreCase("")) {
                    if (selectedCollection.getBelongsTo() != null && selectedCollection.getBelongsTo().equalsIgnoreCase("lang")) {
                        languageBuffer.append(selectedCollection.getCode() + ",");
                    } else if (selectedCollection.getBelongsTo() != null && selectedCollection.getBelongsTo().equalsIgnoreCase("cat")) {
                        categoryBuffer.append(selectedCollection.getCode() + ",");
                    }
                }
                else{
                    collectionsBuffer.append(selectedCollection.getName() + ",");
                }
            }
            if(collectionsBuffer.length()>0) {
                collectionsBuffer = collectionsBuffer.deleteCharAt(collectionsBuffer.length() - 1);
                // After trimming, the string is empty only when every joined name was itself
                // empty.
                if(!collectionsBuffer.toString().equalsIgnoreCase("")){
                    collectionCodes = collectionsBuffer.toString();
                }
                else{
                    collectionCodes = "";
                }
            }
            else{
                collectionCodes = "";
            }

            if(languageBuffer.length()>0) {
                languageBuffer = languageBuffer.deleteCharAt(languageBuffer.length() - 1);
                if(!languageBuffer.toString().equalsIgnoreCase("")) {
                    languageCodes = languageBuffer.toString();
                    languageSelected = true;
                }
                else{
                    languageCodes = "";
                    languageSelected = false;
                }
            }
            else{
                languageCodes = "";
                languageSelected = false;
            }
            // categoryId changes only when a category chip is selected and otherwise keeps its
            // previous value, whereas onRemoveCollection clears it when no category chip remains.
            if(categoryBuffer.length()>0) {
                categoryBuffer = categoryBuffer.deleteCharAt(categoryBuffer.length() - 1);
                categoryId = categoryBuffer.toString();
            }
            // With no language chip, the request falls back to languageFilter (the intent language
            // or the stored default) and saves it in languageCodes for later pages. Example:
            // languageFilter "en" with only collection chips sends lang "en".
            if(!languageSelected) {
                languageCodes = languageFilter;
                loadMagazines(categoryId, collectionsBuffer.toString(), languageCodes);
            }
            else{
                loadMagazines(categoryId, collectionsBuffer.toString(), languageBuffer.toString());
            }
        }
        else{
            loadMagazines(categoryId, "", "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.magazineColor);
        screenType = getResources().getString(R.string.screen_type);
        if(screenType.equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_magazine_category_detail);
        dataManager = new DatabaseHelper(this);
        dataManager.open();
        userDetails = dataManager.getUserDetails();

        if (getIntent().hasExtra("categoryname")) {
            categoryName = getIntent().getStringExtra("categoryname");
        }

        if (getIntent().hasExtra("collection")) {
            collectionName = getIntent().getStringExtra("collection");
        }
        if (getIntent().hasExtra("libAgeRating")) {
            libAgeRating = getIntent().getStringExtra("libAgeRating");
        }
        if (getIntent().hasExtra("libId")) {
            libId = getIntent().getStringExtra("libId");
        }
        if (getIntent().hasExtra("language")) {
            languageCode = getIntent().getStringExtra("language");
        }

        if (getIntent().hasExtra("language_display_name")) {
            languageDisplayName = getIntent().getStringExtra("language_display_name");
        }
        // The first stored category whose name matches categoryName, ignoring case, supplies
        // categoryKey.
        categories = dataManager.getCategories("1");

        for(Category cData: categories) {
            if(cData.getName().equalsIgnoreCase(categoryName))
            {
                categoryKey = cData.getCategory_id();
                break;
            }
        }

        // The two home sections get the fixed keys "NA" and "BS", and categoryName ends as the
        // literal English title assigned last.
        if(categoryName!=null && categoryName.equalsIgnoreCase("NEW ARRIVALS")) {
            categoryKey = "NA";
            categoryName = getResources().getString(R.string.home_newarrival);
            categoryName = "New Arrivals";
        }
        else if(categoryName!=null && categoryName.equalsIgnoreCase("POPULAR ON EVROREX")) {
            categoryKey = "BS";
            categoryName = getResources().getString(R.string.home_popular_evrorex);
            categoryName = "Popular On Example";
        }

        // Any name with no matching category falls back to the "BS" section.
        if(categoryKey == null || categoryKey.equalsIgnoreCase(""))
        {
            categoryKey = "BS";
            categoryName = getResources().getString(R.string.home_popular_evrorex);
            categoryName = "Popular On Example";

        }
        categoryId = categoryKey;

        storeId = userDetails.getStoreID();
        ageRating = userDetails.getAgeRating();


        // A collection or language from the intent clears categoryId, so requests are not limited
        // to a category. Because of the repeat below, a collection name wins the title over
        // languageDisplayName when both are given.
        if (collectionName != null && !collectionName.equalsIgnoreCase("")) {
            categoryId = "";
            categoryName = collectionName;
        }

        if (languageCode != null && !languageCode.equalsIgnoreCase("")) {
            categoryId = "";
            categoryName = languageDisplayName;
        }

        storeId = userDetails.getStoreID();
        ageRating = userDetails.getAgeRating();

        if (collectionName != null && !collectionName.equalsIgnoreCase("")) {
            categoryId = "";
            categoryName = collectionName;
        }

        // The "" + prefix turns the stored value into a String.
        defaultLanguageFilter = "" + AppPreferences.getInstance(this).getStringOrDefault("store_language", "mag_lang='All'");
        init();
    }

    @Override
    protected void onDestroy() {
        if (dataManager != null) {
            dataManager.close();
        }
        super.onDestroy();
    }

    /**
     * Rounds to the nearest pixel; for example, 15 dp at density 1.5 is 22.5, which becomes 23 px.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}

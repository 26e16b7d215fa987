/*
 * Shows a tabbed pager of magazine grids whose content depends on the integer "flag" intent extra.
 * onCreate sets the status bar, orientation and toolbar, opens the database, then calls init,
 * which reads the extras for that flag into categories, searchMagazines or myInterestMagazines and
 * builds the tabs. setupViewPager then attaches MagazinePagerAdapter, which builds one
 * MagazineGridFragment per page with arguments chosen by the same flag. The flag and fromSearch
 * fields are shared by init, the adapter and onStart/onStop, which run App Indexing only when
 * onCreate has built apiClient.
 */
package com.evrorex.maglibrary;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.tabs.TabLayout;
import com.evrorex.maglibrary.models.Category;
import com.evrorex.maglibrary.models.Magazines;
import com.evrorex.maglibrary.models.SearchMagazinesModel;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.StatusBarTinter;

import java.util.ArrayList;
import java.util.HashMap;

import database.DatabaseHelper;
import app.library.MagazineGridFragment;

public class MagazineCategoryActivity extends AppCompatActivity {

    private String screenType;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds the "from_search" extra; the value 1 turns off App Indexing in onCreate, onStart and
     * onStop.
     */
    private int fromSearch;

    private MagazinePagerAdapter pagerAdapter;
    private GoogleApiClient apiClient;
    /**
     * name, description and url feed the Thing built in buildViewAction; they are only set in the
     * same block that creates apiClient, and buildViewAction is only called when apiClient is
     * non-null.
     */
    private String name, description, url, schemaType;
    private ArrayList<Category> categories = new ArrayList<Category>();
    private ArrayList<SearchMagazinesModel.Magazines> searchMagazines = new ArrayList<SearchMagazinesModel.Magazines>();
    private ArrayList<Magazines> myInterestMagazines;
    /**
     * Selects the mode: 0 takes categories from the intent, 1 search results, 2 an interest list,
     * 4 the popular list or database categories, 5 and 11 a single category. init overwrites it
     * with -1 when the extra is absent, so no branch matches, no tabs are added and getCount
     * returns 0.
     */
    private int flag = 0;
    private DatabaseHelper database;
    /**
     * Both maps are keyed by category id and handed to each fragment; SimpleArrayMap.get returns
     * null for an id with no entry, so the fragment then receives null.
     */
    private SimpleArrayMap<String, ArrayList<Magazines>> magazineListMap = new SimpleArrayMap<>();
    private SimpleArrayMap<String, Integer> magazineCountMap = new SimpleArrayMap<>();
    private String categoryName;
    private String categoryId;

    /**
     * Takes a color resource id. On Lollipop and later it colors the window status bar directly,
     * on KitKat it goes through StatusBarTinter, and below KitKat it does nothing.
     */
    private void applyStatusBarColor(int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor has no effect unless the window draws the system bar backgrounds
            // itself.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(statusBarColor));
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarTinter tinter = new StatusBarTinter(this);
            tinter.setStatusBarTintEnabled(true);
            tinter.setStatusBarTintColor(getResources().getColor(statusBarColor));
        }
    }

    /**
     * Adding a Tab to headings every time according to requirement
     */
    private void addTabs() {
        // Appends one tab per category in list order, so tab i, categories index i and pager page
        // i all refer to the same category; calling it twice would duplicate the tabs.
        tabLayout = findViewById(R.id.tabLayout);
        for (int i = 0; i < categories.size(); i++) {
           tabLayout.addTab(tabLayout.newTab().setText(categories.get(i).getName()));
        }
    }

    /**
     * Initializing a ViewPager and setting this pager to Fragment and particular Category
     */
    private void setupViewPager() {
        int position = getIntent().getIntExtra("position", 0);
        // A real category name overrides the position extra with the first case-insensitive match,
        // and the extra is kept if nothing matches. For example, with categories [News, Sports,
        // Tech] and categoryName "sports", position becomes 1.
        if (categoryName != null && !categoryName.equalsIgnoreCase("") && !categoryName.equalsIgnoreCase("Popular on evrorex")) {
            //Particular Category Selection
            for (int i = 0; i <= categories.size() - 1; i++) {
                if (categories.get(i).getName().equalsIgnoreCase(categoryName)) {
                    position = i;
                    break;
                }
            }
        }
        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new MagazinePagerAdapter(getSupportFragmentManager(), this, viewPager);
        viewPager.setAdapter(pagerAdapter);
        // Must follow setAdapter, or the pager has no pages to move to.
        viewPager.setCurrentItem(position);

        // The tab listener is only attached for flags 0 and 4, and not for the single "Popular on
        // evrorex" tab, so the other modes keep their one tab without reacting to selection.
        if (flag == 0 || flag == 4) {
            if (categoryName == null || (categoryName != null && !categoryName.equalsIgnoreCase("Popular on evrorex"))) {
                // categories.get(position) requires a non-empty list and a position inside it,
                // which holds for the flag 0 intent list and the flag 4 database list.
                onCategorySelected(categories.get(position).getName());
                // Swipes update the selected tab through this listener, while taps move the pager
                // through the tab listener below, so the two stay in step both ways.
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    public void onTabSelected(TabLayout.Tab tab) {
                        viewPager.setCurrentItem(tab.getPosition());
                        // Every tab selection opens a Flurry session, logs the category name
                        // through AnalyticsTracker2 and closes the session again.
                        String match = DeviceUtils.getFlurryApiKey();
                        FlurryAgent.onStartSession(MagazineCategoryActivity.this, match);
                        AnalyticsTracker2 tracker = new AnalyticsTracker2(MagazineCategoryActivity.this);
                        tracker.trackCategory(categories.get(tab.getPosition()).getName());
                        FlurryAgent.onEndSession(MagazineCategoryActivity.this);
                        onCategorySelected(categories.get(tab.getPosition()).getName());
                    }

                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            }
        }
    }

    private void init(){
        // Every branch below adds tabs, and setupViewPager at the end depends on them, because
        // getCount reads the tab count.
        flag = getIntent().getIntExtra("flag", -1);
        if (flag == 0) {
            // Flag 0 receives a serialized category list under "categorymodel" and gets one tab
            // per entry.
            categories = (ArrayList<Category>) getIntent().getSerializableExtra("categorymodel");
            addTabs();
        }else if (flag == 1) {
            // Flag 1 shows a single tab labelled with the search key; the whole result list goes
            // to the one fragment.
            String key = getIntent().getStringExtra("key");
            searchMagazines = (ArrayList<SearchMagazinesModel.Magazines>) getIntent().getSerializableExtra("categorymodel");
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            tabLayout.addTab(tabLayout.newTab().setText(key));
        } else if (flag == 2) {
            // Flag 2 shows one tab named after the category and passes the interest list whole to
            // the fragment.
            myInterestMagazines = (ArrayList<Magazines>) getIntent().getSerializableExtra("categorymodel");
            categoryName = getIntent().getStringExtra("categoryname");
            categoryId = getIntent().getStringExtra("categoryid");
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            tabLayout.addTab(tabLayout.newTab().setText(categoryName));
        }else if (flag == 4) {
            categoryName = getIntent().getStringExtra("categoryname");
            categoryId = getIntent().getStringExtra("categoryid");
            // "Popular on evrorex" (any case) gets one tab named after it; every other name loads
            // the full category list, with the argument "1", from the database opened in onCreate.
            if (categoryName != null && !categoryName.equalsIgnoreCase("") && categoryName.equalsIgnoreCase("Popular on evrorex")) {
               tabLayout = (TabLayout) findViewById(R.id.tabLayout);
                tabLayout.addTab(tabLayout.newTab().setText(categoryName));
            } else {
                categories = database.getCategories("1");
                addTabs();
            }
            if (getIntent().hasExtra("isPush")) {
                String strMessage = getIntent().getStringExtra("message");
                HashMap<String, Object> eventValue = new HashMap<>();
                eventValue.put("af_message", strMessage);
            }
        }else if (flag == 5) {
            categoryName = getIntent().getStringExtra("categoryname");
            categoryId = getIntent().getStringExtra("categoryid");
            // Flag 5 also reads a category list from the intent, but it only uses one tab; getItem
            // passes that list on under "myInterestModel".
            categories = (ArrayList<Category>) getIntent().getSerializableExtra("categorymodel");
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            tabLayout.addTab(tabLayout.newTab().setText(categoryName));
            if (getIntent().hasExtra("isPush")) {
                String strMessage = getIntent().getStringExtra("message");
                HashMap<String, Object> eventValue = new HashMap<>();
                eventValue.put("af_message", strMessage);
            }
        }else if (flag == 11){
            categoryName = getIntent().getStringExtra("categoryname");
            categoryId = getIntent().getStringExtra("categoryid");
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            tabLayout.addTab(tabLayout.newTab().setText(categoryName));
        }
        setupViewPager();
        // Uses a second DatabaseHelper, opened if needed, just to store the "uniqId" extra; an
        // empty or null value is ignored.
        if (getIntent().hasExtra("uniqId")){
            String uniqId = getIntent().getStringExtra("uniqId");
            if (uniqId!=null && !uniqId.isEmpty()){
                DatabaseHelper helper = new DatabaseHelper(this);
                SQLiteDatabase db = helper.getDatabase();
                if (!db.isOpen()) {
                    helper.open();//Opening database
                }
                helper.updateUniqId(uniqId);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magcategory);
        applyStatusBarColor(R.color.magazineStatusColor);

        // A screen_type resource of "1" locks the screen to portrait and uses a -5 toolbar margin
        // instead of -25.
        screenType = getResources().getString(R.string.screen_type);
        if (screenType.equals("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        // The cast requires the toolbar's parent in activity_magcategory to be a LinearLayout.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
        if (!screenType.equals("1")) {
            param.setMargins(-25, 0, 0, 0);
        } else {
            param.setMargins(-5, 0, 0, 0);
        }

        // The database must be open before init, since flag 4 reads its categories from it.
        database = new DatabaseHelper(this);
        SQLiteDatabase db = database.getDatabase();
        if (!db.isOpen()) {
            database.open();//Opening database
        }
        init();
        // This reads the raw extra again, not the index setupViewPager matched by name. If
        // categoryName matches index 3 but no "position" extra is sent, the indexing data
        // describes category 0.
        int position = getIntent().getIntExtra("position", 0);

        fromSearch = getIntent().getIntExtra("from_search", 0);

        // App Indexing data for the initially shown category
        if (fromSearch != 1 && flag != 5)
            if (categories != null && categories.size() > 0) {
                apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

                name = categories.get(position).getName();
                description = "Newsstand -" + categories.get(position).getName();
                schemaType = "http://schema.org/Magazine";
                String urlName = name;
                url = "http://www.magazines.example/magazine/cat/"+categories.get(position).getCategory_id()+"/"+urlName;
                // Spaces become %20, and both straight and curly apostrophes become a backslash
                // plus apostrophe. For example, "Men's Health" turns into "Men\'s%20Health".
                url = url.replace(" ", "%20").replace("'", "\\'").replace("’", "\\'");
            }
    }

    private void onCategorySelected(String name) {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from a push with isPush "1", SplashActivity is started before
        // finishing, so leaving this screen does not leave the app.
        if (getIntent().hasExtra("isPush")) {
            String isPush = getIntent().getStringExtra("isPush");
            if (isPush.equalsIgnoreCase("1")) {
                Intent intent = new Intent(MagazineCategoryActivity.this, SplashActivity.class);
                startActivity(intent);
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (flag != 4 && fromSearch != 1) { //*If the Current flag and fromSearch variable values are not equal to 4 and 1 respectively, then register the connection*
            if (apiClient != null && flag != 5) {
                // Connects before starting the view action; onStop does the reverse, ending the
                // action and then disconnecting.
                apiClient.connect();
                AppIndex.AppIndexApi.start(apiClient, buildViewAction());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (flag != 4 && fromSearch != 1) {
            if (apiClient != null && flag != 5) {
                AppIndex.AppIndexApi.end(apiClient, buildViewAction());
                apiClient.disconnect();
            }
        }
    }

    /**
     * Builds the App Indexing view action for the current category
     * */
    public Action buildViewAction() {
        Thing object = new Thing.Builder().setName(name).setDescription(description).setUrl(Uri.parse(url)).build();
        return new Action.Builder("http://schema.org/ViewAction").setObject(object).setActionStatus("http://schema.org/CompletedActionStatus").build();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // notifyDataSetChanged makes the pager call getItemPosition for each live fragment, which
        // is where the grids redo their layout for the new configuration.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Reads the outer activity's flag, lists, maps and tabLayout directly, so it must only be used
     * after init has filled them.
     */
    public class MagazinePagerAdapter extends FragmentStatePagerAdapter {

        Context context;
        ViewPager viewPager;

        public MagazinePagerAdapter(FragmentManager fm, Context context, ViewPager viewPager) {
            super(fm);
            this.context = context;
            this.viewPager = viewPager;
        }

        @Override
        public int getCount() {
            // Any single-tab mode shows exactly one page whatever the list size. For example, flag
            // 1 with 20 search results still has one page. Flags 5 and 11 always add one tab, so
            // they take this path.
            if (tabLayout != null && tabLayout.getTabCount() == 1) {
                return 1;
            } else {
                if (flag == 0) {
                    return categories.size();
                } else if (flag == 1) {
                    return searchMagazines.size();
                } else if (flag == 2) {
                    return myInterestMagazines.size();
                } else if (flag == 4) {
                    return categories.size();
                }
                return 0;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // super returns POSITION_UNCHANGED, so existing fragments are kept; this hook only
            // refreshes their layout manager.
            if (object instanceof MagazineGridFragment) {
                ((MagazineGridFragment) object).setupLayoutManager();
            }
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            MagazineGridFragment fragment = new MagazineGridFragment();
            Bundle args = new Bundle();
            if (flag == 1) {
                args.putSerializable("mSearchMagazineModel", searchMagazines);
                args.putString("categoryid", "0");
                args.putInt("flag", flag);
            } else if (flag == 2) {
                args.putSerializable("myInterestModel", myInterestMagazines);
                args.putInt("flag", flag);
            } else if (flag == 4) {
                if (categoryName != null && categoryName.equalsIgnoreCase("Popular on evrorex")) {
                    //Popular on evrorex
                    args.putString("categoryid", ""+categoryId);
                    args.putInt("flag", flag);
                    args.putSerializable("magazineList", magazineListMap.get(categoryId));
                    args.putSerializable("magazineCount", magazineCountMap.get(categoryId));
                } else {
                    // This overwrites the shared categoryId field with the id of the page being
                    // built. The pager also builds neighbouring pages, so the field holds the last
                    // page built, not necessarily the one shown.
                    categoryId = categories.get(position).getCategory_id();
                    args.putString("categoryid", ""+categoryId);
                    args.putInt("flag", flag);
                    args.putSerializable("magazineList", magazineListMap.get(categoryId));
                    args.putSerializable("magazineCount", magazineCountMap.get(categoryId));
                }
            } else if (flag == 5) {
                args.putString("categoryid", ""+categoryId);
                args.putInt("flag", flag);
                args.putSerializable("magazineList", magazineListMap.get(categoryId));
                args.putSerializable("magazineCount", magazineCountMap.get(categoryId));
                args.putSerializable("myInterestModel", categories);
            } else if (flag == 11) {
                args.putString("categoryid", ""+categoryId);
                args.putInt("flag", flag);
                args.putSerializable("magazineList", magazineListMap.get(categoryId));
                args.putSerializable("magazineCount", magazineCountMap.get(categoryId));
            } else {
                categoryId = categories.get(position).getCategory_id();
                args.putString("categoryid", ""+categoryId);
                args.putInt("flag", flag);
                args.putSerializable("magazineList", magazineListMap.get(categoryId));
                args.putSerializable("magazineCount", magazineCountMap.get(categoryId));
            }
            // Gives the fragment a reference to the hosting pager along with its arguments.
            fragment.setViewPager(viewPager);
            fragment.setArguments(args);
            return fragment;
        }
    }
}

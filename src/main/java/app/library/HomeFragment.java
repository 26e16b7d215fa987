/*
 * Builds the library home screen as a single-column RecyclerView of HomeSection rows fed to
 * HomeSectionAdapter. Local rows (continue reading, favorites, recently visited, bookmarks) come
 * from DatabaseHelper queries and stored preferences. Remote rows come from background tasks whose
 * callbacks append their result before the adapter's progress row and then start the next loader,
 * so sections arrive as a chain: bookmarks lead to the popular loader, collections to new
 * arrivals, popular categories to popular keywords, and keywords to the category pages. The fields
 * database, userDetails and language are shared by all of these and are set in onCreateView before
 * any loader starts. The fragment also wires the toolbar, search, menu and account clicks and
 * hides or shows the host's bottom navigation on scroll.
 */
package app.library;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.HomeSectionAdapter;
import database.DatabaseHelper;
import app.magazine.tasks.ArticlesForYouTask;
import app.magazine.tasks.BecauseYouReadTask;
import app.magazine.tasks.CollectionsLoader;
import app.magazine.tasks.HomeSectionLoader;
import app.magazine.tasks.HomeSectionsTask;
import app.magazine.tasks.PopularCategoriesTask;
import app.magazine.tasks.PopularKeywordsTask;
import app.magazine.tasks.RecommendedReadsTask;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.Category;
import com.evrorex.maglibrary.models.CollectionsModel;
import com.evrorex.maglibrary.models.Followings;
import com.evrorex.maglibrary.models.GetMagazineData;
import com.evrorex.maglibrary.models.HomeSection;
import com.evrorex.maglibrary.models.MagData;
import com.evrorex.maglibrary.models.MagDataResponse;
import com.evrorex.maglibrary.models.OnMyDevice;
import com.evrorex.maglibrary.models.Purchases;
import com.evrorex.maglibrary.models.SearchedHistory;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.search.model.PopularKeywords;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.BackgroundTask;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.evrorex.maglibrary.views.FragmentHost;
import com.evrorex.maglibrary.views.LibraryScrollListener;
import com.evrorex.maglibrary.views.EvrorexTextViewMontserrat;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends Fragment implements HomeSectionLoader.HomeSectionListener, PopularCategoriesTask.HomeSectionsCallback, PopularKeywordsTask.PopularKeywordsCallback, ArticlesForYouTask.ArticlesListener,
        BecauseYouReadTask.RelatedListener,
        RecommendedReadsTask.RecommendedListener, HomeSectionsTask.HomeSectionsListener, CollectionsLoader.CollectionsListener {

    /**
     * Created in onCreateView with one initial row; callbacks arriving before then skip it where
     * they check for null.
     */
    private HomeSectionAdapter adapter;
    /**
     * Stored in onAttach and used for the adapter, logging, network checks and preferences.
     */
    private Context context;
    private UserDetails userDetails;
    private DatabaseHelper database;
    private RecyclerView recyclerView;
    /**
     * One-based cursor into tempSelected, advanced by onOtherLoaded after each category section
     * arrives and read by loadCategorySection.
     */
    private int categoryPage = 1;
    private AccountListener accountListener;
    private ArrayList<HomeSection> homeSections = new ArrayList<>();
    private ArrayList<Category> categories = new ArrayList<>();
    private EvrorexTextViewMontserrat titleView;
    private TextView searchView;
    private Toolbar toolbar;
    private ImageView menuIcon;
    private FragmentHost mActivity;
    private LinearLayout searchParent;
    private ImageView userIcon;
    private View rootView;
    private CollapsingToolbarLayout collapsingToolbar;
    private FrameLayout goldFrame;
    /**
     * Store language filter read from the store_language preference, defaulting to mag_lang='All';
     * the list builders treat empty, All and that default as no filter.
     */
    private String language;
    /**
     * Category ids from the comma-separated mag_temp_selected preference, filled in
     * onNewArrivalsLoaded; loadCategorySection indexes it, so it must be set before the first
     * category page is requested.
     */
    private String[] tempSelected;

    /**
     * Builds MagData for each favorite magazine matching the user's age rating and the store
     * language, filling gold state from the local magazine table, with "0" when no row exists. An
     * item is kept only if its id is non-empty and the showMagazines preference, defaulting to
     * "0", allows its gold state. The preference is reread on every pass of the loop.
     */
    private ArrayList getFavorites() {
        ArrayList<MagData> array = new ArrayList<>();
        ArrayList<Purchases> favorites = database.getFavoriteMagazines(userDetails.getAgeRating(), language);
        ArrayList<MagData> items = new ArrayList<>();
        for (int x = 0; x < favorites.size(); x++) {
            ArrayList<GetMagazineData> magData = database.getMagazineData(favorites.get(x).getMagId());

            MagData item = new MagData();
            item.setImgPath(favorites.get(x).getImagePath());
            item.setObjectID(favorites.get(x).getMagId());
            if (magData.size() > 0) {
                item.setIsGold(magData.get(0).getMag_gold());
            } else {
                item.setIsGold("0");
            }
            if (favorites.get(x).getMagName() == null) {
                item.setMagName("");
            } else {
                item.setMagName(favorites.get(x).getMagName());
            }
            String showMagazines = AppPreferences.getInstance(getContext()).getStringOrDefault("showMagazines", "0");
            if (!item.getObjectID().isEmpty() && AppUtils.isMagazineTypeAllowed(showMagazines, item.getIsGold())) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Tints the same user icon by account type using MULTIPLY: type "1" gets opaque yellow, type
     * "2" the magazine color, and any other type gets -1, which is opaque white and leaves the
     * drawable's colors unchanged. Needs database and userDetails to be set first.
     */
    private void updateUserIcon() {
        if (database.isUserOfType(userDetails.getUuID(), "1")) {
            userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_user));
            userIcon.setColorFilter(0xfffff000, PorterDuff.Mode.MULTIPLY);
        } else if (database.isUserOfType(userDetails.getUuID(), "2")) {
            userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_user));
            userIcon.setColorFilter(getResources().getColor(R.color.magazineColor), PorterDuff.Mode.MULTIPLY);
        } else {
            userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_user));
            userIcon.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Rewrites the first entry: a non-empty result becomes view type 9 with the magazine name in
     * the title, an empty one becomes type 8 with the bare title. The adapter then matches it by
     * title, so a filled result lines up with the placeholder titled "BECAUSE YOU READ " plus the
     * name that onNewArrivalsLoaded added.
     */
    public void addBecauseYouRead(ArrayList<HomeSection> items, String magName) {
        if (items.get(0).getSectionDataArrayList().size() > 0) {
            items.set(0, new HomeSection("BECAUSE YOU READ " + magName, "", 9, items.get(0).getSectionDataArrayList(), items.get(0).isViewAll()));
        } else {
            items.set(0, new HomeSection("BECAUSE YOU READ ", "", 8, items.get(0).getSectionDataArrayList(), items.get(0).isViewAll()));
        }
        if (adapter != null) {
            adapter.replaceSectionByTitle(items);
        }
    }

    /**
     * Appends the delivered sections and then builds the bookmarks row with check set to true,
     * which also starts the popular loader.
     */
    @Override
    public void onHomeSectionsReady(ArrayList<HomeSection> sections) {
        if (adapter != null) {
            adapter.addSectionsBeforeProgress(sections);
        }
        // The logged value is only the seconds part of the clock: 125,000 ms gives 125 s and 125 %
        // 60 = 5, so these timings are comparable only within one minute.
        Log.v("HomeFragmentNew", "Bookmarks Started: " + (int) ((System.currentTimeMillis() / 1000) % 60));
        loadBookmarks(true);
    }

    /**
     * Used when bookmarks are reloaded with check false, so the existing bookmarks row is updated
     * in place rather than a second one appended.
     */
    public void showBookmarkSection(ArrayList<HomeSection> bookmarkSections) {

        if (adapter != null) {
            adapter.updateSectionByTitle(bookmarkSections);
        }
    }

    /**
     * Queries getContinueReading up to three times; the first result picks the view type (1 with a
     * subtitle when non-empty, 8 when empty) and a fresh query supplies the list.
     */
    public void loadContinueReading() {
        ArrayList<HomeSection> continueReadingSections = new ArrayList<>();
        if (getContinueReading().size() > 0) {
            continueReadingSections.add(new HomeSection("Continue Reading", "Magazines you haven't finished", 1, getContinueReading(), true));

        } else {
            continueReadingSections.add(new HomeSection("Continue Reading", "", 8, getContinueReading(), true));
        }
        if (adapter != null) {
            adapter.replaceContinueReading(continueReadingSections);
        }
    }

    /**
     * Same pattern as continue reading: a non-empty favorites list gets type 1, an empty one type
     * 8, both with view-all enabled, and the adapter replaces the existing favorites row.
     */
    public void loadFavorites() {
        ArrayList<HomeSection> favoritesSections = new ArrayList<>();
        if (getFavorites().size() > 0) {
            favoritesSections.add(new HomeSection("My Favorites", "", 1, getFavorites(), true));
        } else {
            favoritesSections.add(new HomeSection("My Favorites", "", 8, getFavorites(), true));
        }
        if (adapter != null) {
            adapter.replaceMyFavorites(favoritesSections);
        }

    }

    /**
     * Recently visited uses type 12 when non-empty and 8 when empty, with view-all disabled in
     * both cases.
     */
    public void loadRecentlyVisited() {
        ArrayList<HomeSection> continueReadingSections = new ArrayList<>();

        if (getRecentlyVisited().size() > 0) {
            continueReadingSections.add(new HomeSection("Recently Visited", "", 12, getRecentlyVisited(), false));
        } else {
            continueReadingSections.add(new HomeSection("Recently Visited", "", 8, getRecentlyVisited(), false));
        }
        if (adapter != null) {
            adapter.replaceRecentlyVisited(continueReadingSections);
        }
    }

    /**
     * Appends the popular-categories result and then starts the popular keywords task for the
     * user's store, whose callback is onKeywords.
     */
    @Override
    public void onSectionsLoaded(ArrayList<HomeSection> sections) {
        if (adapter != null) {
            adapter.addSectionsBeforeProgress(sections);
        }
        Log.v("HomeFragmentNew", "Popular Topics Started: " + (int) ((System.currentTimeMillis() / 1000) % 60));
        PopularKeywordsTask task = new PopularKeywordsTask(this, userDetails.getStoreID());
        task.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Appends the sections and, only when the network is up, starts the collections loader, whose
     * callback onCollectionsLoaded continues the chain.
     */
    @Override
    public void onSectionsReady(ArrayList<HomeSection> sections) {
        if (adapter != null) {
            adapter.addSectionsBeforeProgress(sections);
        }
        if (AppUtils.isNetworkAvailable(context)) {
            // Store id resolution: if the database was never opened it is opened here and user
            // details reloaded. A missing store id falls back to "4"; when database already
            // exists, an empty store id also falls back to "4".
            String mStoreId;
            if (database == null) {
                database = new DatabaseHelper(context);
                database.open();
                userDetails = database.getUserDetails();
                if (userDetails != null && userDetails.getStoreID() != null) {
                    mStoreId = userDetails.getStoreID();
                } else {
                    mStoreId = "4";
                }
            } else if (userDetails != null && !(userDetails.getStoreID() == null) && !userDetails.getStoreID().isEmpty()) {
                mStoreId = userDetails.getStoreID();
            } else {
                mStoreId = "4";
            }
            Log.v("HomeFragmentNew", "Collections Started: " + (int) ((System.currentTimeMillis() / 1000) % 60));
            CollectionsLoader category = new CollectionsLoader(this, mStoreId);
            category.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * A null response adds nothing. Otherwise the hits become a single section, type 9 titled with
     * the magazine name or type 8 when there are no hits, handed to addBecauseYouRead.
     */
    @Override
    public void onRelatedMagazines(MagDataResponse becauseYouReadData, String magName) {
        if (becauseYouReadData != null) {
            ArrayList<HomeSection> atleastOneSection = new ArrayList<>();

            if (becauseYouReadData.getHits().size() > 0) {
                atleastOneSection.add(new HomeSection("BECAUSE YOU READ " + magName, "", 9, (ArrayList) becauseYouReadData.getHits(), false));
            } else {
                atleastOneSection.add(new HomeSection("BECAUSE YOU READ ", "", 8, (ArrayList) becauseYouReadData.getHits(), false));
            }
            addBecauseYouRead(atleastOneSection, magName);
        }
    }

    /**
     * Receives the article sections and adds the three local rows after them in a fixed order:
     * continue reading, favorites, recently visited. Each uses the empty-section type 8 when its
     * query returns nothing. A null list adds nothing. Unlike the other callbacks this one calls
     * the adapter without a null check, so it relies on onCreateView having run.
     */
    @Override
    public void onArticlesLoaded(ArrayList<HomeSection> sections) {
        if (sections != null) {
            if (getContinueReading().size() > 0) {
                sections.add(new HomeSection("Continue Reading", "Magazines you haven't finished", 1, getContinueReading(), true));

            } else {
                sections.add(new HomeSection("Continue Reading", "", 8, getContinueReading(), true));
            }
            if (getFavorites().size() > 0) {
                sections.add(new HomeSection("My Favorites", "", 1, getFavorites(), true));

            } else {
                sections.add(new HomeSection("My Favorites", "", 8, getFavorites(), true));
            }
            if (getRecentlyVisited().size() > 0) {
                sections.add(new HomeSection("Recently Visited", "", 12, getRecentlyVisited(), false));

            } else {
                sections.add(new HomeSection("Recently Visited", "", 8, getRecentlyVisited(), false));
            }
            adapter.addSectionsBeforeProgress(sections);
            if (context != null) {
                Log.v("HomeFragmentNew", "Banners Started: " + (int) ((System.currentTimeMillis() / 1000) % 60));
            }
            HomeSectionsTask task = new HomeSectionsTask(this, context);
        }
    }

    /**
     * A null result stops this branch of the chain; otherwise the sections are appended and the
     * popular categories task is started with the shared database, ending in onSectionsLoaded.
     */
    @Override
    public void onPopularLoaded(ArrayList<HomeSection> sections) {
        if (sections != null) {
            if (adapter != null) {
                adapter.addSectionsBeforeProgress(sections);
            }
            Log.v("HomeFragmentNew", "Popular Categories Started: " + (int) ((System.currentTimeMillis() / 1000) % 60));
            PopularCategoriesTask task = new PopularCategoriesTask(HomeFragment.this, database);
            task.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    /**
     * Adds one "because you read" placeholder per recent read, at most two: five recent reads give
     * two placeholders, one gives one. Each placeholder is empty type 8 titled with the magazine
     * name, paired with a BecauseYouReadTask for that magazine. With no recent reads, two untitled
     * placeholders are added instead. Both branches then load tempSelected and choose recommended
     * reads for a signed-in user with followings, otherwise popular keywords.
     */
    @Override
    public void onNewArrivalsLoaded(ArrayList<HomeSection> sections) {
        if (adapter != null) {
            adapter.addSectionsBeforeProgress(sections);
        }
        // User type passed to the related-magazines task: "1" when the database marks the user as
        // type 1, otherwise "2".
        String sUserType = "2";

        if (database.isUserOfType(userDetails.getUuID(), "1")) sUserType = "1";
        ArrayList<OnMyDevice> onMyDevices = new ArrayList<>();
        onMyDevices = database.getRecentReads("1", userDetails.getAgeRating());
        int onMyDeviceForBecauseYouRead = onMyDevices.size();
        // Caps the number of placeholder sections and related-magazine requests at two.
        if (onMyDeviceForBecauseYouRead > 2)
            onMyDeviceForBecauseYouRead = 2;
        if (onMyDevices.size() > 0) {
            for (int l = 0; l < onMyDeviceForBecauseYouRead; l++) {
                ArrayList<HomeSection> atleastOneSection = new ArrayList<>();
                ArrayList<MagData> magDataArrayList = new ArrayList<>();
                atleastOneSection.add(new HomeSection("BECAUSE YOU READ " + onMyDevices.get(l).getMn(), "", 8, magDataArrayList, false));
                // These placeholders go through addSections rather than addSectionsBeforeProgress,
                // so their position relative to the progress row is decided by the adapter.
                adapter.addSections(atleastOneSection);
                BecauseYouReadTask readTask = new BecauseYouReadTask(this, onMyDevices.get(l).getMid(),
                        sUserType, userDetails.getStoreID(), userDetails.getAgeRating(), onMyDevices.get(l).getMn());
            }
            // The category list for the later category pages is filled here, before popular
            // keywords can reach onKeywords and loadCategorySection.
            tempSelected = AppPreferences.getInstance(getActivity()).getString("mag_temp_selected").split(",");
            ArrayList<Followings> followings = new ArrayList<>();
            followings = database.getFollowings(userDetails.getUuID());
            // Recommended reads need a user id that is non-null and not "0" plus at least one
            // following; anything else falls through to popular keywords.
            if (userDetails != null && !(userDetails.getUserID() == null) && !userDetails.getUserID().equalsIgnoreCase("0") && followings != null && followings.size() > 0) {
                Log.v("HomeFragmentNew", "Recommonded Reads Started: " + (int) ((System.currentTimeMillis() / 1000) % 60));
                RecommendedReadsTask task = new RecommendedReadsTask(this, userDetails.getStoreID(), userDetails.getUuID());
            } else {
                Log.v("HomeFragmentNew", "Popular Topics Started: " + (int) ((System.currentTimeMillis() / 1000) % 60));
                PopularKeywordsTask task = new PopularKeywordsTask(this, userDetails.getStoreID());
                task.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        } else {
            for (int l = 0; l < 2; l++) {
                ArrayList<HomeSection> atleastOneSection = new ArrayList<>();
                ArrayList<MagData> magDataArrayList = new ArrayList<>();
                atleastOneSection.add(new HomeSection("BECAUSE YOU READ ", "", 8, magDataArrayList, false));
                adapter.addSectionsBeforeProgress(atleastOneSection);
            }
            tempSelected = AppPreferences.getInstance(getActivity()).getString("mag_temp_selected").split(",");
            ArrayList<Followings> followings = new ArrayList<>();
            followings = database.getFollowings(userDetails.getUuID());
            if (userDetails != null && !(userDetails.getUserID() == null) && !userDetails.getUserID().equalsIgnoreCase("0") && followings != null && followings.size() > 0) {
                RecommendedReadsTask task = new RecommendedReadsTask(this, userDetails.getStoreID(), userDetails.getUuID());
            } else {
                PopularKeywordsTask task = new PopularKeywordsTask(this, userDetails.getStoreID());
                task.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        }
    }

    /**
     * Non-empty collections become a type 7 row, an empty list a type 8 row, and null adds no row.
     * In every case the new arrivals loader ("NA") still starts when the network is available.
     */
    @Override
    public void onCollectionsLoaded(ArrayList<CollectionsModel> collections) {
        if (collections != null) {
            ArrayList<HomeSection> collectionSections = new ArrayList<>();
            if (collections.size() > 0) {
                collectionSections.add(new HomeSection("COLLECTIONS", "", 7, collections, false));

            } else {
                collectionSections.add(new HomeSection("COLLECTIONS", "", 8, collections, false));
            }
            if (adapter != null) {
                adapter.addSectionsBeforeProgress(collectionSections);
            }
        }
        if (AppUtils.isNetworkAvailable(context)) {
            String sMagType = AppPreferences.getInstance(getContext()).getString("showMagazines");

            Log.v("HomeFragmentNew", "New Arrivals Started: " + (int) ((System.currentTimeMillis() / 1000) % 60));
            HomeSectionLoader task = new HomeSectionLoader(userDetails.getStoreID(), userDetails.getAgeRating(), language, "NA", this, "NEW ARRIVALS", sMagType);
            task.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    /**
     * A null or empty result ends the category chain. After the popular section the cursor stays
     * put, so page 1 is loaded next; after each category section it advances by one. With two
     * selected categories the pages go 1, 2, and then 3, which adds the interests row.
     */
    @Override
    public void onOtherLoaded(ArrayList<HomeSection> sections) {
        if (sections != null) {
            if (sections.size() > 0) {
                if (adapter != null) {
                    adapter.addSectionsBeforeProgress(sections);
                }
                if (!sections.get(0).getTitle().equals("POPULAR ON READORA"))
                    categoryPage++;
                loadCategorySection(categoryPage);
            }
        }
    }

    /**
     * Keeps only bookmarks whose two spread thumbnails are both on disk. The page comes from the
     * part of getPi before the first dash. An even page n gives the spread n-1 and n, an odd page
     * n gives n-2 and n-1. For "6-7": 6 is even, so pages 5 and 6; for "7": pages 5 and 6 too. A
     * page text that is not a number makes parseInt throw.
     */
    public void loadBookmarks(boolean check) {
        ArrayList<Bookmarks> bookmark = new ArrayList<>();
        bookmark = database.getBookmarks(userDetails.getUuID(), "1", "", userDetails.getAgeRating());

        ArrayList<Bookmarks> finalArray = new ArrayList<>();
        for (Bookmarks mag : bookmark) {
            int leftPage = 0;
            int rightPage = 0;

            String[] pageNumber = mag.getPi().split("-");

            pageNumber[0] = pageNumber[0].trim();

            if (Integer.parseInt(pageNumber[0]) % 2 == 0) {
                leftPage = Integer.parseInt(pageNumber[0]) - 1;
                rightPage = Integer.parseInt(pageNumber[0]);
            } else {
                leftPage = Integer.parseInt(pageNumber[0]) - 2;
                rightPage = Integer.parseInt(pageNumber[0]) - 1;
            }

            // Thumbnail files are expected at basePath/mid/mid/issueId/page_1, with the magazine
            // id repeated twice in the path.
            String leftThumbPath = EvrorexApp.basePath + "/" + mag.getMid()
                    + "/" + mag.getMid() + "/" + mag.getIss_id()
                    + "/" + Integer.toString(leftPage) + "_1";

            String rightThumbPath = EvrorexApp.basePath + "/" + mag.getMid()
                    + "/" + mag.getMid() + "/" + mag.getIss_id()
                    + "/" + Integer.toString(rightPage) + "_1";

            File leftThumb = new File(leftThumbPath);
            File rightThumb = new File(rightThumbPath);

            if (leftThumb.exists() && rightThumb.exists()) {
                finalArray.add(mag);
            }
        }
        // An empty result stays type 8 without view-all; any kept bookmark switches the row to
        // type 13 with view-all enabled.
        HomeSection bookmarksection = new HomeSection("MY BOOKMARKS", "", 8, finalArray, false);

        if (finalArray.size() > 0) {
            bookmarksection = new HomeSection("MY BOOKMARKS", "", 13, finalArray, true);
        }

        ArrayList<HomeSection> bookmarkSections = new ArrayList<>();

        bookmarkSections.add(bookmarksection);

        // With check true the row is appended, which the first load needs. With check false, or
        // before the adapter exists, the existing row is updated by title instead.
        if (adapter != null && check)
            adapter.addSectionsBeforeProgress(bookmarkSections);
        else showBookmarkSection(bookmarkSections);

        // Only the first load, with check true, starts the popular loader with code "BS"; its
        // result arrives in onOtherLoaded under the title "POPULAR ON READORA".
        if (check) {
            String sMagType = AppPreferences.getInstance(getContext()).getString("showMagazines");
            Log.v("HomeFragmentNew", "Popular On Readora Started: " + (int) ((System.currentTimeMillis() / 1000) % 60));
            HomeSectionLoader task = new HomeSectionLoader(userDetails.getStoreID(), userDetails.getAgeRating(), language, "BS", this, "POPULAR ON READORA", sMagType);
            task.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be found before setupToolbar and the listeners below, which use these fields
        // directly.
        rootView = inflater.inflate(R.layout.homefragmet_new, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.homepage_recyclerview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        titleView = (EvrorexTextViewMontserrat) rootView.findViewById(R.id.magz_title);
        searchView = (TextView) rootView.findViewById(R.id.magazine_searchView);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.toolbar_layout);
        menuIcon = (ImageView) rootView.findViewById(R.id.img_open_menu);
        searchParent = (LinearLayout) rootView.findViewById(R.id.searchParent);
        userIcon = (ImageView) rootView.findViewById(R.id.img_open_login);

        // Records a page-view event for the home page each time the view is created.
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Page", "Home Page");
        properties.put("OS", "Android");
        AppUtils.logPageView(context, properties);

        setupToolbar(rootView);
        // mActivity and accountListener are set only when the host is a HomeActivity. The click
        // and scroll handlers check them for null.
        if (getActivity() instanceof HomeActivity) {
            mActivity = (FragmentHost) getActivity();
            accountListener = (AccountListener) getActivity();
        }
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HashMap<String, Object> properties = new HashMap<>();
                properties.put("OS", "Android");
                properties.put("Action", "HP - Hamburger");
                properties.put("Page", "Home Page");
                properties.put("Type", "Hamburger Page");
                AppUtils.logEvent(context, properties);
                if (mActivity != null) {
                    mActivity.openMenu();
                }
            }
        });
        searchParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActivity != null) {
                    // The shared-element transition on the search hint is only built on Lollipop
                    // and above; older versions pass null options to openSearch.
                    ActivityOptionsCompat options = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), searchView, "search_hint_txt");
                    }
                    mActivity.openSearch(options);
                }


            }
        });
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountListener != null) {
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("OS", "Android");
                    properties.put("Type", "My Account Page");
                    properties.put("Action", "HP - User Icon");
                    properties.put("Page", "Home Page");

                    AppUtils.logEvent(getActivity(), properties);

                    accountListener.onAccountClick();
                }
            }
        });

        goldFrame = (FrameLayout) rootView.findViewById(R.id.goldFrame);
        // Always hidden on this screen.
        goldFrame.setVisibility(View.GONE);

        AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            // verticalOffset is zero when the app bar is fully expanded and grows more negative as
            // it collapses; the search row hides only past 120 pixels of collapse and shows again
            // otherwise.
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // hide the search bar once the app bar is collapsed far enough
                if (verticalOffset == 0) {
                    searchParent.setVisibility(View.VISIBLE);
                } else if (verticalOffset < -120) {
                    searchParent.setVisibility(View.GONE);
                } else {
                    searchParent.setVisibility(View.VISIBLE);
                }
            }
        });
        // Must run before the language read and updateUserIcon, and before any use of userDetails
        // below, which all depend on database and userDetails.
        initUserData();

        String store_language = "" + AppPreferences.getInstance(getActivity()).getStringOrDefault("store_language", "mag_lang='All'");

        language = store_language;

        String category_order = AppPreferences.getInstance(context).getString("mag_orderid");

        // The adapter starts with one type-14 row with no data; later sections are inserted around
        // it and the adapter's progress row.
        HomeSection firstItem = new HomeSection("", "", 14, null, false);
        ArrayList<HomeSection> initialOrder = new ArrayList<>();
        initialOrder.add(firstItem);

        adapter = new HomeSectionAdapter(context, initialOrder);
        recyclerView.setAdapter(adapter);

        Log.v("HomeFragmentNew", "ArticlesForYou Started: " + (int) ((System.currentTimeMillis() / 1000) % 60));
        // The category order from mag_orderid is passed along with store id and age rating; the
        // resulting sections arrive in onArticlesLoaded.
        ArticlesForYouTask task = new ArticlesForYouTask(this, userDetails.getStoreID(), userDetails.getAgeRating(), category_order);

        updateUserIcon();

        recyclerView.setOnScrollListener(new LibraryScrollListener() {
            @Override
            public void onScrollDown() {
                if (mActivity != null) {
                    mActivity.onHideBottomNavRequested();
                }
            }

            @Override
            public void onScrollUp() {
                if (mActivity != null) {
                    mActivity.showBottomNavigation();
                }
            }
        });

        return rootView;
    }

    /**
     * Lazily initializes database and user details, then lists unfinished issues sorted by
     * OnMyDevice's natural order. An issue is kept only when its magazine row exists, the user's
     * age rating allows it and the showMagazines preference allows its gold state. A null language
     * keeps every such issue; an All-type language needs a non-empty magazine id. A specific
     * language needs the magazine's language code to appear as a substring of the language string.
     */
    public ArrayList<MagData> getContinueReading() {
        ArrayList<OnMyDevice> onMyDeviceArrayList = new ArrayList<>();
        ArrayList<MagData> magData = new ArrayList<>();

        if (userDetails == null || database == null) {
            initUserData();
        }
        onMyDeviceArrayList = database.getContinueReadingIssues("1", userDetails.getAgeRating());

        if (onMyDeviceArrayList.size() > 0) {
            Collections.sort(onMyDeviceArrayList);
        }
        ArrayList<MagData> finalArray = new ArrayList<>();

        for (int i = 0; i < onMyDeviceArrayList.size(); i++) {
            MagData magDataArray = new MagData();
            magDataArray.setMagName(onMyDeviceArrayList.get(i).getEn());
            magDataArray.setImgPath(onMyDeviceArrayList.get(i).getIssueImage());
            magDataArray.setObjectID(onMyDeviceArrayList.get(i).getMid());
            magDataArray.setIssueId(onMyDeviceArrayList.get(i).getEid());

            ArrayList<GetMagazineData> list = database.getMagazineData(onMyDeviceArrayList.get(i).getMid());

            String sMagType = AppPreferences.getInstance(getContext()).getString("showMagazines");
            if (list.size() > 0) {

                if (AppUtils.isAgeAllowed(userDetails.getAgeRating(), list.get(0).getAge_rate()) && AppUtils.isMagazineTypeAllowed(sMagType, list.get(0).getMag_gold())) {
                    magDataArray.setIsGold(list.get(0).getMag_gold());

                    if (language != null && (language.isEmpty() || language.equalsIgnoreCase("All") || language.equalsIgnoreCase("mag_lang='All'")) && !onMyDeviceArrayList.get(i).getMid().isEmpty()) {
                        magData.add(magDataArray);
                    } else if (language != null && !language.isEmpty()) {
                        if (list.get(0).getLangCode() != null && language.contains(list.get(0).getLangCode())) {
                            magData.add(magDataArray);
                        }
                    } else {
                        magData.add(magDataArray);
                    }
                }
            }
        }
        return magData;
    }

    /**
     * Opens the database only when either field is missing, so repeated calls reuse the existing
     * connection; the open() call is skipped if the underlying database is already open.
     */
    public void initUserData() {


        if (userDetails == null || database == null) {
            database = new DatabaseHelper(getActivity());
            if (!database.getDatabase().isOpen()) {
                database.open();
            }
            userDetails = database.getUserDetails();
        }
    }

    /**
     * categoryPage is one-based, so page p loads tempSelected[p-1] under its category name. With
     * ["3","7"], page 1 loads "3", page 2 loads "7", page 3 adds the closing interests row and
     * removes the progress row, and any higher page does nothing.
     */
    public void loadCategorySection(final int categoryPage) {
        if (categoryPage <= tempSelected.length) {
            String sMagType = AppPreferences.getInstance(getContext()).getString("showMagazines");
            HomeSectionLoader task = new HomeSectionLoader(userDetails.getStoreID(), userDetails.getAgeRating(), language, tempSelected[categoryPage - 1], this, database.getCategoryName(tempSelected[categoryPage - 1]), sMagType);
            task.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else if (categoryPage == tempSelected.length + 1) {
            ArrayList<HomeSection> sections = new ArrayList<>();
            ArrayList<Category> categories = new ArrayList<>();
            categories = database.getCategories("1");
            String reOrderCategory = AppPreferences.getInstance(context).getString("mag_orderid");

            String[] reOrderCategoryLength = reOrderCategory.split(",");
            for (int i = 0; i < categories.size(); i++) {
                System.out.println("@@@ mCategoryItems " + categories.get(i).getCategory_id());
            }
            String value = "Add more interests";

            System.out.println("@@@ reOrderCategory " + reOrderCategory);
            System.out.println("@@@ reOrderCategoryLength " + reOrderCategoryLength);

            // The closing row reads "Edit my interests" only when the saved category order has as
            // many comma-separated entries as there are categories of type "1"; otherwise it
            // invites adding more.
            if (reOrderCategoryLength.length == categories.size()) {
                value = "Edit my interests";
            }
            // The closing row is type 5 with view-all enabled, and its data list is the sections
            // list itself.
            sections.add(new HomeSection(value, "", 5, sections, true));

            adapter.addSectionsBeforeProgress(sections);
            adapter.removeProgress();
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * Decodes the search history from preferences with Gson; a null or empty string yields no
     * history. Each magazine id is looked up locally and kept if its age rating and language pass,
     * using the same language rules as getContinueReading. The showMagazines value is first
     * reduced to "1" when it is "2" and to "0" for anything else, so the type check here differs
     * from the raw value used for favorites.
     */
    public ArrayList getRecentlyVisited() {

        Gson gson = new Gson();
        List<SearchedHistory> searchedHistory = new ArrayList<>();

        String countryObjtStr = AppPreferences.getInstance(getContext()).getSearchHistory();

        Type type = new TypeToken<List<SearchedHistory>>() {
        }.getType();

        if (countryObjtStr == null || countryObjtStr.equalsIgnoreCase("")) {
            searchedHistory = new ArrayList<>();
        } else {
            searchedHistory = gson.fromJson(countryObjtStr, type);
        }

        ArrayList<MagData> allRecents = new ArrayList<>();
        ArrayList<GetMagazineData> magazine = new ArrayList<>();

        String sMagType = AppPreferences.getInstance(getContext()).getStringOrDefault("showMagazines", "0");

        if (sMagType.equals("2")) {
            sMagType = "1";
        } else {
            sMagType = "0";
        }

        for (int i = 0; i < searchedHistory.size(); i++) {
            magazine = database.getMagazineData(searchedHistory.get(i).getMagId());

            if (magazine.size() > 0) {

                if (AppUtils.isAgeAllowed(userDetails.getAgeRating(), magazine.get(0).getAge_rate())) {

                    MagData magDataArray = new MagData();
                    magDataArray.setMagName(magazine.get(0).getMag_Name());
                    magDataArray.setImgPath(magazine.get(0).getAnd_lst_mag_img());
                    magDataArray.setObjectID(searchedHistory.get(i).getMagId());
                    magDataArray.setIsGold(magazine.get(0).getMag_gold());

                    if (language != null && (language.isEmpty() || language.equalsIgnoreCase("All") || language.equalsIgnoreCase("mag_lang='All'")) && !magDataArray.getObjectID().isEmpty()) {
                        if (AppUtils.isMagazineTypeAllowed(sMagType, magazine.get(0).getMag_gold()))
                            allRecents.add(magDataArray);
                    } else if (language != null && !language.isEmpty()) {
                        if (magazine.get(0).getLangCode() != null && language.contains(magazine.get(0).getLangCode())) {

                            if (AppUtils.isMagazineTypeAllowed(sMagType, magazine.get(0).getMag_gold()))
                                allRecents.add(magDataArray);
                        }
                    } else if (AppUtils.isMagazineTypeAllowed(sMagType, magazine.get(0).getMag_gold())) {

                        allRecents.add(magDataArray);
                    }

                }
            }
        }
        return allRecents;
    }

    public void setupToolbar(View rootView) {

        // Blanks the title and installs the toolbar as the support action bar, which needs the
        // host to be an AppCompatActivity.
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    /**
     * Forwards a single-row change to the adapter so one section can be redrawn without reloading
     * the list.
     */
    public void onSectionChanged(int position1) {
        if (adapter != null) {
            adapter.notifyItemAt(position1);
        }
    }

    /**
     * Only a non-empty keyword list adds a "Popular Topics" row (type 6). The chain then continues
     * to loadCategorySection at the current cursor either way, which needs tempSelected to be set
     * already.
     */
    @Override
    public void onKeywords(List<PopularKeywords> keywords) {
        ArrayList<HomeSection> keywordsSections = new ArrayList<>();

        if (keywords != null && keywords.size() > 0) {
            keywordsSections.add(new HomeSection("Popular Topics", "", 6, (ArrayList) keywords, true));

            adapter.addSectionsBeforeProgress(keywordsSections);

        }

        Log.v("HomeFragmentNew", "Magazine Categories Started: " + (int) ((System.currentTimeMillis() / 1000) % 60));
        loadCategorySection(categoryPage);
    }

    /**
     * The adapter matches sections by subtitle rather than title here.
     */
    public void updateSections(ArrayList<HomeSection> sections, String title) {
        if (adapter != null) {
            adapter.replaceSectionBySubTitle(sections);
        }
    }

    /**
     * Implemented by the host activity and called when the user icon is tapped, after an analytics
     * event is logged.
     */
    public interface AccountListener {
        public void onAccountClick();
    }


}

/*
 * Shows news categories as tabs over a ViewPager, fetching them from a remote API and falling back
 * to a per-language file cache. onCreate reads the country argument, the stored user details, the
 * device id and the tracker. The first onCreateView either requests categories or reads the cache
 * when offline. A non-empty response is saved to basePath/news/<lang> and then shown; an empty
 * response, a failure or being offline reads that file, and an error panel appears if it holds
 * nothing. The lang field decides both the request and the cache path, and showCategories sets
 * userId before trackCategory uses it.
 */
package app.library;

import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.google.android.material.tabs.TabLayout;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.LiveCategory;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.EvrorexApp;

import app.adapters.LiveCategoryPagerAdapter;
import app.network.ApiServiceFactory;
import analytics.NewsTracker;
import database.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsFragment extends Fragment {
    private String lang;
    /**
     * Defaults to "IN" unless the arguments carry a "country" key; it is sent with every category
     * request and tracking call.
     */
    private String country = "IN";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FrameLayout animateLayout;
    private LinearLayout noInternetLayout;
    private TextView failureText;
    private LiveCategoryPagerAdapter pagerAdapter;
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;
    private NewsTracker tracker;
    private String userId;
    private String deviceId;
    private UserDetails userDetails;
    /**
     * Kept across onCreateView calls, so a recreated view reuses the inflated hierarchy and its
     * loaded pager instead of fetching again.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("country")) {
            country = getArguments().getString("country");
        }

        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        // Opens the database only when it is not already open, before the user details are read.
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.open();
        }
        userDetails = dbHelper.getUserDetails();
        // Stored and passed as the device id on every category-view tracking call.
        deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        tracker = new NewsTracker(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates and starts loading; later calls return the same view after
        // detaching it from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.news_fragment, container, false);
            animateLayout = (FrameLayout) rootView.findViewById(R.id.news_fragment_animate_layout);
            viewPager = (ViewPager) rootView.findViewById(R.id.live_fragment_viewpager);
            tabLayout = (TabLayout) rootView.findViewById(R.id.live_fragment_sliding_tabs);
            noInternetLayout = (LinearLayout) rootView.findViewById(R.id.noInternet);
            failureText = (TextView) rootView.findViewById(R.id.news_fragment_failure_text_view);
            // Defaults to "en"; besides the request language it also names the cache file.
            lang = AppPreferences.getInstance(getActivity()).getString("lang_selected", "en");
            if (AppUtils.isNetworkAvailable(getActivity())) {
                // Acts as a loading indicator until the Retrofit callback hides it.
                animateLayout.setVisibility(View.VISIBLE);
                loadCategories(lang);
            } else {
                showCategoriesOrError();
            }
        } else if (rootView.getParent() != null) {
            // Reuse the already inflated view, detaching it from its previous parent
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Runs on every onCreateView, so the retry listener is set again each time on the same
        // layout.
        setupRetryClick();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the adapter's cache when the fragment leaves its activity.
        if (pagerAdapter != null) {
            pagerAdapter.clearCache();
        }
    }

    /**
     * Needs lang to be set by onCreateView first. A case-insensitive match, e.g. "EN" against
     * "en", leaves everything untouched.
     */
    public void changeLanguage(String newLang) {
        if (lang.equalsIgnoreCase(newLang)) {
            return;
        }
        if (pagerAdapter != null) {
            pagerAdapter.clearCache();
        }
        // The field is updated before loading because saveCategories builds its path from the
        // field, not from the argument, so the response is cached under the new language.
        lang = newLang;
        loadCategories(newLang);
    }

    /**
     * Writes the list with Java serialization, replacing any earlier cache for the current
     * language; errors are only printed, so a failed write does not stop the categories from being
     * shown.
     */
    private void saveCategories(List<LiveCategory> categories) {
        String dirPath = EvrorexApp.basePath + "/news";
        ensureDirectory(dirPath);
        String filePath = dirPath + "/" + lang;
        try {
            FileOutputStream fileOut = new FileOutputStream(filePath);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(categories);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If something other than a directory already sits at the path, it is deleted and recreated as
     * a directory.
     */
    private void ensureDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
        }
    }

    /**
     * The cache is null when the file is missing or unreadable; null or empty hides the pager and
     * shows the retry panel with a generic error message.
     */
    private void showCategoriesOrError() {
        List<LiveCategory> cached = readCachedCategories();
        if (cached == null || cached.size() == 0) {
            viewPager.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            failureText.setText(getActivity().getResources().getString(R.string.some_thing_went_wrong));
        } else {
            showCategories(cached);
        }
    }

    private void loadCategories(String lang) {
        Call<List<LiveCategory>> call = ApiServiceFactory.createDevMobileClApi().getLiveCategories(lang, country);
        call.enqueue(new Callback<List<LiveCategory>>() {
            @Override
            public void onResponse(Call<List<LiveCategory>> call, Response<List<LiveCategory>> response) {
                // The callback can arrive after the fragment is detached, when getActivity and its
                // resources are unavailable, so the result is then dropped.
                if (isAdded()) {
                    animateLayout.setVisibility(View.GONE);
                    // A null body, as on a non-success response, or an empty list goes to the
                    // cache fallback; only a non-empty list replaces the cache.
                    if (response.body() != null && response.body().size() > 0) {
                        saveCategories(response.body());
                        showCategories(response.body());
                    } else {
                        showCategoriesOrError();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<LiveCategory>> call, Throwable t) {
                if (isAdded()) {
                    animateLayout.setVisibility(View.GONE);
                    t.printStackTrace();
                    showCategoriesOrError();
                }
            }
        });
    }

    /**
     * Hides the panel and shows the pager before deciding; when offline the cache is read again,
     * which may bring the panel straight back.
     */
    private void setupRetryClick() {
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    loadCategories(lang);
                } else {
                    showCategoriesOrError();
                }
            }
        });
    }

    /**
     * Rebuilds everything on each call: tabs, a new adapter, the page listener and the tab
     * listener.
     */
    public void showCategories(final List<LiveCategory> categories) {
        tabLayout.removeAllTabs();
        for (int i = 0; i < categories.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(categories.get(i).getName()));
        }

        // Null, empty and "0" all map to "0", so tracking always gets a non-empty id.
        if (userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
            userId = "0";
        } else {
            userId = userDetails.getUserID();
        }

        pagerAdapter = new LiveCategoryPagerAdapter(getChildFragmentManager(), categories, viewPager, lang, country);
        viewPager.setAdapter(pagerAdapter);

        // The tab listener is attached only after the tabs are added, so the opening category is
        // reported here rather than by a selection event.
        if (categories.size() > 0) {
            HashMap<String, String> lAnalytics = new HashMap<String, String>();
            lAnalytics.put("OS", "Android");
            lAnalytics.put("Type", "News Page");
            lAnalytics.put("Action", "News Page - " + categories.get(0).getName());
            lAnalytics.put("Page", "News Page");
            AppUtils.trackEvent(getActivity(), lAnalytics);
            trackCategory(categories.get(0).getCategory_id());
        }

        tabLayout.setVisibility(View.VISIBLE);
        // Removing the previous listener keeps repeated calls from stacking page listeners on the
        // same pager.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        // Swipes move the tab indicator through this listener, while onTabSelected moves the
        // pager, keeping both in step.
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                HashMap<String, String> lAnalytics = new HashMap<String, String>();
                lAnalytics.put("OS", "Android");
                lAnalytics.put("Type", "News Page");
                lAnalytics.put("Action", "News Page - " + tab.getText());
                lAnalytics.put("Page", "News Page");
                AppUtils.trackEvent(getActivity(), lAnalytics);
                viewPager.setCurrentItem(tab.getPosition());

                // Tab positions match list indices because tabs were added in list order.
                if (categories.size() > 0) {
                    trackCategory(categories.get(tab.getPosition()).getCategory_id());
                }

                // A Flurry session is opened and closed around this single event; any exception is
                // printed so an analytics failure does not disturb the tab switch.
                String strID = DeviceUtils.getFlurryApiKey();
                try {
                    FlurryAgent.onStartSession(getActivity(), strID);
                    AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(getActivity());
                    analyticsTracker.trackNewsCategory(categories.get(tab.getPosition()).getName(), lang);
                    FlurryAgent.onEndSession(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * Sends the view with a timestamp in seconds, Calendar's day of week (1 for Sunday to 7 for
     * Saturday) and the hour 0 to 23; for example Tuesday at 14:05 gives day "3" and hour "14".
     */
    private void trackCategory(String categoryId) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

        tracker.trackCategoryView(userId, "" + System.currentTimeMillis() / 1000, "Android", "0", lang, categoryId,
                "" + day, "" + hourOfDay, country, deviceId);
    }

    /**
     * Reads the file for the current language; a missing file, a read error or a cast failure is
     * printed and yields null, which callers treat like an empty list.
     */
    private List<LiveCategory> readCachedCategories() {
        String filePath = EvrorexApp.basePath + "/news/" + lang;
        List<LiveCategory> categories = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(filePath);
            ObjectInputStream in = new ObjectInputStream(fileIn);
            categories = (List<LiveCategory>) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return categories;
    }
}

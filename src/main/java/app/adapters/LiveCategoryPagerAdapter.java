/*
 * Pages through live news categories and creates one NewsListFragment per category. The fragment's
 * arguments carry the category's name and id, the language, the country, and any cached news model
 * and item count. Data stored with cacheCategory before a page's fragment is created is passed to
 * that fragment; clearCache drops it.
 */
package app.adapters;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.library.NewsListFragment;

import com.evrorex.maglibrary.models.LiveCategory;
import com.evrorex.maglibrary.models.NewsLiveModel;

import java.util.List;

public class LiveCategoryPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private List<LiveCategory> categories;
    /**
     * Both caches are keyed by category id and are filled together by cacheCategory.
     */
    private androidx.collection.SimpleArrayMap<String, NewsLiveModel> newsLiveCache = new androidx.collection.SimpleArrayMap<>();
    private androidx.collection.SimpleArrayMap<String, Integer> countCache = new androidx.collection.SimpleArrayMap<>();
    private ViewPager viewPager;
    private String userLanguage;
    private String countryCode;

    public LiveCategoryPagerAdapter(FragmentManager fm, List<LiveCategory> categories, ViewPager viewPager, String userLanguage, String countryCode) {
        super(fm);
        this.categories = categories;
        this.viewPager = viewPager;
        this.userLanguage = userLanguage;
        this.countryCode = countryCode;
    }

    // Saved state is deliberately not restored
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public int getCount() {
        // A null category list gives no pages.
        if (categories != null) {
            return categories.size();
        } else {
            return 0;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment also gets the ViewPager itself, set directly rather than through the
        // arguments.
        NewsListFragment newsListFragment = new NewsListFragment();
        newsListFragment.setViewPager(viewPager);

        String categoryId = categories.get(position).getCategory_id();
        Bundle data = new Bundle();
        data.putInt("position", position);
        // visiblePosition records the pager's current page at the moment this fragment is made.
        data.putInt("visiblePosition", viewPager.getCurrentItem());
        data.putString("categoryName", categories.get(position).getName());
        data.putString("categoryId", categoryId);
        data.putString("userLanguage", userLanguage);
        data.putString("countryCode", countryCode);
        // SimpleArrayMap.get returns null for an uncached id, so the model argument is null in
        // that case. The count falls back to 0.
        data.putSerializable("newLiveModel", newsLiveCache.get(categoryId));
        if (countCache.containsKey(categoryId)) {
            data.putInt("count", countCache.get(categories.get(position).getCategory_id()));
        } else {
            data.putInt("count", 0);
        }
        newsListFragment.setArguments(data);

        return newsListFragment;
    }

    public void clearCache() {
        if (newsLiveCache != null && newsLiveCache.size() > 0) {
            newsLiveCache.clear();
        }
        if (countCache != null && countCache.size() > 0) {
            countCache.clear();
        }
    }

    /**
     * Storing an id again replaces both its model and its count.
     */
    public void cacheCategory(String categoryId, NewsLiveModel model, int count) {
        this.newsLiveCache.put(categoryId, model);
        this.countCache.put(categoryId, count);
    }
}

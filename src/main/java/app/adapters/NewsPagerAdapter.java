package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.library.NewsDetailFragment;

import com.evrorex.maglibrary.models.NewsDetails;
import com.evrorex.maglibrary.models.NewsLiveModel;

import java.util.List;

/**
 * Pager adapter for live news detail view.
 * <p>
 * Cached details are passed as Bundle args to {@link NewsDetailFragment}.
 */
public class NewsPagerAdapter extends FragmentStatePagerAdapter {

    private NewsLiveModel liveModel;
    private ViewPager viewPager;
    /**
     * Keyed by article URL. Entries are added only through putDetails or by callers of
     * getDetailsCache, and nothing here evicts them.
     */
    private androidx.collection.SimpleArrayMap<String, NewsDetails> detailsCache = new androidx.collection.SimpleArrayMap<>();

    /**
     * Constructor for NewsPagerAdapter.
     *
     * @param fragmentManager the fragment manager
     * @param liveModel the news live model containing articles
     * @param viewPager the view pager
     */
    public NewsPagerAdapter(FragmentManager fragmentManager, NewsLiveModel liveModel, ViewPager viewPager) {
        super(fragmentManager);
        this.liveModel = liveModel;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        // A null model or null article list counts as zero pages.
        if (liveModel != null && liveModel.getArticles() != null && liveModel.getArticles().size() > 0) {
            return liveModel.getArticles().size();
        } else {
            return 0;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment. Cached details are copied into its arguments at that
        // moment, so details cached later reach only fragments created afterwards.
        NewsDetailFragment newsDetailFragment = new NewsDetailFragment();
        newsDetailFragment.attachPager(viewPager);
        NewsLiveModel.Article article = liveModel.getArticles().get(position);
        Bundle args = new Bundle();
        args.putSerializable("article", article);
        // Articles without cached details get only the article argument.
        if (detailsCache.containsKey(article.getUrl())) {
            args.putSerializable("newsDetails", detailsCache.get(article.getUrl()));
        }
        newsDetailFragment.setArguments(args);
        return newsDetailFragment;
    }

    /**
     * Add articles to the adapter's model.
     *
     * @param articles list of news articles to add to the existing model
     */
    public void addArticles(List<NewsLiveModel.Article> articles) {
        // liveModel must be non-null. The notify makes the pager read the new count.
        liveModel.setAddArticles(articles);
        notifyDataSetChanged();
    }

    /**
     * Returns the live cache, so callers can add entries directly.
     */
    public androidx.collection.SimpleArrayMap<String, NewsDetails> getDetailsCache() {
        return detailsCache;
    }

    /**
     * Put a pre-fetched NewsDetails into the cache keyed by article URL.
     *
     * @param url     the article URL
     * @param details the fetched details
     */
    public void putDetails(String url, NewsDetails details) {
        detailsCache.put(url, details);
    }
}

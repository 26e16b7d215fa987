/*
 * Opens a pager of news articles at the tapped position and extends it page by page as the reader
 * reaches the end. The article list arrives as a serialized extra or is read back from a file.
 * loadedCount holds the next page number to request, and loading keeps at most one request in
 * flight. Each page change runs loadMoreAt, which asks the CDN API for the top-news feed or a
 * category and appends the returned articles to the adapter.
 */
package com.evrorex.maglibrary;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.maglibrary.models.NewsLiveModel;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

import app.adapters.NewsPagerAdapter;
import app.network.ApiServiceFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pages through news articles with NewsPagerAdapter, starting at "tappedPosition". The articles come
 * as "newsModel" or, for a long category list, in the file "newsModelPath" that NewsListFragment
 * wrote. Reaching the last page loads the next page of the list ("categoryId", "language",
 * "loadedCount"), as the list itself does; a "loadedCount" of -1 or 0 means there is no more.
 */
public class DetailedNewsActivity extends AppCompatActivity {

    private NewsPagerAdapter pagerAdapter;
    private int loadedCount;
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_news);
        NewsLiveModel newsModel = (NewsLiveModel) getIntent().getSerializableExtra("newsModel");
        String newsPath = getIntent().getStringExtra("newsModelPath");
        if (newsModel == null && newsPath != null) {
            // A failed read is only logged, and the pager then starts with an empty model.
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(newsPath))) {
                newsModel = (NewsLiveModel) in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A missing extra gives -1, so no further pages are requested.
        loadedCount = getIntent().getIntExtra("loadedCount", -1);

        ViewPager pager = findViewById(R.id.detailed_news_pager);
        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), newsModel == null ? new NewsLiveModel() : newsModel, pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                loadMoreAt(position);
            }
        });
        int tappedPosition = getIntent().getIntExtra("tappedPosition", 0);
        pager.setCurrentItem(tappedPosition);
        // setCurrentItem reports no page change when the pager is already on that item, such as
        // position 0, so the check also runs here directly.
        loadMoreAt(tappedPosition);
    }

    private void loadMoreAt(int position) {
        // Loads only from the last page: with 10 pages, position 9 loads and position 8 returns.
        // It also returns when nothing more is left or a request is already pending.
        if (position < pagerAdapter.getCount() - 1 || loadedCount <= 0 || loading) {
            return;
        }
        loading = true;
        String language = getIntent().getStringExtra("language");
        String country = getIntent().getStringExtra("countryCode");
        Call<NewsLiveModel> call;
        // The list's first tab is the top-news feed, the others are categories (NewsListFragment).
        if (getIntent().getIntExtra("fragmentPosition", -1) == 0) {
            // The top-news feed defaults to English when no language is given. loadedCount is sent
            // as the page number string.
            call = ApiServiceFactory.createCdnApi().getTopNews(language == null || language.isEmpty() ? "en" : language, loadedCount + "", country);
        } else {
            call = ApiServiceFactory.createCdnApi().getCategoryArticlesbyPage("", country, language,
                    getIntent().getStringExtra("categoryId"), loadedCount + "");
        }
        call.enqueue(new Callback<NewsLiveModel>() {
            @Override
            public void onResponse(Call<NewsLiveModel> call, Response<NewsLiveModel> response) {
                loading = false;
                NewsLiveModel model = response.body();
                if (model != null && model.getArticles() != null && !isFinishing()) {
                    // A "next" of "1" moves on to the following page, for example 3 to 4. Any
                    // other value sets -1, which stops further loading.
                    loadedCount = "1".equals(model.getNext()) ? loadedCount + 1 : -1;
                    pagerAdapter.addArticles(model.getArticles());
                }
            }

            @Override
            public void onFailure(Call<NewsLiveModel> call, Throwable t) {
                // loadedCount is left unchanged, so reaching the last page again retries the same
                // page.
                loading = false;
            }
        });
    }
}

package com.evrorex.maglibrary;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.maglibrary.models.NewsLiveModel;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import app.library.NewsDetailFragment;

/**
 * Pages through news articles, one NewsDetailFragment each, starting at "tappedPosition". The
 * articles come as "newsModel" or, for a long category list, in the file "newsModelPath" that
 * NewsListFragment wrote.
 */
public class DetailedNewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewsLiveModel newsModel = (NewsLiveModel) getIntent().getSerializableExtra("newsModel");
        String newsPath = getIntent().getStringExtra("newsModelPath");
        if (newsModel == null && newsPath != null) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(newsPath))) {
                newsModel = (NewsLiveModel) in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final List<NewsLiveModel.Article> articles = newsModel == null || newsModel.getArticles() == null
                ? new ArrayList<NewsLiveModel.Article>() : newsModel.getArticles();

        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        setContentView(pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                NewsDetailFragment fragment = new NewsDetailFragment();
                Bundle args = new Bundle();
                args.putSerializable("article", articles.get(position));
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return articles.size();
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("tappedPosition", 0));
    }
}

package com.evrorex.maglibrary;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.library.SourceArticleFragment;

/**
 * The articles of one news source ("feedId", "feedname"), shown by SourceArticleFragment, which
 * reads the extras from this activity's intent.
 */
public class NewsSourceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("feedname"));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SourceArticleFragment())
                    .commit();
        }
    }
}

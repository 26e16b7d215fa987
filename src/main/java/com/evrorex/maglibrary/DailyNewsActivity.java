package com.evrorex.maglibrary;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.library.NewsFragment;

/**
 * The daily news screen opened from the home menu: the live news categories of NewsFragment.
 */
public class DailyNewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new NewsFragment())
                    .commit();
        }
    }
}

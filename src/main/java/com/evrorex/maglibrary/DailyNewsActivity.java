/*
 * Shows the news fragment and, once the language list arrives through onLanguages, a spinner for
 * picking the news language. The spinner starts on the language stored under "lang_selected".
 * Picking another language stores its code there and tells the fragment in the container to reload
 * in that language.
 */
package com.evrorex.maglibrary;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.maglibrary.models.NewsLanguageModel;
import com.evrorex.maglibrary.utils.AppPreferences;

import java.util.ArrayList;

import app.library.NewsFragment;
import app.magazine.tasks.NewsLanguageTask;

/**
 * The daily news screen opened from the home menu: the live news categories of NewsFragment, in
 * the language the reader picks from the news languages that NewsLanguageTask loads.
 */
public class DailyNewsActivity extends AppCompatActivity implements NewsLanguageTask.NewsLanguageCallback {

    private Spinner languageSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_news);
        languageSpinner = findViewById(R.id.daily_news_language);
        // The fragment is added only on a fresh start, so a recreated activity keeps the restored
        // fragment rather than getting a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.daily_news_container, new NewsFragment())
                    .commit();
        }
        // The task is given this activity as its NewsLanguageCallback. Until onLanguages fills the
        // spinner, it stays as the layout defines it.
        new NewsLanguageTask(this);
    }

    @Override
    public void onLanguages(final ArrayList<NewsLanguageModel> newsLanguageList) {
        // A null or empty list leaves the spinner unfilled, and this method does not make it
        // visible.
        if (isFinishing() || newsLanguageList == null || newsLanguageList.isEmpty()) {
            return;
        }
        // When nothing is stored, the default is English.
        String selected = AppPreferences.getInstance(this).getString("lang_selected", "en");
        ArrayList<String> names = new ArrayList<>();
        int selectedIndex = 0;
        for (int i = 0; i < newsLanguageList.size(); i++) {
            names.add(newsLanguageList.get(i).getDisplay_name());
            // The stored code is matched case-insensitively. With "en" stored and codes
            // ["hi","EN","ta"] the spinner starts at index 1. With no match it starts at index 0.
            if (newsLanguageList.get(i).getLang_code().equalsIgnoreCase(selected)) {
                selectedIndex = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(adapter);
        languageSpinner.setSelection(selectedIndex);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions match list indexes, because the names were added in list
                // order.
                String lang = newsLanguageList.get(position).getLang_code();
                AppPreferences.getInstance(DailyNewsActivity.this).putString("lang_selected", lang);
                // The fragment is looked up on each pick, so a fragment restored after recreation
                // still receives the change.
                NewsFragment news = (NewsFragment) getSupportFragmentManager().findFragmentById(R.id.daily_news_container);
                if (news != null) {
                    news.changeLanguage(lang);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        languageSpinner.setVisibility(View.VISIBLE);
    }
}

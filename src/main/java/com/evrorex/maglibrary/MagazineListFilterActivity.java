/*
 * Lets the user choose a magazine language or category filter and hands the choice back to the
 * calling screen. Two header rows swap LanguageFragment or CategorySearchFragment into
 * content_layout, each given the open DatabaseHelper as its repository. The fragments report back
 * through the two listener interfaces; each choice is normalized, returned with RESULT_OK, and the
 * screen closes. Incoming extras set the starting selection, and missing values are shown as
 * "all".
 */
package com.evrorex.maglibrary;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evrorex.maglibrary.models.GetLanguages;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import database.DatabaseHelper;
import fonts.BoldFont;
import fonts.RegularFont;
import app.library.CategorySearchFragment;
import app.library.LanguageFragment;

public class MagazineListFilterActivity extends AppCompatActivity implements CategorySearchFragment.CategorySelectionListener, LanguageFragment.LanguageListener {

    private ImageView backButton;
    private RelativeLayout countryLayout, languageLayout;
    private TextView languageText, countryText;
    private View languageIndicator, countryIndicator;
    private DatabaseHelper database;
    private TextView statusText;

    private final ArrayList<GetLanguages> languages = new ArrayList<>();
    /**
     * This selection state starts from the intent extras and is sent back in full by returnResult.
     */
    private int selectedLangPosition = 0;
    private String langCode = "";
    private int selectedCatPosition = 0;
    private String catName = "";

    /**
     * replace keeps only one filter fragment at a time; commitAllowingStateLoss lets the commit go
     * through even after the activity state has been saved.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_layout, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Maps "All" in any case to an empty value at position 0. For example, onLanguageSelected(3,
     * "ALL") returns lang_code "" and position 0.
     */
    private void normalizeSelection() {
        if (langCode.equalsIgnoreCase("All")) {
            langCode = "";
            selectedLangPosition = 0;
        }
        if (catName.equalsIgnoreCase("All")) {
            catName = "";
            selectedCatPosition = 0;
        }
    }

    /**
     * Both language and category are always returned, even when only one changed. onBackPressed
     * finishes the activity, which delivers the result.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("lang_code", langCode);
        intent.putExtra("selected_lang_position", selectedLangPosition);
        intent.putExtra("cat", catName);
        intent.putExtra("selected_cat_position", selectedCatPosition);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    @Override
    public void onCategoryChanged(String cat, int position) {
        // Each callback replaces one dimension and returns at once, so only one choice is made per
        // visit.
        selectedCatPosition = position;
        catName = cat;
        normalizeSelection();
        returnResult();
    }

    @Override
    public void onLanguageSelected(int position, String code) {
        langCode = code;
        selectedLangPosition = position;
        normalizeSelection();
        returnResult();
    }

    @Override
    public void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            // Shown for the empty list reported through this callback; showEmptyState below uses
            // the countries text instead.
            statusText.setText("No languages found");
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            statusText.setText("No countries found");
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_paper_filter);

        backButton = findViewById(R.id.back);
        countryLayout = findViewById(R.id.layout_country);
        languageLayout = findViewById(R.id.layout_language);
        languageIndicator = findViewById(R.id.view_language);
        countryIndicator = findViewById(R.id.view_country);
        languageText = findViewById(R.id.txt_language);
        countryText = findViewById(R.id.txt_country);
        statusText = findViewById(R.id.txt_status);

        languageText.setTypeface(BoldFont.getTypeface(this));
        countryText.setTypeface(RegularFont.getTypeface(this));
        languageIndicator.setVisibility(View.VISIBLE);
        countryIndicator.setVisibility(View.GONE);
        database = new DatabaseHelper(this);
        SQLiteDatabase db = database.getDatabase();
        // The database must be open before the fragments receive it through setRepository.
        if (!db.isOpen()) database.open();
        if (getIntent() != null && getIntent().hasExtra("selected_lang_position")) {
            langCode = getIntent().getStringExtra("lang_code");
            catName = getIntent().getStringExtra("cat");
            // A missing or empty language, or the stored "mag_lang='All'" form, becomes lowercase
            // "all" before it reaches LanguageFragment; a null extra becomes "all" too.
            if (langCode == null || langCode.equals("") || langCode.isEmpty() || langCode.equals("mag_lang='All'")) {
                langCode = "all";
            }
            if (catName == null || catName.equals("") || catName.isEmpty()) {
                catName = "all";
            }
            selectedLangPosition = getIntent().getIntExtra("selected_lang_position", 0);
            selectedCatPosition = getIntent().getIntExtra("selected_cat_position", 0);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without setResult, so the caller receives the default RESULT_CANCELED and
                // keeps its old filter.
                finish();
            }
        });

        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageText.setTypeface(BoldFont.getTypeface(MagazineListFilterActivity.this));
                countryText.setTypeface(RegularFont.getTypeface(MagazineListFilterActivity.this));
                languageIndicator.setVisibility(View.VISIBLE);
                countryIndicator.setVisibility(View.GONE);
                // Hides any empty-state text from the previous fragment until the new one reports
                // its own state.
                statusText.setVisibility(View.GONE);
                LanguageFragment languageFragment = LanguageFragment.newInstance(selectedLangPosition, langCode);
                languageFragment.setRepository(database);
                showFragment(languageFragment);
            }
        });

        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countryText.setTypeface(BoldFont.getTypeface(MagazineListFilterActivity.this));
                languageText.setTypeface(RegularFont.getTypeface(MagazineListFilterActivity.this));
                countryIndicator.setVisibility(View.VISIBLE);
                languageIndicator.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                // The row labelled country opens the category list, seeded with the current
                // category name and position.
                CategorySearchFragment categoryFragment = CategorySearchFragment.newInstance(catName, selectedCatPosition);
                categoryFragment.setRepository(database);
                showFragment(categoryFragment);
            }
        });

        // The language list is shown first, matching the bold language label and visible indicator
        // set above.
        LanguageFragment languageFragment = LanguageFragment.newInstance(selectedLangPosition, langCode);
        languageFragment.setRepository(database);
        showFragment(languageFragment);

        // Records a screen view with a page name and OS label through AppUtils.
        HashMap<String, Object> pageValue = new HashMap<>();
        pageValue.put("Page", "Newspaper Filter Page");
        pageValue.put("OS", "Android");

        AppUtils.trackScreenView(MagazineListFilterActivity.this, pageValue);
    }
}

/*
 * Hosts TextToSpeechSettingsFragment under a toolbar, copying the language, country, content and
 * title extras from the launching Intent into the fragment's arguments under the same keys.
 */
package com.evrorex.maglibrary;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

public class TextToSpeechSettingActivity extends AppCompatActivity {
    /**
     * Callers put their extras under these keys and the fragment reads its arguments with them, so
     * both sides must use the same names.
     */
    public static String langKey = "lang";
    public static String countryKey = "country";
    public static String contentKey = "content";
    public static String titleKey = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_to_speech_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        toolbar.setNavigationIcon(R.drawable.back_black);
        toolbar.setTitle("Text-to-speech preference");

        Fragment root = new TextToSpeechSettingsFragment();
        Bundle bundle = new Bundle();
        // getExtras() is null when the Intent carries no extras, and these calls would then throw;
        // a single missing key is passed on as null.
        bundle.putString(langKey, getIntent().getExtras().getString(langKey));
        bundle.putString(countryKey, getIntent().getExtras().getString(countryKey));
        bundle.putString(contentKey, getIntent().getExtras().getString(contentKey));
        bundle.putString(titleKey, getIntent().getExtras().getString(titleKey));

        root.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, root).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}

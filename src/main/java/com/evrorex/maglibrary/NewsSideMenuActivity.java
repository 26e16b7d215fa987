package com.evrorex.maglibrary;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.library.SavedNewsFragment;

/**
 * A screen of the news side menu ("fragmentid" is the menu item that opened it): the user's saved
 * news, in the news colours. Articles opened from here come back to it (request 100).
 */
public class NewsSideMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            SavedNewsFragment fragment = new SavedNewsFragment();
            Bundle args = new Bundle();
            args.putString("commimgFrom", "NewsSideMenu");
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}

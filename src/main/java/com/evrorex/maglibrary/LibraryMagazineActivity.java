package com.evrorex.maglibrary;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.library.LibraryDetailFragment;

/**
 * One library's magazines and contents, opened from the library list, a library banner or a push:
 * shows LibraryDetailFragment for the library named in the extras.
 */
public class LibraryMagazineActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String discoverAvail = intent.getStringExtra("discoverAvail");
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, LibraryDetailFragment.newInstance(
                            intent.getStringExtra("libraryId"),
                            intent.getStringExtra("libraryName"),
                            intent.getStringExtra("logo"),
                            intent.getStringExtra("libraryBanner"),
                            intent.getBooleanExtra("isUserExists", false),
                            intent.getStringExtra("libAgeRating"),
                            discoverAvail == null ? "1" : discoverAvail))
                    .commit();
        }
    }
}

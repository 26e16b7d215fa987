package com.evrorex.maglibrary;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.library.HelpFragment;

/**
 * The "About" entry of the account screen: the about, help and support page of HelpFragment.
 */
public class AboutEvrorexLibraryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HelpFragment())
                    .commit();
        }
    }
}

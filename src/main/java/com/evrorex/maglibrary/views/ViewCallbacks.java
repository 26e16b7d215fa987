package com.evrorex.maglibrary.views;

/**
 * Navigation requests that HomeActivity answers for its screens.
 */
public interface ViewCallbacks {
    void onSearchClicked();

    void onSearchResult(String category, String keyword);

    void openHelp();

    void openLibrary();

    void openStore();

    void showDatePickerDialog();
}

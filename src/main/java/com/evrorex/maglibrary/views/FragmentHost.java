package com.evrorex.maglibrary.views;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evrorex.maglibrary.R;

/**
 * The activity that hosts the home screens' fragments. The fragments ask it to hide or show its
 * bottom navigation as their lists scroll, to open the side menu and to open search. The several
 * names the fragments use for one request all lead to the same method.
 */
public interface FragmentHost {
    void onShowBottomNavRequested();

    void onHideBottomNavRequested();

    void onSearchClickedWithOptions(ActivityOptionsCompat options);

    default void showBottomNavigation() {
        onShowBottomNavRequested();
    }

    default void showToolbar() {
        onShowBottomNavRequested();
    }

    default void showViews() {
        onShowBottomNavRequested();
    }

    default void showBars() {
        onShowBottomNavRequested();
    }

    default void showNavigation() {
        onShowBottomNavRequested();
    }

    default void onListScrollUp() {
        onShowBottomNavRequested();
    }

    default void hideToolbar() {
        onHideBottomNavRequested();
    }

    default void hideViews() {
        onHideBottomNavRequested();
    }

    default void hideBars() {
        onHideBottomNavRequested();
    }

    default void hideNavigation() {
        onHideBottomNavRequested();
    }

    default void onListScrollDown() {
        onHideBottomNavRequested();
    }

    default void openSearch(ActivityOptionsCompat options) {
        onSearchClickedWithOptions(options);
    }

    /**
     * Opens the drawer that holds the host's navigation_view.
     */
    default void openMenu() {
        View navigationView = ((Activity) this).findViewById(R.id.navigation_view);
        ((DrawerLayout) navigationView.getParent()).openDrawer(navigationView);
    }

    default void openDrawer() {
        openMenu();
    }
}

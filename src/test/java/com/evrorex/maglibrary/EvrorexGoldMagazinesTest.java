/*
 * Checks the Gold magazines grid after a library-card sign-in, using IssueActivityNewTest's
 * helpers. Once a magazine's issue page has been opened, the grid lists that magazine by name, and
 * a tap on its cover starts IssueActivityNew with the magazine's id. With no page opened, the grid
 * is empty and the latest dialog is closed.
 */
package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class EvrorexGoldMagazinesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d83f6a10c2e54b97");
    }

    /** A Gold magazine whose page the reader has opened is listed with its cover; a tap on the cover opens its page again. */
    @Test
    public void listsGoldMagazines() throws Exception {
        IssueActivityNewTest.signInWithCard();
        IssueActivityNew issuePage = IssueActivityNewTest.openLibraryTile("102", "Star Gazer");

        EvrorexGoldMagazines gold = Robolectric.buildActivity(EvrorexGoldMagazines.class,
                new Intent(app, EvrorexGoldMagazines.class)).setup().get();
        GridView grid = gold.findViewById(R.id.goldMagazinesGrid);
        // Waits for exactly one cell: the magazine whose page was opened above.
        Async.await(() -> grid.getChildCount() == 1);
        assertEquals("Star Gazer", ((TextView) grid.getChildAt(0).findViewById(R.id.magName)).getText().toString());
        // The click goes to the cover image inside the cell, not to the cell itself.
        grid.getChildAt(0).findViewById(R.id.magImg).performClick();

        Intent page = shadowOf(gold).getNextStartedActivity();
        assertEquals(IssueActivityNew.class.getName(), page.getComponent().getClassName());
        // The id matches the tile opened through openLibraryTile above.
        assertEquals("102", page.getStringExtra("magazine_id"));
    }

    /** With no Gold magazine yet, the grid stays empty and its loading spinner closes. */
    @Test
    public void noGoldMagazinesLeavesNoSpinner() throws Exception {
        IssueActivityNewTest.signInWithCard();

        EvrorexGoldMagazines gold = Robolectric.buildActivity(EvrorexGoldMagazines.class,
                new Intent(app, EvrorexGoldMagazines.class)).setup().get();
        // Read straight after setup with no wait, so an empty count here means nothing was listed
        // synchronously.
        assertEquals(0, ((GridView) gold.findViewById(R.id.goldMagazinesGrid)).getCount());
        // getLatestDialog returns the last dialog created, so this step needs the screen to have
        // opened its loading dialog; with no dialog it returns null and this line throws.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

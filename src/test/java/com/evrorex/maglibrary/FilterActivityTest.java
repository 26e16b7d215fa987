/*
 * Tests the filter screen after a real first start from the launcher, which firstStart runs until
 * the splash starts its next screen. One test reads the default parental rating, then picks French
 * and presses OK, and expects the language saved in AppPreferences. The other sets a password with
 * a rating change and saves. It then opens a second filter screen, closes the Reset password
 * prompt, and changes the rating again with the password. AppPreferences keeps the saved values
 * from one filter screen to the next within a test.
 */
package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.evrorex.maglibrary.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "71c0d5e2a93b4f08");
    }

    /** After the first start has fetched the languages, the filter shows the parental ratings and keeps the language picked. */
    @Test
    public void picksALanguage() throws Exception {
        firstStart();

        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, new Intent(app, FilterActivity.class)).setup().get();
        filter.findViewById(R.id.mFilterParentalControl).performClick();
        ListView ratings = filter.findViewById(R.id.parentalControl_option_list);
        // Idles the main looper so the list creates its rows before getChildAt; with no scroll,
        // child indexes equal adapter positions.
        shadowOf(Looper.getMainLooper()).idle();
        CheckedTextView rating = ratings.getChildAt(ratings.getCheckedItemPosition()).findViewById(R.id.checkParentalControl);
        assertEquals("18+", rating.getText().toString());
        assertTrue(rating.isChecked());

        filter.findViewById(R.id.mFilterLanguages).performClick();
        ListView languages = filter.findViewById(R.id.language_list);
        shadowOf(Looper.getMainLooper()).idle();
        // The label starts with the left-to-right mark U+200E, so the expected text has to include
        // it.
        assertEquals("\u200EFrench", ((CheckedTextView) languages.getChildAt(2).findViewById(R.id.countryName)).getText().toString());
        shadowOf(languages).performItemClick(2);
        filter.findViewById(R.id.mBtnOk).performClick();
        // OK finishes the screen; waiting for isFinishing lets the result code and the stored
        // language be read after the save.
        Async.await(filter::isFinishing);

        assertEquals(116, shadowOf(filter).getResultCode());
        assertEquals("fr", AppPreferences.getInstance(app).getString("store_language"));
        assertTrue(languages.isItemChecked(2));
        assertTrue(((CheckedTextView) languages.getChildAt(2).findViewById(R.id.countryName)).isChecked());
    }

    /** With a password and a 12+ rating, a Reset whose password prompt is closed leaves a later rating change to be saved. */
    @Test
    public void closedResetPromptKeepsNextRatingChange() throws Exception {
        firstStart();

        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, new Intent(app, FilterActivity.class)).setup().get();
        filter.findViewById(R.id.mFilterParentalControl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking row 1 opens the set-password dialog, which is then the latest dialog; both
        // fields get the same value.
        shadowOf((ListView) filter.findViewById(R.id.parentalControl_option_list)).performItemClick(1);
        Dialog setPassword = ShadowDialog.getLatestDialog();
        ((EditText) setPassword.findViewById(R.id.new_password)).setText("4321");
        ((EditText) setPassword.findViewById(R.id.reType_password)).setText("4321");
        setPassword.findViewById(R.id.save_password).performClick();
        // Waiting for this first screen to finish lets the saved password and rating be read by
        // the second filter screen built below.
        filter.findViewById(R.id.mBtnOk).performClick();
        Async.await(filter::isFinishing);

        FilterActivity again = Robolectric.buildActivity(FilterActivity.class, new Intent(app, FilterActivity.class)).setup().get();
        again.findViewById(R.id.mBtnRestFilter).performClick();
        // Closes the Reset password prompt without entering anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.closebtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(R.id.mFilterParentalControl).performClick();
        ListView ratings = again.findViewById(R.id.parentalControl_option_list);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ratings).performItemClick(2);
        // With a password set, the rating change opens a password prompt, where the password saved
        // above is entered.
        Dialog enterPassword = ShadowDialog.getLatestDialog();
        ((EditText) enterPassword.findViewById(R.id.password)).setText("4321");
        enterPassword.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The rating change must leave the screen open; only the prompt closes.
        assertFalse(again.isFinishing());
        assertFalse(enterPassword.isShowing());
        assertEquals(2, ratings.getCheckedItemPosition());
        assertEquals("3", AppPreferences.getInstance(app).getString("parental_age"));
    }

    /** The launcher's first start, run until the splash moves on. */
    private void firstStart() throws InterruptedException {
        // Uses the package's launch intent, the same one the launcher sends.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Each poll advances the main looper by 500 ms of virtual time so the splash's delayed
        // steps can run; peek leaves the started intent queued.
        Async.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
    }
}

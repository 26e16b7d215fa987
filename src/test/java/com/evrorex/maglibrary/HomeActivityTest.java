package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.library.CollectionsFragment;
import app.library.LibraryDetailFragment2;

import com.evrorex.maglibrary.loginauth.LoginAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Application app;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
    }

    /** Signs in with a Riverside library card the way the library-card screen does; returns the intent it sends to home. */
    private Intent signInWithCard() throws Exception {
        LoginAuthActivity login = Robolectric.buildActivity(LoginAuthActivity.class,
                LoginAuthActivity.libraryCardIntent(app)).setup().get();
        login.verifyEmailOtp("2074", "1000200030004000");
        Intent[] next = new Intent[1];
        Async.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    private Fragment tab() {
        return home.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout);
    }

    private String snackbar() {
        TextView text = home.findViewById(R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    /** The screen home started with this request code (the library's link page may open around it). */
    private Intent startedForResult(int requestCode) throws InterruptedException {
        Intent[] found = new Intent[1];
        Async.await(() -> {
            for (IntentForResult started; (started = shadowOf(home).getNextStartedActivityForResult()) != null; ) {
                if (started.requestCode == requestCode) {
                    found[0] = started.intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Job 4.11: the tabs switch screens, Back returns to the home tab, and two Backs in a row leave the app. */
    @Test
    public void tabsAndBack() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class, signInWithCard()).setup().get();
        Async.await(() -> tab() instanceof LibraryDetailFragment2);

        home.findViewById(R.id.navigation_settings).performClick();
        assertEquals(AccountActivity.class.getName(), startedForResult(2000).getComponent().getClassName());

        home.findViewById(R.id.navigation_my_collections).performClick();
        Async.await(() -> tab() instanceof CollectionsFragment);
        home.onBackPressed();
        Async.await(() -> tab() instanceof LibraryDetailFragment2);

        home.onBackPressed();
        Async.await(() -> snackbar().equals(home.getString(R.string.press_onceagain_exit)));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Settings from the drawer: the settings screen opens on the account page, which lists the reader's library. */
    @Test
    public void drawerOpensSettings() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class, signInWithCard()).setup().get();
        Async.await(() -> tab() instanceof LibraryDetailFragment2);
        home.findViewById(R.id.navigation_settings_layout).performClick();
        Intent intent = startedForResult(119);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        TextView library = settings.findViewById(R.id.library_name);
        Async.await(() -> library.getText().toString().startsWith("Riverside Public Library"));
        assertTrue(library.isShown());
    }

    /** Job 4.10: after an install from the special-offer referral, home opens the offer page on launch. */
    @Test
    public void referralInstallShowsOfferPage() throws Exception {
        Intent homeIntent = signInWithCard();
        new TrackingReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=ads&af_sub1=spring&mg_special_price=1"));

        home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        Intent offer = startedForResult(1230);
        assertEquals(ReferralWebPageActivity.class.getName(), offer.getComponent().getClassName());

        ReferralWebPageActivity page = Robolectric.buildActivity(ReferralWebPageActivity.class, offer).setup().get();
        WebView web = page.findViewById(R.id.referral_webpage);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.evrorex.com/mgnew/adnetwork_mobile/"));
    }
}

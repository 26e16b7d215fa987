/*
 * Drives HomeActivity in Robolectric, mostly after a library-card sign-in whose returned intent
 * starts Home. The tests cover the tab bar and Back, the settings pages opened from the drawer,
 * and the coupon redeem, live news chain, banner strip and referral offer flows. tab, snackbar,
 * startedForResult, openSettings and banners all read the home field, so a test must assign it
 * first. startedForResult drains the activity's started-for-result queue, so an intent it skips
 * cannot be found by a later call. Fragments on settings pages are found by type among the
 * settings fragment manager's fragments.
 */
package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.library.CollectionsFragment;
import app.library.CountrySelectionFragment;
import app.library.LibraryDetailFragment2;
import app.library.StorageSettingsFragment;

import com.evrorex.maglibrary.loginauth.LoginAuthActivity;
import com.evrorex.maglibrary.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import testsupport.Async;
import testsupport.GuestSignIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Application app;
    /**
     * Assigned by each test; the helpers below dereference it.
     */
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
        // Calls the screen's verification method directly with a fixed pair of values instead of
        // typing them in.
        login.verifyEmailOtp("2074", "1000200030004000");
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow's queue, so it is kept in the
        // array for the return.
        Async.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    private Fragment tab() {
        // The fragment in Home's main container is the tab being shown.
        return home.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout);
    }

    private String snackbar() {
        TextView text = home.findViewById(R.id.snackbar_text);
        // The snackbar's text view exists only while a snackbar is shown; an empty string keeps
        // equals checks from failing on null.
        return text == null ? "" : text.getText().toString();
    }

    /** The screen home started with this request code (the library's link page may open around it). */
    private Intent startedForResult(int requestCode) throws InterruptedException {
        Intent[] found = new Intent[1];
        Async.await(() -> {
            // Each poll drains every queued start-for-result and keeps the last one with the
            // wanted code. Starts with other codes are discarded, so a later call cannot see them.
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
        // Waits for the home tab before any click, because the tab bar acts on a loaded Home.
        Async.await(() -> tab() instanceof LibraryDetailFragment2);

        home.findViewById(R.id.navigation_settings).performClick();
        // The settings tab starts AccountActivity for a result instead of switching the tab.
        assertEquals(AccountActivity.class.getName(), startedForResult(2000).getComponent().getClassName());

        home.findViewById(R.id.navigation_my_collections).performClick();
        Async.await(() -> tab() instanceof CollectionsFragment);
        // Back from another tab returns to the home tab rather than leaving.
        home.onBackPressed();
        Async.await(() -> tab() instanceof LibraryDetailFragment2);

        home.onBackPressed();
        // The first Back on the home tab only shows the press-again snackbar, and the second one
        // finishes the activity.
        Async.await(() -> snackbar().equals(home.getString(R.string.press_onceagain_exit)));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Opens the settings from Home's drawer, as a signed-in reader does. */
    private SettingsActivity openSettings() throws InterruptedException {
        home.findViewById(R.id.navigation_settings_layout).performClick();
        // The settings screen is built from the intent Home started with request code 119.
        return Robolectric.buildActivity(SettingsActivity.class, startedForResult(119)).setup().get();
    }

    /** Settings from the drawer: the settings screen opens on the account page, which lists the reader's library. */
    @Test
    public void drawerOpensSettings() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class, signInWithCard()).setup().get();
        Async.await(() -> tab() instanceof LibraryDetailFragment2);
        SettingsActivity settings = openSettings();
        TextView library = settings.findViewById(R.id.library_name);
        // The library name fills in asynchronously, so the test polls for its prefix.
        Async.await(() -> library.getText().toString().startsWith("Riverside Public Library"));
        assertTrue(library.isShown());
    }

    /** Settings' interests page: a category chosen and then removed again leaves no interest stored. */
    @Test
    public void interestRemovedInSettingsIsNotKept() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class, signInWithCard()).setup().get();
        Async.await(() -> tab() instanceof LibraryDetailFragment2);
        SettingsActivity settings = openSettings();
        ((TabLayout) settings.findViewById(R.id.tabLayout)).getTabAt(3).select();
        RecyclerView categories = settings.findViewById(R.id.my_recycler_view);
        // Idling inside each poll runs the list's posted updates until rows appear.
        Async.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return categories.getChildCount() > 0;
        });

        // The first tap on a category stores a non-empty value under mag_orderid, and the second
        // tap on the same row empties it again.
        categories.getChildAt(0).performClick();
        assertFalse(AppPreferences.getInstance(settings).getString("mag_orderid").isEmpty());
        categories.getChildAt(0).performClick();
        assertEquals("", AppPreferences.getInstance(settings).getString("mag_orderid"));
    }

    /** The settings screen has one tab for each of its seven pages. */
    @Test
    public void settingsHaveATabPerPage() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class, signInWithCard()).setup().get();
        Async.await(() -> tab() instanceof LibraryDetailFragment2);
        SettingsActivity settings = openSettings();
        assertEquals(7, ((TabLayout) settings.findViewById(R.id.tabLayout)).getTabCount());
    }

    /** A guest redeems a library's coupon in the drawer's settings: the account page lists the library, and Home reads it. */
    @Test
    public void couponRedeemedInSettingsAddsItsLibrary() throws Exception {
        // This test overrides setUp's device id, and does so before the guest sign-in uses it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "c0ff8e5a7d21b943");
        GuestSignIn.run();
        // A guest starts Home with the default intent rather than a sign-in intent.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SettingsActivity settings = openSettings();
        TextView library = settings.findViewById(R.id.library_name);
        ((TabLayout) settings.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) settings.findViewById(R.id.edit_coupon_code)).setText("HILL-ACCESS");
        settings.findViewById(R.id.btn_coupon_submit).performClick();
        TextView status = settings.findViewById(R.id.txt_coupon_status);
        // The status line becomes visible once the redeem answer arrives.
        Async.await(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("Your coupon has been successfully redeemed!", status.getText().toString());

        Async.await(() -> library.getText().toString().startsWith("Hilltop County Library"));
        // The redeemed library's id is stored as the library id list.
        assertEquals("3055", AppPreferences.getInstance(app).getString("libraryIdList", ""));
    }

    /** Live news, which the drawer offers in the India store: chosen in settings, it shows from the next start; its lead story opens on a tap, and the story's source link opens the source's articles. */
    @Test
    public void liveNewsAfterChoosingIndia() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class, signInWithCard()).setup().get();
        Async.await(() -> tab() instanceof LibraryDetailFragment2);
        SettingsActivity settings = openSettings();
        ((TabLayout) settings.findViewById(R.id.tabLayout)).getTabAt(5).view.performClick();
        ListView countries = settings.findViewById(R.id.country_list);
        // Waits for all three stores to be listed.
        Async.await(() -> countries != null && countries.getCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        // India is found by its label among the laid-out rows, so the test does not depend on its
        // position.
        for (int i = 0; i < countries.getChildCount(); i++) {
            TextView country = countries.getChildAt(i).findViewById(R.id.countryName);
            if (country.getText().toString().equals("India")) {
                shadowOf(countries).performItemClick(i);
            }
        }
        settings.findViewById(R.id.btnLocSubmit).performClick();
        Async.await(settings::isFinishing);

        // A fresh splash stands for the next start, which picks up the country saved above.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Intent[] next = new Intent[1];
        // Each poll advances 500 ms of virtual time and drains the splash's started intents,
        // keeping only the one for HomeActivity.
        Async.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
                if (started.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                    next[0] = started;
                }
            }
            return next[0] != null;
        });
        home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        View news = home.findViewById(R.id.navigation_freemag_zone_layout);
        // The news entry in the drawer is visible only after India was chosen.
        assertEquals(View.VISIBLE, news.getVisibility());
        news.performClick();

        DailyNewsActivity daily = Robolectric.buildActivity(DailyNewsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View[] first = new View[1];
        // findViewById returns the first view with this id, which is the lead story.
        Async.await(() -> (first[0] = daily.findViewById(R.id.container)) != null);
        first[0].performClick();
        Intent story = shadowOf(daily).getNextStartedActivity();
        assertEquals(DetailedNewsActivity.class.getName(), story.getComponent().getClassName());
        // The lead story is opened at position 0.
        assertEquals(0, story.getIntExtra("tappedPosition", -1));

        DetailedNewsActivity page = Robolectric.buildActivity(DetailedNewsActivity.class, story).setup().get();
        WebView[] text = new WebView[1];
        Async.await(() -> (text[0] = page.findViewById(R.id.detailNewsContent)) != null);
        // Calls the article WebView's client directly with a link, just as a tap inside the page
        // would; it starts NewsSourceActivity instead of loading the link.
        shadowOf(text[0]).getWebViewClient().shouldOverrideUrlLoading(text[0], "http://source.example/");
        Intent source = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsSourceActivity.class.getName(), source.getComponent().getClassName());

        NewsSourceActivity sourcePage = Robolectric.buildActivity(NewsSourceActivity.class, source).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        Async.await(() -> (list[0] = sourcePage.findViewById(R.id.mSourceRecycleView)) != null && list[0].getChildCount() > 0);
        assertTrue(list[0].isShown());
    }

    /** The home tab's banner strip, once it has its banners. */
    private RecyclerView banners() throws InterruptedException {
        RecyclerView[] banners = new RecyclerView[1];
        Async.await(() -> {
            // The banner fragment sits in the home tab's child fragment manager, and its root view
            // is the RecyclerView. The lookup gives null while another tab is shown.
            Fragment strip = tab() instanceof LibraryDetailFragment2 ? tab().getChildFragmentManager().findFragmentById(R.id.bannerFragment) : null;
            banners[0] = strip == null ? null : (RecyclerView) strip.getView();
            return banners[0] != null && banners[0].getAdapter().getItemCount() > 0;
        });
        return banners[0];
    }

    /** Job 4.9: home shows the store's banner and its picture, once after coming back to the tab; a magazine banner opens its magazine page. */
    @Test
    public void bannerOpensItsMagazine() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class, signInWithCard()).setup().get();
        // The store has exactly one banner.
        assertEquals(1, banners().getAdapter().getItemCount());
        home.findViewById(R.id.navigation_my_collections).performClick();
        Async.await(() -> tab() instanceof CollectionsFragment);
        home.onBackPressed();
        // Fetched again after the tab round trip, and it must still hold one banner, not a
        // duplicate.
        RecyclerView[] banners = {banners()};
        assertEquals(1, banners[0].getAdapter().getItemCount());
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) below would be null without these two calls.
        banners[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        banners[0].layout(0, 0, 1080, 1920);
        // The banner's picture, fetched from the backend.
        Async.await(() -> ((ImageView) banners[0].getChildAt(0)).getDrawable() != null);
        banners[0].getChildAt(0).performClick();

        // A magazine banner starts IssueActivityNew with request code 505.
        Intent magazine = startedForResult(505);
        assertEquals(IssueActivityNew.class.getName(), magazine.getComponent().getClassName());
        assertEquals("101", magazine.getStringExtra("magazine_id"));
    }

    /** Job 4.10: after an install from the special-offer referral, home opens the offer page on launch. */
    @Test
    public void referralInstallShowsOfferPage() throws Exception {
        Intent homeIntent = signInWithCard();
        // The install-referrer broadcast is delivered to the receiver before Home is built, so
        // Home sees the referral on its first launch.
        new TrackingReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=ads&af_sub1=spring&mg_special_price=1"));

        home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        Intent offer = startedForResult(1230);
        assertEquals(ReferralWebPageActivity.class.getName(), offer.getComponent().getClassName());

        ReferralWebPageActivity page = Robolectric.buildActivity(ReferralWebPageActivity.class, offer).setup().get();
        WebView web = page.findViewById(R.id.referral_webpage);
        // Only the start of the loaded URL is checked.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.evrorex.com/mgnew/adnetwork_mobile/"));
    }

    /** Storage, opened from the drawer's settings, shows the device's free space and no SD-card section on a device without a card. */
    @Test
    public void storageSettingsWithoutCardHideTheCardSection() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class, signInWithCard()).setup().get();
        Async.await(() -> tab() instanceof LibraryDetailFragment2);
        // A 32 GB device with 2 GB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8_388_608, 524_288, 524_288);
        SettingsActivity settings = openSettings();
        ((TabLayout) settings.findViewById(R.id.tabLayout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();

        View storage = null;
        // storage stays null if no StorageSettingsFragment exists, and the asserts below would
        // then throw.
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof StorageSettingsFragment) {
                storage = f.getView();
            }
        }
        assertTrue(storage.findViewById(R.id.storage_layout_internal).isShown());
        assertEquals("2.0 GB free of 32.0 GB", ((TextView) storage.findViewById(R.id.internal_free_text)).getText().toString());
        assertEquals(93, ((ProgressBar) storage.findViewById(R.id.internal_seekbar)).getProgress());
        assertFalse(storage.findViewById(R.id.storage_layout_external).isShown());
        assertFalse(storage.findViewById(R.id.change_storage_layout).isShown());
    }

    /** The country page of the drawer's settings lists the stores under its title, with the reader's own store checked. */
    @Test
    public void countrySettingsCheckTheReadersStore() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class, signInWithCard()).setup().get();
        Async.await(() -> tab() instanceof LibraryDetailFragment2);
        SettingsActivity settings = openSettings();
        ((TabLayout) settings.findViewById(R.id.tabLayout)).getTabAt(5).select();
        shadowOf(Looper.getMainLooper()).idle();

        View[] page = new View[1];
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof CountrySelectionFragment) {
                page[0] = f.getView();
            }
        }
        ListView stores = page[0].findViewById(R.id.country_list);
        // Waits until the list has its adapter and a checked row, the reader's store.
        Async.await(() -> stores.getAdapter() != null && stores.getCheckedItemPosition() >= 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select country", ((TextView) page[0].findViewById(R.id.txt_title)).getText().toString());
        assertTrue(stores.isShown());
        // Child index equals the checked position here because the list has not been scrolled.
        CheckedTextView checked = stores.getChildAt(stores.getCheckedItemPosition()).findViewById(R.id.countryName);
        assertEquals("United States", checked.getText().toString());
        assertTrue(checked.isChecked());
    }
}

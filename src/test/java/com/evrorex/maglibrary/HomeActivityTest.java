package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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

    /** The home tab's banner strip, once it has its banners. */
    private RecyclerView banners() throws InterruptedException {
        RecyclerView[] banners = new RecyclerView[1];
        Async.await(() -> {
            Fragment strip = tab() instanceof LibraryDetailFragment2 ? tab().getChildFragmentManager().findFragmentById(R.id.bannerFragment) : null;
            banners[0] = strip == null ? null : (RecyclerView) strip.getView();
            return banners[0] != null && banners[0].getAdapter().getItemCount() > 0;
        });
        return banners[0];
    }

    /** Job 4.9: home shows the store's banner, once after coming back to the tab; a magazine banner opens its magazine page. */
    @Test
    public void bannerOpensItsMagazine() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class, signInWithCard()).setup().get();
        assertEquals(1, banners().getAdapter().getItemCount());
        home.findViewById(R.id.navigation_my_collections).performClick();
        Async.await(() -> tab() instanceof CollectionsFragment);
        home.onBackPressed();
        RecyclerView[] banners = {banners()};
        assertEquals(1, banners[0].getAdapter().getItemCount());
        banners[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        banners[0].layout(0, 0, 1080, 1920);
        banners[0].getChildAt(0).performClick();

        Intent magazine = startedForResult(505);
        assertEquals(IssueActivityNew.class.getName(), magazine.getComponent().getClassName());
        assertEquals("101", magazine.getStringExtra("magazine_id"));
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

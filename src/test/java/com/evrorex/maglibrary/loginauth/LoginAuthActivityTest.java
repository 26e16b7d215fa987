/*
 * Exercises each sign-in route of the sign-in activity end to end under Robolectric against the
 * test backend. The routes are email with a mailed code, password and password reset, library card
 * with a library chosen in a picker activity, access codes, a location-based zone, web sign-in,
 * and the support link. The activity shows one fragment at a time in its content layout; the
 * helpers idle the main looper before looking up that fragment, so clicks and typed text land on
 * the screen currently shown. Backend calls finish asynchronously, so tests use Async.await to
 * wait for the next fragment, a snackbar text or a started activity, and they read mailed codes
 * from BackendServer.otpFor. Outcomes are checked through started intents, the user row in the app
 * database, and the MGZ_TKN entry in the usersync preferences.
 */
package com.evrorex.maglibrary.loginauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.ManagePasswordTask;
import app.auth.ui.CouponFragment;
import app.auth.ui.EmailLoginFragment;
import app.auth.ui.LibraryCardFragment;
import app.auth.ui.LibraryCardNumberFragment;
import app.auth.ui.LocationPermissionFragment;
import app.auth.ui.LoginHomeFragment;
import app.auth.ui.ManagePasswordFragment;
import app.auth.ui.OtpFragment;
import app.auth.ui.PasswordFragment;
import app.library.LibraryDetailFragment2;

import backend.BackendServer;

import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.WebLoginActivity;
import com.evrorex.maglibrary.librarypicker.LibraryPickerActivity;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.AuthResponse;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.Map;

import database.DatabaseHelper;
import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginAuthActivityTest {

    private Application app;
    /**
     * Both fields are replaced on each launch; after controller.recreate the activity field must
     * be reassigned, because every helper reads it.
     */
    private ActivityController<LoginAuthActivity> controller;
    private LoginAuthActivity activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
    }

    private void launch(Intent intent) {
        // setup() takes the activity to resumed, so its first fragment is added before the helpers
        // look for it.
        controller = Robolectric.buildActivity(LoginAuthActivity.class, intent).setup();
        activity = controller.get();
    }

    private Fragment screen() {
        // Idling first lets pending fragment transactions commit, so the returned fragment is the
        // one on screen; every helper below goes through this.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    private void click(int id) {
        // If the current screen lacks the id, findViewById returns null and the click throws, so
        // the test fails at once.
        screen().getView().findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) screen().getView().findViewById(id)).setText(text);
    }

    private String snackbar() {
        TextView text = activity.findViewById(R.id.snackbar_text);
        // Returns empty while no snackbar view exists, so a poll for a message can start before
        // one is shown.
        return text == null ? "" : text.getText().toString();
    }

    private String nextScreen() throws InterruptedException {
        // Waits for a start and then removes it from the queue; a later call only sees starts made
        // after that one.
        Async.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The email form, then the code the backend mailed. */
    private void signInByEmail(String email) throws InterruptedException {
        assertTrue(screen() instanceof EmailLoginFragment);
        type(R.id.edt_email, email);
        click(R.id.btn_email_submit);
        Async.await(() -> screen() instanceof OtpFragment);
        // No submit click follows, because the code screen acts once its view holds the code the
        // backend issued for that address.
        type(R.id.email_otp_view, BackendServer.otpFor(email));
    }

    private String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    /** Jobs 2.1, 2.2: "Continue with email", the address, then the code from the mail signs in and opens home. */
    @Test
    public void emailAndCodeSignInOpensHome() throws Exception {
        launch(new Intent(app, LoginAuthActivity.class));
        assertTrue(screen() instanceof LoginHomeFragment);
        // The link sign-in option stays hidden on a plain launch; the web sign-in test stores a
        // link first.
        assertFalse(activity.findViewById(R.id.text_dynamic_link_login).isShown());
        click(R.id.layout_continue_email);
        signInByEmail("reader@example.org");

        assertEquals(HomeActivity.class.getName(), nextScreen());
        String uid = new DatabaseHelper(app).getUserDetails().getUserID();
        // Both an empty id and "0" count as no user having been stored.
        assertTrue(!uid.isEmpty() && !uid.equals("0"));
    }

    /** Job 2.2: a wrong code is refused by the backend; the user stays on the code screen with its message. */
    @Test
    public void wrongCodeIsRefused() throws Exception {
        launch(new Intent(app, LoginAuthActivity.class));
        click(R.id.layout_continue_email);
        type(R.id.edt_email, "wrong@example.org");
        click(R.id.btn_email_submit);
        Async.await(() -> screen() instanceof OtpFragment);

        // Types whichever of 0000 and 1111 differs from the issued code, so the code is wrong
        // whatever the backend chose; if it issued 0000, then 1111 is typed.
        type(R.id.email_otp_view, BackendServer.otpFor("wrong@example.org").equals("0000") ? "1111" : "0000");

        Async.await(() -> snackbar().equals("The code is not valid"));
        assertTrue(screen() instanceof OtpFragment);
        // Null means no activity was started, so the user was not sent on to home.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** Job 2.5: the library is searched for in the picker and handed back to the card screen. */
    private void pickLibrary(String query) throws InterruptedException {
        click(R.id.layout_select_library);
        // The picker is started for a result; the next line also removes the same start from the
        // plain started queue, so a later nextScreen does not mistake it for the sign-in's result.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        // Robolectric does not launch the picker itself, so it is built from the recorded intent.
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class, pick.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler);
        // The test waits for the full list (more than one row) before filtering, then for exactly
        // one matching row to click.
        Async.await(() -> list.getChildCount() > 1);
        ((SearchView) picker.findViewById(R.id.searchView)).setQuery(query, false);
        Async.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.layout_item).performClick();
        assertTrue(picker.isFinishing());
        // receiveResult hands the picker's result code and data back to the sign-in activity as
        // its activity result.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private void openCardNumberScreen() throws InterruptedException {
        launch(new Intent(app, LoginAuthActivity.class));
        click(R.id.layout_library_card_login);
        assertTrue(screen() instanceof LibraryCardFragment);
        pickLibrary("Riverside");
        // The name comes from the row picked with the query "Riverside", which shows that the
        // result was applied.
        assertEquals("Riverside Public Library", text(R.id.text_select_library));
        click(R.id.btn_submit);
        Async.await(() -> screen() instanceof LibraryCardNumberFragment);
    }

    /** Jobs 2.4, 2.5: library card: the library found in the picker, then its card number signs in and opens home. */
    @Test
    public void libraryCardSignInOpensHome() throws Exception {
        openCardNumberScreen();
        type(R.id.edit_card_number, "1000200030004000");
        click(R.id.btn_submit);

        assertEquals(HomeActivity.class.getName(), nextScreen());
        // A non-empty MGZ_TKN in the usersync preferences shows that a token was stored.
        assertTrue(!app.getSharedPreferences("usersync", 0).getString("MGZ_TKN", "").isEmpty());
    }

    /** Job 2.4: sign-in rebuilt by Android (a rotation) on the card number screen opens at its first step instead of crashing. */
    @Test
    public void cardNumberScreenSurvivesARebuild() throws Exception {
        openCardNumberScreen();
        // recreate rebuilds the activity, and the field is refreshed so that screen() reads the
        // new instance, which starts back at the home fragment.
        controller.recreate();
        activity = controller.get();
        assertTrue(screen() instanceof LoginHomeFragment);
    }

    /** Job 2.8: web sign-in keeps a user id and token only from the site that the sign-in link opened. */
    @Test
    public void webLoginSignsInOnlyFromItsOwnSite() throws Exception {
        // The stored link fixes which site counts as the sign-in's own; in this test that is the
        // host login.library.example.
        AppPreferences.getInstance(app).putString("dynamicLinkUrl", "https://login.library.example/start");
        launch(new Intent(app, LoginAuthActivity.class));
        click(R.id.layout_dynamic_link_login);
        // The web activity is built from the intent the sign-in activity recorded, since it is not
        // launched on its own.
        WebLoginActivity web = Robolectric.buildActivity(WebLoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView view = web.findViewById(R.id.web);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A success URL from another host carries a user id and token, but nothing starts and no
        // token is stored.
        client.shouldOverrideUrlLoading(view, request("https://elsewhere.example/success?uid=7&token=forged"));
        assertEquals(null, shadowOf(web).getNextStartedActivity());
        assertEquals("", app.getSharedPreferences("usersync", 0).getString("MGZ_TKN", ""));

        // The same path on the link's own host starts home and stores token t7.
        client.shouldOverrideUrlLoading(view, request("https://login.library.example/success?uid=7&token=t7"));
        assertEquals(HomeActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertEquals("t7", app.getSharedPreferences("usersync", 0).getString("MGZ_TKN", ""));
    }

    /**
     * A minimal request in which only getUrl carries test data; the other methods describe a
     * main-frame GET made with a user gesture and no redirect.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Job 2.4: a card number the library does not know is refused with the backend's message. */
    @Test
    public void unknownLibraryCardIsRefused() throws Exception {
        openCardNumberScreen();
        type(R.id.edit_card_number, "55556666");
        click(R.id.btn_submit);

        // The message text comes from the backend's refusal of the card number 55556666.
        Async.await(() -> snackbar().equals("The card number is not valid for this library"));
        assertTrue(screen() instanceof LibraryCardNumberFragment);
        // No start was recorded, so the refused card did not lead to home.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** Jobs 2.1, 2.6: "Access code": sign in by email, then the library's access code is redeemed and Continue opens home. */
    @Test
    public void accessCodeRedeemedAfterSignInOpensHome() throws Exception {
        launch(new Intent(app, LoginAuthActivity.class));
        click(R.id.layout_access_code);
        // The access-code route asks for an email sign-in first, and only after it does the coupon
        // screen appear.
        signInByEmail("coupon@example.org");
        Async.await(() -> screen() instanceof CouponFragment);

        type(R.id.edit_coupon_code, "RIVER2026");
        click(R.id.btn_coupon_submit);
        // Redemption is confirmed by the status text before Continue is pressed.
        Async.await(() -> text(R.id.txt_coupon_status).equals("Your coupon has been successfully redeemed!"));
        click(R.id.btn_coupon_continue);

        assertEquals(HomeActivity.class.getName(), nextScreen());
    }

    /** Job 2.6: an access code no library issued is refused with the backend's message and a retry. */
    @Test
    public void badAccessCodeIsRefused() throws Exception {
        // This intent opens the coupon screen directly, without the email step.
        launch(LoginAuthActivity.enterAccessCodeIntent(app));
        type(R.id.edit_coupon_code, "NOT-A-CODE");
        click(R.id.btn_coupon_submit);

        Async.await(() -> text(R.id.txt_coupon_status).equals("This access code is not valid"));
        // On a refusal, the retry view is shown and the continue button is hidden.
        assertTrue(screen().getView().findViewById(R.id.txt_coupon_retry).isShown());
        assertTrue(!screen().getView().findViewById(R.id.btn_coupon_continue).isShown());
    }

    /** Job 2.7: "Continue with SRZ" finds the zone at the device's location; after the e-mail code home shows the zone's library. */
    @Test
    public void zoneSignInOpensTheZoneLibrary() throws Exception {
        // Permission, an enabled GPS provider and a fix at 40.001, -83.001 are all set before
        // launch, so a location is available when the zone screen asks for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.001);
        here.setLongitude(-83.001);
        shadowOf(manager).simulateLocation(here);

        launch(new Intent(app, LoginAuthActivity.class));
        click(R.id.layout_continue_srz);
        // Waiting for the user-info layout as well as the fragment type means the email field
        // typed into next is already on screen.
        Async.await(() -> screen() instanceof LocationPermissionFragment && screen().getView().findViewById(R.id.layout_user_info).isShown());
        type(R.id.edt_email, "zone@example.org");
        click(R.id.btn_submit);
        Async.await(() -> screen() instanceof OtpFragment);
        type(R.id.email_otp_view, BackendServer.otpFor("zone@example.org"));

        Async.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // A one-slot array lets the lambda keep the fragment it found, since a local variable
        // captured by a lambda must be effectively final.
        Fragment[] tab = new Fragment[1];
        Async.await(() -> (tab[0] = home.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout)) instanceof LibraryDetailFragment2);
        // The library tab receives the zone's library name in its libName argument.
        assertEquals("Riverside Public Library", tab[0].getArguments().getString("libName"));
    }

    /** Job 2.9: "For library enquiries, Click here" opens the library support page. */
    @Test
    public void contactUsOpensSupportPage() throws Exception {
        launch(new Intent(app, LoginAuthActivity.class));
        click(R.id.layout_contact_us);

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        // Only the end of the URL is checked, so the test does not depend on the backend's base
        // address.
        assertTrue(page.getStringExtra("url").endsWith("/librarySupport"));
    }

    /** Job 2.3: "Forgot password": a code by mail, a new password, then sign-in with the new password. */
    @Test
    public void forgottenPasswordIsReset() throws Exception {
        String email = "forgot@example.org";
        launch(new Intent(app, LoginAuthActivity.class));
        click(R.id.layout_continue_email);
        // The first email sign-in creates the account, so the later reset applies to an existing
        // user.
        signInByEmail(email);
        // Removes the home start from this sign-in, so the later nextScreen calls only see starts
        // from the reset flow.
        nextScreen();
        AuthResponse[] set = new AuthResponse[1];
        // Sets the password "alpha1" through the task directly; the callback stores the response,
        // and the wait ensures the password exists before the reset begins.
        new ManagePasswordTask().start(activity, (response, type) -> set[0] = response, "alpha1", "1");
        Async.await(() -> set[0] != null);

        launch(new Intent(app, LoginAuthActivity.class));
        click(R.id.layout_continue_email);
        type(R.id.edt_email, email);
        click(R.id.btn_email_submit);
        // An address that has a password leads to the password screen instead of a mailed code.
        Async.await(() -> screen() instanceof PasswordFragment);
        click(R.id.txtForgotPassword);
        Async.await(() -> screen() instanceof OtpFragment);
        type(R.id.email_otp_view, BackendServer.otpFor(email));
        // The title check separates the reset form from other uses of the same fragment.
        Async.await(() -> screen() instanceof ManagePasswordFragment
                && text(R.id.txt_title_reset_password).equals("Reset Your Password"));
        type(R.id.edt_new_password, "beta22");
        type(R.id.edt_confirm_new_password, "beta22");
        click(R.id.btn_password_submit);
        // A reset ends in a sign-out, back at the sign-in screen.
        assertEquals(LoginAuthActivity.class.getName(), nextScreen());

        // A new launch signs in with the new password "beta22", which proves the reset took
        // effect.
        launch(new Intent(app, LoginAuthActivity.class));
        click(R.id.layout_continue_email);
        type(R.id.edt_email, email);
        click(R.id.btn_email_submit);
        Async.await(() -> screen() instanceof PasswordFragment);
        type(R.id.edt_password, "beta22");
        click(R.id.btn_password_submit);
        assertEquals(HomeActivity.class.getName(), nextScreen());
    }

    /** The sign-in dialog that the app opens for a result starts at its e-mail step alone; a new address moves on to registration alone. */
    @Test
    public void signInDialogShowsOneStepAtATime() throws Exception {
        LoginNewActivity host = Robolectric.buildActivity(LoginNewActivity.class, new Intent(app, LoginNewActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is found by its "login" tag, and its view is held across the later
        // waits.
        View dialog = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("login")).getView();
        assertTrue(dialog.findViewById(R.id.layout_email).isShown());
        // Each of the other steps must be hidden while the email step is shown.
        for (int step : new int[]{R.id.Layout_verify, R.id.layout_register, R.id.layout_password, R.id.layout_email_preferences}) {
            assertFalse(dialog.findViewById(step).isShown());
        }

        ((TextView) dialog.findViewById(R.id.edt_login_email1)).setText("new.reader@example.org");
        dialog.findViewById(R.id.btn_login_continue).performClick();
        // An address the backend does not know moves the dialog to registration, with the address
        // copied into the registration email field.
        Async.await(() -> dialog.findViewById(R.id.layout_register).isShown());
        assertFalse(dialog.findViewById(R.id.layout_email).isShown());
        assertFalse(dialog.findViewById(R.id.layout_password).isShown());
        assertEquals("new.reader@example.org", ((TextView) dialog.findViewById(R.id.edt_register_email)).getText().toString());
    }
}

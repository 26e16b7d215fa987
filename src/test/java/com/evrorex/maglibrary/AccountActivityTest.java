/*
 * Robolectric tests of the account screen for a user who signed in with e-mail and a one-time
 * code. setUp starts the test backend, fixes ANDROID_ID, and signs in with a fresh address through
 * the real sign-in screens. Only then does it build AccountActivity, so the screen reads that
 * user. Each test clicks an account option, takes the intent the click started, and checks its
 * target or data; where needed, follow builds the next activity from it. Backend calls finish
 * asynchronously, so results are awaited on visible state such as a finishing activity or a
 * changed title.
 */
package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backend.BackendServer;

import com.evrorex.maglibrary.loginauth.LoginAuthActivity;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import database.DatabaseHelper;
import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    private static int users;
    private String email;
    private Application app;
    private AccountActivity account;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
        // A new address per test: the backend keeps its accounts (and passwords) between tests.
        email = "account" + (++users) + "@example.org";
        // Must come before AccountActivity is built, because the screen is expected to show the
        // stored user from its start.
        signIn();
        account = Robolectric.buildActivity(AccountActivity.class, new Intent(app, AccountActivity.class)).setup().get();
    }

    /** Signs in with e-mail and code on the sign-in screen, as a user does. */
    private void signIn() throws Exception {
        LoginAuthActivity login = Robolectric.buildActivity(LoginAuthActivity.class, new Intent(app, LoginAuthActivity.class)).setup().get();
        // Runs pending main-thread work so the sign-in fragment is attached before its button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        screen(login).getView().findViewById(R.id.layout_continue_email).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen(login).getView().findViewById(R.id.edt_email)).setText(email);
        screen(login).getView().findViewById(R.id.btn_email_submit).performClick();
        // The code field appears only after the backend accepts the address.
        Async.await(() -> screen(login).getView().findViewById(R.id.email_otp_view) != null);
        ((EditText) screen(login).getView().findViewById(R.id.email_otp_view)).setText(BackendServer.otpFor(email));
        // No submit click follows: entering the code is what moves sign-in on, and sign-in is done
        // when the screen starts its next activity.
        Async.await(() -> shadowOf(login).getNextStartedActivity() != null);
    }

    private static Fragment screen(LoginAuthActivity login) {
        // Idles the main looper first so any pending fragment replacement has run before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return login.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    private String text(Activity activity, int id) {
        // Trimmed, so padding around the shown text does not affect comparisons.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /** Opens the screen that a click on the account screen asked for, as Android would. */
    private <T extends Activity> T follow(Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each click is followed only
        // once; the class check fails at once when a click opened a different screen.
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Job 3.1: the account screen shows the signed-in user's e-mail, and "Guest" while no name is set. */
    @Test
    public void showsSignedInUser() {
        assertEquals(email, text(account, R.id.mail_id));
        assertEquals("Guest", text(account, R.id.name));
    }

    /** Job 3.2: a new name is saved at the backend and in the database, and the account screen shows it. */
    @Test
    public void editNameShowsNewName() throws Exception {
        account.findViewById(R.id.edit_name).performClick();
        UpdateNameActivity update = follow(UpdateNameActivity.class);
        ((EditText) update.findViewById(R.id.edit_name)).setText("Ada Reader");
        update.findViewById(R.id.save).performClick();
        // The save finishes the activity only after the backend call completes.
        Async.await(update::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        // Robolectric does not deliver results on its own; this hands RESULT_OK to the account
        // screen so it refreshes the name.
        shadowOf(account).receiveResult(update.getIntent(), Activity.RESULT_OK, null);
        assertEquals("Ada Reader", text(account, R.id.name));
        assertEquals("Ada Reader", new DatabaseHelper(app).getUserDetails().getUsrFName());
    }

    /** Job 3.3: a first password is set; the form then offers a reset; bad input is refused with a message. */
    @Test
    public void setPasswordThenReset() throws Exception {
        account.findViewById(R.id.managePassword).performClick();
        // peek keeps the intent queued for follow and saves it so the form can be reopened later.
        Intent passwordIntent = shadowOf(account).peekNextStartedActivity();
        UpdateNameActivity form = follow(UpdateNameActivity.class);
        // The title shows whether the user has a password yet: "Set" before one exists, "Reset"
        // after.
        Async.await(() -> text(form, R.id.txt_title_reset_password).equals("Set Your Password"));

        ((EditText) form.findViewById(R.id.edt_new_password)).setText("secret1");
        ((EditText) form.findViewById(R.id.edt_confirm_new_password)).setText("secret2");
        form.findViewById(R.id.btn_password_submit).performClick();
        assertEquals("Passwords do not match, please try again", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edt_new_password)).setText("1abc");
        ((EditText) form.findViewById(R.id.edt_confirm_new_password)).setText("1abc");
        form.findViewById(R.id.btn_password_submit).performClick();
        // "1abc" matches its confirmation but begins with a digit, so the letter rule rejects it.
        assertEquals("Password must start with a letter", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.edt_new_password)).setText("secret1");
        ((EditText) form.findViewById(R.id.edt_confirm_new_password)).setText("secret1");
        form.findViewById(R.id.btn_password_submit).performClick();
        // Only valid input finishes the form.
        Async.await(form::isFinishing);

        // Reopened from the saved intent; the new title shows the backend now holds a password for
        // this address.
        UpdateNameActivity again = Robolectric.buildActivity(UpdateNameActivity.class, passwordIntent).setup().get();
        Async.await(() -> text(again, R.id.txt_title_reset_password).equals("Reset Your Password"));
    }

    /** Job 3.4: FAQ and library support open their web pages; help opens a mail to support. */
    @Test
    public void helpOpensPagesAndMail() {
        account.findViewById(R.id.faq).performClick();
        WebPageActivity faq = follow(WebPageActivity.class);
        // Each web option opens WebPageActivity with the page address in the url extra.
        assertEquals("https://www.app.example/helpnfaq/faq", faq.getIntent().getStringExtra("url"));

        account.findViewById(R.id.txt_contact_us).performClick();
        assertEquals("https://mobile.app.example/app/librarySupport", follow(WebPageActivity.class).getIntent().getStringExtra("url"));

        account.findViewById(R.id.help_support).performClick();
        Intent mail = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // Help is a mailto view intent whose data names the support address in a to= field.
        assertTrue(mail.getData().toString().startsWith("mailto:"));
        assertTrue(mail.getData().toString().contains("to=help@helpdesk.example"));
    }

    /** Job 3.6: rate opens the store page of this app; about opens the about screen. */
    @Test
    public void rateAndAbout() {
        account.findViewById(R.id.rateUS).performClick();
        // The store address is built from the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(account).getNextStartedActivity().getDataString());
        account.findViewById(R.id.aboutUS).performClick();
        follow(AboutEvrorexLibraryActivity.class);
    }

    /** Job 3.5: "link library card" opens sign-in; Back there returns to the account. */
    @Test
    public void backFromLinkingReturnsToAccount() {
        account.findViewById(R.id.link_id_card).performClick();
        LoginAuthActivity login = follow(LoginAuthActivity.class);
        // Back on the card screen opened from the account finishes it, which returns the user to
        // the account.
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    /** Job 3.7: logout clears the stored user and returns to the sign-in screen with a fresh task. */
    @Test
    public void logoutReturnsToSignIn() throws Exception {
        account.findViewById(R.id.logout).performClick();
        // Logout finishes asynchronously; peek waits without consuming the intent.
        Async.await(() -> shadowOf(account).peekNextStartedActivity() != null);

        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(LoginAuthActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK makes sign-in start with the existing task cleared rather than on top of the
        // account screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(account.isFinishing());
        String dbUid = new DatabaseHelper(app).getUserDetails().getUserID();
        // Either an empty id or "0" counts as no stored user, in the database and the preferences
        // alike.
        assertTrue(dbUid.isEmpty() || dbUid.equals("0"));
        String uid = AppPreferences.getInstance(app).getString("uid", "");
        assertTrue(uid.isEmpty() || uid.equals("0"));
    }
}

/*
 * Drives the sign-in prompt screen under Robolectric and checks the result code it finishes with.
 * Each test starts the test backend, fixes the device id, builds the screen through setup, and
 * drains the main looper so the dialog fragment tagged "login" is attached before its view is
 * read. The first test fills the email step, waits for the sign-up step to take the address,
 * registers, and waits for the screen to finish. The second closes the prompt as a guest, then
 * shows that a screen destroyed by lifecycle alone is not marked finishing.
 */
package com.evrorex.maglibrary.loginnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.evrorex.maglibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Async;
import testsupport.GuestSignIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginNewActivityTest {

    /** Sign-in prompt (as Favourites, Bookmarks and On My Device open it): a new address signs up and the prompt answers "signed in". */
    @Test
    public void signUpAnswersSignedIn() throws Exception {
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // Set before the screen is built, so any read of the device id during setup sees this
        // fixed value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
        LoginNewActivity prompt = Robolectric.buildActivity(LoginNewActivity.class, new Intent(app, LoginNewActivity.class)).setup().get();
        // Without draining the looper the fragment may not be attached yet, and the lookup below
        // would give no view.
        shadowOf(Looper.getMainLooper()).idle();
        View form = ((DialogFragment) prompt.getSupportFragmentManager().findFragmentByTag("login")).getView();

        ((EditText) form.findViewById(R.id.edt_login_email1)).setText("newreader@example.org");
        form.findViewById(R.id.btn_login_continue).performClick();
        // The backend knows no such account: the sign-up form takes over the address.
        EditText signUpEmail = form.findViewById(R.id.edt_register_email);
        // The switch to the sign-up fields happens asynchronously, so the test polls until the
        // email field holds the typed address instead of reading it right after the click.
        Async.await(() -> signUpEmail.getText().toString().equals("newreader@example.org"));
        ((EditText) form.findViewById(R.id.edt_register_name)).setText("Nora Reader");
        ((EditText) form.findViewById(R.id.edt_register_password)).setText("reader1");
        form.findViewById(R.id.btn_register_account).performClick();

        // The result code is read only after finishing, so it is the one the screen answered with.
        Async.await(prompt::isFinishing);
        assertEquals(LoginNewActivity.RESULT_LOGGED_IN, shadowOf(prompt).getResultCode());
    }

    /** A guest closing the prompt (the close button of the step shown) answers "cancelled", so the screen that opened it returns; the screen destroyed in the background is not finished. */
    @Test
    public void closingThePromptAnswersCancelled() throws Exception {
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9a3c51e07d2b4f68");
        // Runs before the prompt is built, so the prompt opens for a signed-in guest.
        GuestSignIn.run();
        LoginNewActivity prompt = Robolectric.buildActivity(LoginNewActivity.class, new Intent(app, LoginNewActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View close = ((DialogFragment) prompt.getSupportFragmentManager().findFragmentByTag("login")).getView().findViewById(R.id.btn_close_email);
        // isShown needs the view and all its ancestors visible, so this confirms the close button
        // belongs to the step on screen.
        assertTrue(close.isShown());

        close.performClick();
        // The click's effects may be posted to the looper, so it is drained before finishing and
        // the result are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prompt.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(prompt).getResultCode());

        // Setup, pause, stop and destroy are driven with no close click, showing destruction by
        // itself does not mark the screen finishing.
        LoginNewActivity background = Robolectric.buildActivity(LoginNewActivity.class, new Intent(app, LoginNewActivity.class)).setup().pause().stop().destroy().get();
        assertFalse(background.isFinishing());
    }
}

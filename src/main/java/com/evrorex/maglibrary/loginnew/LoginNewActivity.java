package com.evrorex.maglibrary.loginnew;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import database.DatabaseHelper;

/**
 * The sign-in screen that the rest of the app opens for a result: it shows LoginDialogFragment
 * and finishes with result 111 once the user is signed in, which the callers take as "logged in",
 * or cancelled when the prompt is closed.
 */
public class LoginNewActivity extends AppCompatActivity implements LoginDialogFragment.LoginCompleteListener {

    // The app's own Twitter application keys are not part of this source.
    public static final String TWITTER_CONSUMER_KEY = "";
    public static final String TWITTER_CONSUMER_SECRET = "";
    public static final String TWITTER_CALLBACK_URL = "oauth://evrorex-twitter";
    public static final String OAUTH_TOKEN_EXTRA = "oauth_token";
    public static final String OAUTH_VERIFIER_EXTRA = "oauth_verifier";

    public static final int RESULT_LOGGED_IN = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            LoginDialogFragment loginFragment = new LoginDialogFragment();
            loginFragment.show(getSupportFragmentManager(), "login");
        }
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager manager, @NonNull Fragment fragment) {
                // The prompt itself was closed without a sign-in (not destroyed with the screen):
                // the screen that opened this one returns, even for a guest with a stored user id.
                if (fragment instanceof LoginDialogFragment && fragment.isRemoving() && !isFinishing()) {
                    setResult(Activity.RESULT_CANCELED, getIntent());
                    finish();
                }
            }
        }, false);
    }

    @Override
    public void onLoginFinished(boolean isUserLoggedIn) {
        // A sign-up signs the user in too, though the dialog reports it as false.
        String userId = new DatabaseHelper(this).getUserDetails().getUserID();
        boolean signedIn = isUserLoggedIn || (userId != null && !userId.isEmpty() && !userId.equals("0"));
        setResult(signedIn ? RESULT_LOGGED_IN : Activity.RESULT_CANCELED, getIntent());
        finish();
    }
}

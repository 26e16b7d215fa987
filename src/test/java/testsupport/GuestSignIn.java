package testsupport;

import android.app.Application;
import android.provider.Settings;

import com.evrorex.maglibrary.utils.AppUtils;

import org.robolectric.RuntimeEnvironment;

import database.DatabaseHelper;

/** Signs the device in as a guest the way the app's purchase screens do, with its ANDROID_ID. */
public final class GuestSignIn {

    private GuestSignIn() {
    }

    public static void run() {
        Application app = RuntimeEnvironment.getApplication();
        String udid = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        AppUtils.fetchUserByDeviceId(app, udid, new DatabaseHelper(app).getUserDetails().getCountry_Code());
    }
}

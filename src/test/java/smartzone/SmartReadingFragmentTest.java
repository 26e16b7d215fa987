package smartzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.library.LibraryListFragment;

import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.geofencing.fragment.GeoFenceFragment;
import com.evrorex.maglibrary.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Async;
import testsupport.GuestSignIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SmartReadingFragmentTest {

    private Application app;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
        GuestSignIn.run();
    }

    private Fragment tab() {
        return home.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout);
    }

    private Fragment openZoneTab() throws InterruptedException {
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        home = controller.get();
        // The user turns to the zone tab once home has shown its libraries.
        Async.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout) != null);
        home.findViewById(R.id.navigation_srz).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout);
    }

    /** The user is at (lat, lng) and taps "Find zones near me" on the zone finder. */
    private void findZoneAt(GeoFenceFragment finder, double lat, double lng) {
        deviceAt(lat, lng);
        ((ViewGroup) finder.getView()).getChildAt(1).performClick();
    }

    private void deviceAt(double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setAccuracy(20);
        shadowOf(manager).simulateLocation(here);
    }

    private static String finderText(Fragment finder) {
        return ((TextView) ((ViewGroup) finder.getView()).getChildAt(0)).getText().toString();
    }

    /** 10.1: in a library's zone the tab finds it, greets the user and then shows the zone library's reading, also after a configuration change. */
    @Test
    public void zoneAtMyLocationOpensItsLibrary() throws Exception {
        GeoFenceFragment finder = (GeoFenceFragment) openZoneTab();
        findZoneAt(finder, 40.001, -83.001);
        Async.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog welcome = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome to Riverside Public Library", shadowOf(welcome).getMessage().toString());

        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout) instanceof SmartReadingFragment);
        Async.await(() -> home.findViewById(R.id.txtLibOnlyName) != null);
        assertEquals("Riverside Public Library", ((TextView) home.findViewById(R.id.txtLibOnlyName)).getText().toString());
        assertEquals("2074", AppPreferences.getInstance(app).getString("smartzone_libId"));

        // A configuration change shows it again; offline, so home's library sync cannot replace the tab first.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home = controller.recreate().get();
        assertTrue(tab() instanceof SmartReadingFragment);
        assertEquals("Riverside Public Library", ((TextView) home.findViewById(R.id.txtLibOnlyName)).getText().toString());
    }

    /** 10.1: a zone whose validity has passed is not read in: the tab shows the finder, which finds no zone away from libraries. */
    @Test
    public void expiredZoneAndNoZoneShowTheFinder() throws Exception {
        AppPreferences.getInstance(app).putString("smartzone_name", "Riverside Public Library");
        AppPreferences.getInstance(app).setLong("smartzone_valdity", System.currentTimeMillis() / 1000 - 60);
        Fragment tab = openZoneTab();
        assertTrue(tab instanceof GeoFenceFragment);

        findZoneAt((GeoFenceFragment) tab, 10.0, 10.0);
        Async.await(() -> finderText(tab).equals("There is no Smart Reading Zone at your location."));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** 10.3: started by a geofence inside a zone, home finds the device there and turns to the zone tab. */
    @Test
    public void geofenceStartTurnsToZoneTab() throws Exception {
        deviceAt(40.001, -83.001);
        ActivityController<HomeActivity> start = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("isGeoFence", true));
        home = start.create().get();
        // Home's sync answers (with the guest's library list) before Play services has connected.
        Async.await(() -> tab() instanceof LibraryListFragment);
        start.start().postCreate(null).resume().visible();
        Async.await(() -> tab() instanceof GeoFenceFragment);
    }

    /** 10.2: a zone with a passcode (Lakeside's, from the zone check) asks for it; a wrong code is refused, the right one verifies the user and greets them. */
    @Test
    public void zonePasscodeMustMatch() throws Exception {
        GeoFenceFragment finder = (GeoFenceFragment) openZoneTab();
        findZoneAt(finder, 44.0005, -79.0005);
        Async.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText code = prompt.findViewById(R.id.passcode_edit);

        code.setText("1111");
        prompt.findViewById(R.id.oklayout).performClick();
        assertEquals("Wrong Passcode. Please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isShowing());
        assertFalse(AppPreferences.getInstance(app).getBoolean("smartzone_verified", false));

        code.setText("4321");
        prompt.findViewById(R.id.oklayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.getInstance(app).getBoolean("smartzone_verified", false));
        assertFalse(prompt.isShowing());
        AlertDialog welcome = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome to Lakeside Community Library", shadowOf(welcome).getMessage().toString());
    }
}

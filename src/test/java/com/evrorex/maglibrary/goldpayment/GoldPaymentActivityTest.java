/*
 * Checks the subscription offer path from a push message to a payment screen. A push payload is
 * fed to the messaging service, the content intent of the resulting notification launches home,
 * and home starts a payment activity for a result. setUp starts the test backend, fixes the device
 * id and signs in as a guest, so both tests run with a stored user. goldPush is shared by both
 * tests and checks the notification's title before returning its saved intent. Each test then
 * builds the started activity from the recorded intent and checks the request code, the extras and
 * what the payment screen shows or returns.
 */
package com.evrorex.maglibrary.goldpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evrorex.maglibrary.FortumoPaymentActivity;
import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.MyGCMListener;
import com.evrorex.maglibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import database.DatabaseHelper;
import testsupport.Async;
import testsupport.GuestSignIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class GoldPaymentActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
        // Guest sign-in runs after the backend and device id are set, since it goes through both.
        GuestSignIn.run();
    }

    /** The Gold offer push is delivered; returns the screen its notification opens. */
    private Intent goldPush() throws Exception {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Intent push = new Intent();
        // The message travels as a JSON string in the "data" extra, in the same form the service
        // reads from a real push.
        push.putExtra("data", "{\"type\":\"8\",\"message\":\"Read every magazine with Gold\",\"title\":\"Go Gold\","
                + "\"uniq_id\":\"g1\",\"ed\":\"0\",\"pd\":\"0\"}");
        // startCommand with flags 0 and start id 1 delivers the intent as a started service would
        // receive it.
        Robolectric.buildService(MyGCMListener.class, push).create().startCommand(0, 1);
        // The wait covers a notification that is posted after startCommand has already returned.
        Async.await(() -> notifications.size() > 0);
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Go Gold", shown.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent unwraps the PendingIntent, so the tests can launch home with exactly what
        // the notification would open.
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    /** 11.1 (and 9.5): the Gold push's notification lands on home, which opens the Gold payment; billing answers unpaid, so no purchase can start. */
    @Test
    public void goldOfferOpensPaymentWhichBillingRefuses() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, goldPush()).setup().get();
        // Opening home from the notification marks the stored notification record as read, with
        // status "1".
        assertEquals("1", new DatabaseHelper(app).getNotifications().get(0).getReadStatus());
        ShadowActivity.IntentForResult pay = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(GoldPaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(55, pay.requestCode);

        GoldPaymentActivity payment = Robolectric.buildActivity(GoldPaymentActivity.class, pay.intent).setup().get();
        // The test reaches the payment views by position: child 0 of the first content child is
        // the status text, and child 1 is the purchase button.
        ViewGroup screen = (ViewGroup) ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0);
        TextView status = (TextView) screen.getChildAt(0);
        // The billing answer arrives asynchronously, so the test waits for the status text before
        // checking the button.
        Async.await(() -> status.getText().toString().startsWith("Payments are not available"));
        assertFalse(((Button) screen.getChildAt(1)).isEnabled());
        // After the refusal the screen stays open instead of finishing.
        assertFalse(payment.isFinishing());
    }

    /** 11.1: on a Vodafone network the offer is the carrier's two-plan dialog; the one-month plan goes to carrier payment, which cannot complete. */
    @Test
    public void vodafoneUsersGetTheCarrierPlans() throws Exception {
        // Setting the network operator name makes home show the carrier's plan dialog, which the
        // test then finds by its fragment tag.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Vodafone IN");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, goldPush()).setup().get();
        DialogFragment offer = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("gold_vodafone_subscription");
        offer.getView().findViewById(R.id.gold_one_month_vodafone_button).performClick();

        ShadowActivity.IntentForResult pay = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FortumoPaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(310, pay.requestCode);
        // The flag is passed as the string "1", not as a boolean extra.
        assertEquals("1", pay.intent.getStringExtra("isGold"));
        FortumoPaymentActivity carrier = Robolectric.buildActivity(FortumoPaymentActivity.class, pay.intent).setup().get();
        // The carrier payment screen, built from that intent, sets a cancelled result during
        // setup.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(carrier).getResultCode());
    }
}

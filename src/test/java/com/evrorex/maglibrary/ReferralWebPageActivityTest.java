package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import database.DatabaseHelper;
import testsupport.Async;
import testsupport.GuestSignIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ReferralWebPageActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
    }

    /**
     * 11.3: when the store hands back a completed Gold purchase, the app reports it to the server,
     * which records it; the Gold sync then brings the Gold magazines into the database and the
     * screen closes with result 420.
     */
    @Test
    public void storePurchaseIsRecordedByTheServer() throws Exception {
        GuestSignIn.run();
        String uuid = new DatabaseHelper(app).getUserDetails().getUuID();
        ReferralWebPageActivity referral = Robolectric.buildActivity(ReferralWebPageActivity.class).setup().get();
        assertTrue(new DatabaseHelper(app).getMagGold(uuid, "2").isEmpty());

        // What the store's purchase screen returns for request 10001.
        Intent store = new Intent();
        store.putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.3372-1122\",\"packageName\":\"com.evrorex.maglibrary\","
                + "\"productId\":\"" + AppConstants.GOLD_SUBSCRIPTION_SKU + "\",\"purchaseState\":0,\"purchaseToken\":\"tok-1\"}");
        referral.onActivityResult(10001, Activity.RESULT_OK, store);
        Async.await(referral::isFinishing);

        assertEquals(420, shadowOf(referral).getResultCode());
        assertEquals("102,104", new DatabaseHelper(app).getMagGold(uuid, "2").get(0).getMids());
    }
}

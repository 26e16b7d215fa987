/*
 * Opens the web checkout with the extras of a three-month subscription paid by debit card, then
 * drives its WebViewClient by hand with outcome URLs. It checks the cart URL that was loaded, the
 * toast shown, whether the screen finishes and the result code and data it returns.
 */
package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PaymentWebViewActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The checkout as the reader opens it for a magazine's subscription paid by debit card. */
    private PaymentWebViewActivity openCheckout() {
        Intent intent = new Intent(app, PaymentWebViewActivity.class);
        intent.putExtra("userId", "5001");
        intent.putExtra("magId", "101");
        intent.putExtra("issueId", "9001");
        intent.putExtra("subscDuration", "3");
        intent.putExtra("editionPrice", "USD 4.99");
        intent.putExtra("subscription", "1");
        intent.putExtra("itemId", "1");
        intent.putExtra("isNewstand", "0");
        intent.putExtra("priceIdentifier", "sub_101_threemonth");
        intent.putExtra("cc_code", "US");
        intent.putExtra("local_cur", "USD");
        intent.putExtra("local_price", "4.99");
        intent.putExtra("email", "reader@example.org");
        // Payment type "2" shows up in the cart URL as pymd=dcrd.
        intent.putExtra("paymentType", "2");
        return Robolectric.buildActivity(PaymentWebViewActivity.class, intent).setup().get();
    }

    /** The payment page reports its outcome by loading a URL that starts with it. */
    private static void pageLoads(PaymentWebViewActivity checkout, String url) {
        // Takes the WebViewClient the activity installed and calls onPageStarted directly, so
        // outcome URLs are fed in without any network load.
        WebView page = checkout.findViewById(R.id.webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, url, null);
    }

    /** 11.2: the cart opens for the magazine, issue, duration and payment method; a paid cart returns result 101. */
    @Test
    public void paidCartReturnsSuccess() throws Exception {
        PaymentWebViewActivity checkout = openCheckout();
        WebView page = checkout.findViewById(R.id.webview);
        assertEquals("https://payment.shop.example/android/cart?user_id=5001&mag_id=101&issue_id=9001&duration=3"
                + "&price=&is_newstand=0&currency=USD&cc_code=US&local_cur=USD&local_price=4.99&pymd=dcrd",
                shadowOf(page).getLastLoadedUrl());

        // The URL begins with "success"; the order query after it plays no part in the checks.
        pageLoads(checkout, "success?order=77");

        assertEquals(app.getString(R.string.purchase_completed_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(checkout.isFinishing());
        // Result 101 marks a paid cart, and the issue id from the extras is echoed in the result
        // intent.
        assertEquals(101, shadowOf(checkout).getResultCode());
        assertEquals("9001", shadowOf(checkout).getResultIntent().getStringExtra("issueId"));
    }

    /** 11.2: a cancelled cart returns 102 and a failed one closes the checkout, each with its message. */
    @Test
    public void cancelledOrFailedCartSaysSo() throws Exception {
        PaymentWebViewActivity cancelled = openCheckout();
        pageLoads(cancelled, "cancel");
        assertEquals(app.getString(R.string.purchase_cancelled), ShadowToast.getTextOfLatestToast());
        // A cancelled cart sets result 102 before finishing.
        assertEquals(102, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());

        PaymentWebViewActivity failed = openCheckout();
        pageLoads(failed, "failure");
        assertEquals(app.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        // For a failure, only the toast and the finishing state are checked; no result code is
        // asserted.
        assertTrue(failed.isFinishing());
    }
}

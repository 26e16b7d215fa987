/*
 * Builds its view in code: a text line that names the magazine from the extras, and a Subscribe
 * button that stays disabled until billing setup succeeds. A click starts the subscription
 * purchase flow. Its result comes back through onActivityResult, which hands it to the billing
 * helper, and the helper then calls the purchase listener. The billing helper is created in
 * onCreate and released in onDestroy, and every billing call goes through it.
 */
package com.evrorex.maglibrary.goldpayment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.maglibrary.utils.AppConstants;
import com.evrorex.maglibrary.utils.Values;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.IabResult;
import com.googleinappbilling.util.Purchase;

/**
 * Buys the Gold subscription through in-app billing. Finishes with result 65 after a purchase,
 * which the callers (request 55) take as "now Gold"; otherwise with RESULT_CANCELED. The extras
 * name the magazine the offer was opened from, if any.
 */
public class GoldPaymentActivity extends AppCompatActivity {

    public static final int RESULT_GOLD_PURCHASED = 65;
    /**
     * Request code given to launchPurchaseFlow, so the helper can recognise the purchase result
     * when it arrives in onActivityResult.
     */
    private static final int PURCHASE_REQUEST = 10001;

    private IabHelper iabHelper;
    private TextView statusText;
    private Button buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        statusText = new TextView(this);
        statusText.setGravity(Gravity.CENTER);
        String magazineName = getIntent().getStringExtra("magazineName");
        // A missing or empty magazineName extra gives the generic text; any other name is put into
        // the sentence.
        statusText.setText(magazineName == null || magazineName.isEmpty()
                ? "Get Gold: read every magazine."
                : "Get Gold: read " + magazineName + " and every other magazine.");
        buyButton = new Button(this);
        buyButton.setText("Subscribe");
        // Disabled so no purchase can start before setup has finished; only a successful setup
        // enables it.
        buyButton.setEnabled(false);
        buyButton.setOnClickListener(v -> launchPurchase());
        layout.addView(statusText);
        layout.addView(buyButton);
        setContentView(layout);

        // The billing helper is built with the license key kept in the Values singleton.
        iabHelper = new IabHelper(this, Values.getInstance().getLicenseKey());
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    buyButton.setEnabled(true);
                } else {
                    // On a failed setup the button stays disabled, so this screen offers no way to
                    // buy.
                    statusText.setText("Payments are not available: " + result.getMessage());
                }
            }
        });
    }

    private void launchPurchase() {
        iabHelper.launchPurchaseFlow(this, AppConstants.GOLD_SUBSCRIPTION_SKU, PURCHASE_REQUEST, IabHelper.ITEM_TYPE_SUBS,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        if (result.isSuccess()) {
                            // Passing back the launching intent returns its extras, such as
                            // magazineName, to the caller together with result 65.
                            setResult(RESULT_GOLD_PURCHASED, getIntent());
                            finish();
                        } else {
                            // A failed or cancelled purchase keeps the screen open for another
                            // try; no result is set, so leaving now reports RESULT_CANCELED.
                            statusText.setText("The purchase did not go through: " + result.getMessage());
                        }
                    }
                }, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belonged to the purchase flow; any
        // other result goes to the normal handling.
        if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the helper release what its setup opened once the screen is gone.
        if (iabHelper != null) {
            iabHelper.dispose();
        }
    }
}

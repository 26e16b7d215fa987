/*
 * show builds a one-line message from the duration and price and opens a Buy/Cancel alert; Buy
 * starts the payment screen by class name with this offer's price identifier and payment flag.
 */
package com.evrorex.maglibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

// The Gold offer: its price and duration, and a button that opens the Gold payment screen.
public class GoldOfferDialog {

    /**
     * Request code under which the payment result comes back to the calling activity's
     * onActivityResult.
     */
    private static final int GOLD_PAYMENT_REQUEST = 55;

    private final Context context;
    private final String usdPrice;
    private final String localPrice;
    private final String duration;
    private final String priceIdentifier;
    private final boolean paymentThroughGoogle;

    public GoldOfferDialog(Context context, String usdPrice, String localPrice, String duration) {
        // The short form reuses the duration as the price identifier and pays through Google.
        this(context, usdPrice, localPrice, duration, duration, true);
    }

    public GoldOfferDialog(Context context, String usdPrice, String localPrice, String duration,
                           String priceIdentifier, boolean paymentThroughGoogle) {
        this.context = context;
        this.usdPrice = usdPrice;
        this.localPrice = localPrice;
        this.duration = duration;
        this.priceIdentifier = priceIdentifier;
        this.paymentThroughGoogle = paymentThroughGoogle;
    }

    public void show() {
        StringBuilder message = new StringBuilder("Evrorex Gold");
        // Empty or null parts are left out: duration "1 year", local price "" and USD price
        // "$9.99" give "Evrorex Gold, 1 year: $9.99".
        if (duration != null && !duration.equals("")) {
            message.append(", ").append(duration);
        }
        String price = localPrice != null && !localPrice.equals("") ? localPrice : usdPrice;
        if (price != null && !price.equals("")) {
            message.append(": ").append(price);
        }
        new AlertDialog.Builder(context)
                .setTitle("Gold offer")
                .setMessage(message.toString())
                .setPositiveButton("Buy", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPayment();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void openPayment() {
        // The screen is named by a string, so it must be declared in the manifest under exactly
        // this name, or startActivity fails at run time.
        Intent intent = new Intent().setClassName(context, "com.evrorex.maglibrary.goldpayment.GoldPaymentActivity");
        intent.putExtra("isFromIssueActivity", "no");
        intent.putExtra("magazineId", "");
        intent.putExtra("magazineName", "");
        intent.putExtra("priceIdentifier", priceIdentifier);
        intent.putExtra("isPaymentThroughGoogle", paymentThroughGoogle);
        // Only an Activity can get a result back; any other context needs a new task and gets no
        // result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, GOLD_PAYMENT_REQUEST);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

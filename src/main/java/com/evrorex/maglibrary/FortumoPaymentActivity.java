package com.evrorex.maglibrary;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Pays for Gold through the mobile carrier (callers' request 310, "isGold" 1 = one month, 2 =
 * lite, 3 = lite trial). The carrier payment service is not part of this app, so no payment can be
 * completed: the screen says so and finishes with RESULT_CANCELED, never with the paid result 311.
 */
public class FortumoPaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object productType = getIntent().getExtras() == null ? null : getIntent().getExtras().get("isGold");
        String plan = "3".equals(String.valueOf(productType)) ? "Gold Lite trial"
                : "2".equals(String.valueOf(productType)) ? "Gold Lite" : "Gold, one month";
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(plan + ": paying through your mobile carrier is not available.");
        Button close = new Button(this);
        close.setText(android.R.string.ok);
        close.setOnClickListener(v -> finish());
        layout.addView(message);
        layout.addView(close);
        setContentView(layout);
        setResult(Activity.RESULT_CANCELED);
    }
}

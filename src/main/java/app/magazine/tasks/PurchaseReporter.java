/*
 * Reports a finished purchase to the server through GoldPurchaseVerifier and turns the outcome
 * into an analytics event and a callback to the calling context. The constructor gathers the
 * stored referrer, a mobile or tab device type and a combined device string, then starts the
 * verification at once. onVerified later runs on the main thread with the server status. On
 * success with the referral SKU it also turns off the saved referral flag before the listener is
 * told.
 */
package app.magazine.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.googleinappbilling.util.IabHelper;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.utils.AppConstants;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.HashMap;

public class PurchaseReporter {
    private Context context;
    private PurchaseListener listener;
    private String libraryId = "";
    private String sku = "";
    private String planType = "";
    private String productCode = "";
    private SharedPreferences referralPrefs;

    public interface PurchaseListener {
        void onPurchaseResult(String status, String libraryId);
    }

    public PurchaseReporter(Context context,
                             String productCode,
                             String packageName,
                             String libraryId,
                             String orderId,
                             String planDuration,
                             String planType,
                             String transactionId,
                             String payload,
                             IabHelper helper) {
        // The context must implement PurchaseListener, or this cast throws ClassCastException
        // before any request starts.
        this.listener = (PurchaseListener) context;
        this.libraryId = libraryId;
        this.planType = planType;
        this.productCode = productCode;
        // The value passed as packageName is the purchased SKU: it is compared with the SKU
        // constants and used by the verifier to look up billing details.
        this.sku = packageName;
        this.context = context;
        referralPrefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        String referrer = referralPrefs.getString("referrer", "");
        String type = context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1") ? "mobile" : "tab";
        // Joins manufacturer, model and payload with the "@@" and "#@#" separators, giving
        // manufacturer@@model#@#payload.
        String deviceModel = Build.MANUFACTURER + "@@" + Build.MODEL + "#@#" + payload;
        reportPurchase(context,
                productCode,
                packageName,
                libraryId,
                orderId,
                planDuration,
                planType,
                transactionId,
                referrer,
                type,
                deviceModel,
                helper);
    }

    private void reportPurchase(Context context,
                                final String productCode,
                                final String sku,
                                final String libraryId,
                                String orderId,
                                final String planCode,
                                String planType,
                                String transactionId,
                                String referrer,
                                String type,
                                String deviceModel,
                                final IabHelper helper) {
        // The anonymous subclass starts its upload from its constructor, so nothing else has to be
        // called; the instance is not kept.
        new GoldPurchaseVerifier(context, productCode, sku, libraryId, orderId, planCode,
                planType, transactionId, referrer, type, deviceModel, helper) {
            @Override
            void onVerified(String status, String price, String currency) {
                String purchaseType = "Gold";
                // planCode is the planDuration value from the constructor; "2" marks the lite
                // plan, and anything else is plain Gold.
                if (planCode.equals("2")) {
                    purchaseType = "Gold lite";
                } else {
                    purchaseType = "Gold";
                }
                String purchaseFrequency;
                // Only the three yearly SKUs count as "1 year"; every other SKU is logged as "1
                // month".
                if (!sku.equals(AppConstants.YEARLY_SKU) && !sku.equals(AppConstants.YEARLY_LITE_SKU)
                        && !sku.equals(AppConstants.YEARLY_OFFER_SKU)) {
                    purchaseFrequency = "1 month";
                } else {
                    purchaseFrequency = "1 year";
                }
                HashMap<String, Object> analyticsData = new HashMap<>();
                analyticsData.put("OS", "Android");
                analyticsData.put("Purchase Type", purchaseType);
                analyticsData.put("Frequency", purchaseFrequency);
                // The verifier sends "-2" when no Flag came back, so that case is logged as a
                // server failure. "Connectivity failure" appears only when the Flag itself carried
                // a null status.
                if (status != null) {
                    if (status.equals("1")) {
                        analyticsData.put("Action", "Success");
                    } else {
                        analyticsData.put("Reason", "Server failure");
                        analyticsData.put("Action", "Failure");
                    }
                } else {
                    analyticsData.put("Reason", "Connectivity failure");
                    analyticsData.put("Action", "Failure");
                }
                AppUtils.logEvent(PurchaseReporter.this.context, analyticsData);

                if (status != null && status.equalsIgnoreCase("1")) {
                    // Success
                    if (PurchaseReporter.this.sku.equalsIgnoreCase(AppConstants.REFERRAL_SKU)) {
                        referralPrefs = PurchaseReporter.this.context.getSharedPreferences("referral", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = referralPrefs.edit();
                        editor.putBoolean("referral", false);
                        // commit() writes synchronously, so the referral flag is already off when
                        // the listener is called below.
                        editor.commit();
                    } else if (purchaseFrequency.equals("1 month")) {
                    }
                }

                if (PurchaseReporter.this.listener != null) {
                    // The listener is told on success and on failure alike, with the raw status
                    // string.
                    PurchaseReporter.this.listener.onPurchaseResult(status, PurchaseReporter.this.libraryId);
                }

            }
        };
    }
}

/*
 * Records a subscription purchase on the server, then logs an analytics event and notifies a
 * SubscriptionListener. The constructor reads the referrer, builds the mobile-or-tab marker and
 * device string, and keeps the billing helper, listener, magazine name and id. It then calls
 * executePurchase, which starts an anonymous AsyncTask. That task looks up price and currency for
 * the product and sends the purchase, retrying once on an exception. Then, on the main thread, it
 * tracks the event and passes the flag on.
 */
package app.magazine.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.SkuDetails;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.Flag;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.DeviceUtils;

import app.network.ApiServiceFactory;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SubscriptionPurchaser {
    private SubscriptionListener listener;
    private String magazineName = "";
    private String frequency = "";
    private Activity activity;
    private String magazineId = "";
    private IabHelper billingHelper;

    public SubscriptionPurchaser(Activity activity, String uuid, String uID, String frequency, String productId, String token, String aid, String magId, String dt, String os_version, String os, String os_device, String purchase_product_id, String magName, IabHelper helper) {
        this.activity = activity;
        this.magazineName = magName;
        this.frequency = frequency;

        SharedPreferences prefs = activity.getSharedPreferences("referral", Context.MODE_PRIVATE);
        String referral = prefs.getString("referrer", "");
        String lang_selected = (activity.getResources().getString(R.string.screen_type)).equalsIgnoreCase("1") ? "mobile" : "tab";
        String devInfo = Build.MANUFACTURER +
                "@@" + Build.MODEL + "#@#" + os_device;

        // The helper and listener are stored before executePurchase runs, because the background
        // work reads billingHelper and onPostExecute reads listener.
        billingHelper = helper;

        magazineId = magId;
        // The activity must implement SubscriptionListener, or this cast throws
        // ClassCastException.
        listener = (SubscriptionListener) activity;
        executePurchase(uuid, uID, frequency, productId, token, aid, magId, dt, os_version, os, referral, lang_selected, devInfo, purchase_product_id);
    }

    private void executePurchase(final String uuid, final String uID, final String frequency, String productId,
                                 String token, String aid, String magId, String dt, String os_version,
                                 String os, String referral, String lang_selected,
                                 String devInfo, final String product) {

        // The anonymous task is an inner class, so it reads the outer fields directly; a new task
        // is built on each call, so executePurchase can run more than once.
        new AsyncTask<String, Void, Flag>() {
            @Override
            protected Flag doInBackground(String... params) {

                String price = "";
                String currencyCode = "";
                // The mode string is inserted at index 5 after token, which shifts the later
                // values: 6 aid, 7 magId, 8 dt, 9 os_version, 10 os, 11 referrer, 12 mobile or
                // tab, 13 device string, 14 product. So params[14] is the product id used for the
                // SKU lookup.
                if(params[14]!= null && !params[14].isEmpty()) {
                    SkuDetails skuDetails = billingHelper.getSKUDetails(params[14],true);
                    if (skuDetails != null) {
                        // Whole-number division drops the fraction, so 9990000 micros becomes "9".
                        // With no product or no SKU details, price and currency are sent empty.
                        price = String.valueOf(Long.parseLong(skuDetails.getmPriceMicro()) / 1000000);
                        String json = skuDetails.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            currencyCode = String.valueOf(jsonObject.get("price_currency_code"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                ApiServices api = ApiServiceFactory.createServicesApi();
                // price and currencyCode are appended after the fifteen task params. productId at
                // index 3 is sent as given, separate from the product used for the lookup.
                Call<Flag> flagCall = api.insertPurchaseNew_new(params[0], params[1], params[2],
                        params[3], params[4], params[5], params[6],
                        params[7], params[8], params[9], params[10], params[11],
                        params[12], params[13], price,currencyCode);
                try {
                    Response<Flag> response = flagCall.execute();
                    return response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the retry also throws, null is returned and onPostExecute reports a
                    // connectivity failure.
                    try {
                        // A call can only run once, so the retry uses a fresh copy of it
                        Response<Flag> response2 = flagCall.clone().execute();
                        return response2.body();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Flag flag) {
                super.onPostExecute(flag);

                HashMap<String, Object> analyticsProperties = new HashMap<>();
                analyticsProperties.put("OS", "Android");
                analyticsProperties.put("Purchase Type", "Magazine Subscription");
                analyticsProperties.put("Magazine Name", magazineName);
                // Frequency "6", "5", "4" and "2" map to the one-year, six-month, three-month and
                // one-month strings; any other value adds no frequency property.
                if (frequency.equals("6")) {
                    analyticsProperties.put("Frequency ", activity.getResources().getString(R.string.one_year));
                } else if (frequency.equals("5")) {
                    analyticsProperties.put("Frequency ", activity.getResources().getString(R.string.six_months));
                } else if (frequency.equals("4")) {
                    analyticsProperties.put("Frequency ", activity.getResources().getString(R.string.three_months));
                } else if (frequency.equals("2")) {
                    analyticsProperties.put("Frequency ", activity.getResources().getString(R.string.one_month));
                }
                // A null flag means a connectivity failure, and any flag other than "1" a server
                // failure. The listener still receives the flag, null included, with the magazine
                // id.
                if (flag != null) {
                    if (flag.getFlag().equals("1")) {
                        analyticsProperties.put("Action", "Success");
                    } else {
                        analyticsProperties.put("Reason", "Server failure");
                        analyticsProperties.put("Action", "Failure");
                    }
                } else {
                    analyticsProperties.put("Reason", "Connectivity failure");
                    analyticsProperties.put("Action", "Failure");
                }
                AppUtils.trackEvent(activity, analyticsProperties);
                if (listener != null) {
                    listener.onSubscriptionFinished(flag, magazineId);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uuid, uID, frequency, productId,
                token, (DeviceUtils.isDevMode ? "test" : "live"), aid, magId, dt, os_version,
                os, referral, lang_selected, devInfo, product);
    }


    public interface SubscriptionListener {
        void onSubscriptionFinished(Flag flag, String magId);
    }
}

/*
 * Records a single-issue in-app purchase on the server, then logs an analytics event and reports
 * the server flag to a PurchaseListener. The constructor gathers the request values, including the
 * stored referrer, a mobile-or-tab marker and a device string, and starts the task at once.
 * doInBackground first looks up the product's price and currency through the billing helper, then
 * sends the purchase, retrying once on an exception. onPostExecute always tracks the event before
 * calling the listener.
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

public class SingleIssuePurchaseTask extends AsyncTask<String, Void, Flag> {

    private PurchaseListener listener;
    private String magId = "",aid="";
    private IabHelper billingHelper;
    private Activity activity;
    private String issueName = "", magazineName = "";
    private String price = "",currencyCode="";

    public SingleIssuePurchaseTask(Activity activity, String mid, String uuid, String uID, String aid, String os, String product, String magName, String issName, IabHelper helper) {
        // The activity must implement PurchaseListener, or this cast throws ClassCastException.
        this.listener = (PurchaseListener) activity;
        this.magId = mid;
        this.issueName = issName;
        this.magazineName = magName;
        this.aid = aid;
        this.billingHelper = helper;
        this.activity = activity;

        String lang_selected = "";
        lang_selected = (activity.getResources().getString(R.string.screen_type)).equalsIgnoreCase("1") ? "mobile" : "tab";
        String devInfo = Build.MANUFACTURER +
                "@@" + Build.MODEL + "#@#" + os;
        SharedPreferences prefs = activity.getSharedPreferences("referral", Context.MODE_PRIVATE);
        String referral = prefs.getString("referrer", "");
        // Index order matters: 0 mid, 1 uuid, 2 uID, 3 test or live mode, 4 aid, 5 referrer, 6
        // mobile or tab, 7 device string like maker@@model#@#os, 8 product id.
        String[] params = new String[]{mid, uuid, uID, (DeviceUtils.isDevMode ? "test" : "live"),
                aid, referral, lang_selected, devInfo, product};
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected Flag doInBackground(String... params) {

        // Without a product id, or without SKU details, price and currency stay empty strings and
        // are sent that way.
        if(params[8]!= null && !params[8].isEmpty()) {
            SkuDetails skuDetails = billingHelper.getSKUDetails(params[8],false);
            if (skuDetails != null) {
                // The micro price is divided as a whole number, so 4990000 micros is sent as "4".
                price = String.valueOf(Long.parseLong(skuDetails.getmPriceMicro()) / 1000000);
                String json = skuDetails.toString();
                try {
                    // The currency is read by parsing skuDetails.toString() as JSON; a parse
                    // failure leaves only the currency empty.
                    JSONObject jsonObject = new JSONObject(json);
                    currencyCode = String.valueOf(jsonObject.get("price_currency_code"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ApiServices services = ApiServiceFactory.createServicesApi();
        Call<Flag> flagCall = services.insertSingleIssuePurchaseGoogle(params[0], params[1], params[2],
                params[3], params[4], params[5], params[6],
                params[7], price,currencyCode);
        try {
            Response<Flag> response = flagCall.execute();
            return response.body();
        } catch (Exception e) {
            e.printStackTrace();
            // Only a thrown exception leads to this retry; an unsuccessful response returns its
            // null body without one.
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
        analyticsProperties.put("Purchase Type", "Single issue");
        analyticsProperties.put("Frequency", "Once");
        analyticsProperties.put("Magazine Name", magazineName+" & "+ issueName);

        // A null flag counts as a connectivity failure, and any flag other than "1" as a server
        // failure. The listener gets the same flag, null included, with magId and aid.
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
            listener.onPurchaseFinished(flag, magId, aid);
        }
    }

    public interface PurchaseListener {
        void onPurchaseFinished(Flag flag, String magId, String aid);
    }
}

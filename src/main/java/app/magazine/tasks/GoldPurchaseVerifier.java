/*
 * Records a completed gold subscription purchase with the server and reports the outcome through
 * the abstract onVerified callback. The constructor immediately starts an AsyncTask on the shared
 * thread pool, passing its ten string arguments as varargs in a fixed order that doInBackground
 * reads by index. The background step first looks up the SKU's price and currency through the
 * billing helper, then fetches the advertising ID, then sends the purchase to the testing or live
 * endpoint depending on DeviceUtils.isDevMode, retrying once on an exception. The price and
 * currency fields are filled in the background and read again in onPostExecute on the main thread.
 */
package app.magazine.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.SkuDetails;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.Flag;
import com.evrorex.maglibrary.utils.DeviceUtils;

import app.network.ApiServiceFactory;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.Call;

public abstract class GoldPurchaseVerifier {
    private IabHelper billingHelper;
    /**
     * Both stay empty until the SKU lookup succeeds; if it fails they are sent to the server
     * empty.
     */
    private String price = "";
    private String currency = "";

    public GoldPurchaseVerifier(final Context context,
                                final String productCode,
                                final String packageName,
                                final String libraryId,
                                final String orderId,
                                final String planDuration,
                                final String planType,
                                final String transactionId,
                                final String referrer,
                                final String type,
                                final String deviceModel,
                                final IabHelper helper) {
        billingHelper = helper;
        // Varargs indices: 0 productCode, 1 packageName (used as the SKU), 2 libraryId, 3 orderId,
        // 4 planDuration, 5 planType, 6 transactionId, 7 referrer, 8 type, 9 deviceModel.
        new AsyncTask<String, Void, Flag>() {
            @Override
            protected Flag doInBackground(String... strings) {
                ApiServices purchaseGold = ApiServiceFactory.createServicesApi();
                // The same flag that picks the endpoint below also labels the request "test" or
                // "live".
                String testServer = DeviceUtils.isDevMode ? "test" : "live";
                try {
                    if (strings[1] != null && !strings[1].isEmpty()) {
                        SkuDetails details = billingHelper.getSKUDetails(strings[1], true);
                        if (details != null) {
                            // The billing price is in micro-units, so dividing by 1,000,000 with
                            // long division keeps only whole units: 4990000 becomes "4".
                            price = String.valueOf(Long.parseLong(details.getmPriceMicro()) / 1000000);
                            String skuDetails = details.toString();
                            JSONObject purObj = new JSONObject(skuDetails);
                            // If JSON parsing fails after the price was set, price keeps its value
                            // and currency stays empty.
                            currency = String.valueOf(purObj.get("price_currency_code"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String advertisingId = "";
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // When the lookup above failed, idInfo is still null, this call throws, and
                    // the catch leaves advertisingId as the empty string.
                    advertisingId = idInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only an exception triggers the single retry below; a response with a null body
                // returns null without retrying.
                try {
                    if (DeviceUtils.isDevMode) {
                        Call<Flag> save = purchaseGold.insertGoldPurchaseTesting(strings[0],
                                strings[1], strings[2], strings[3], strings[4], strings[5],
                                strings[6], testServer, strings[7], advertisingId,
                                strings[8], strings[9], price, currency);
                        return save.execute().body();
                    } else {
                        Call<Flag> save = purchaseGold.insertGoldPurchase(strings[0],
                                strings[1], strings[2], strings[3], strings[4], strings[5],
                                strings[6], testServer, strings[7], advertisingId,
                                strings[8], strings[9], price, currency);
                        return save.execute().body();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Second and last attempt, identical to the first; if it also throws, null is
                    // returned.
                    try {
                        if (DeviceUtils.isDevMode) {
                            Call<Flag> save = purchaseGold.insertGoldPurchaseTesting(strings[0],
                                    strings[1], strings[2], strings[3], strings[4], strings[5],
                                    strings[6], testServer, strings[7], advertisingId,
                                    strings[8], strings[9], price, currency);
                            return save.execute().body();
                        } else {
                            Call<Flag> save = purchaseGold.insertGoldPurchase(strings[0],
                                    strings[1], strings[2], strings[3], strings[4], strings[5],
                                    strings[6], testServer, strings[7], advertisingId,
                                    strings[8], strings[9], price, currency);
                            return save.execute().body();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Flag flag) {
                super.onPostExecute(flag);
                // A null Flag, from two failed attempts or an empty body, is reported as status
                // "-2" with empty price and currency instead of the values fetched earlier.
                if (flag != null) {
                    onVerified(flag.getFlag(), price, currency);
                } else {
                    onVerified("-2", "", "");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                productCode,
                packageName,
                libraryId,
                orderId,
                planDuration,
                planType,
                transactionId,
                referrer,
                type,
                deviceModel);
    }

    /**
     * Package-private, so only subclasses in this package can implement it; it runs on the main
     * thread once the upload finishes.
     */
    abstract void onVerified(String status, String price, String currency);
}

/*
 * Builds display prices for a batch of issues. It returns them with the batch's start position,
 * end position and special-issue flag so the listener can place them. The constructor casts the
 * fragment to PriceListener and starts the task at once with the single request object. Each issue
 * yields one SingleIssuePrice, in the same order: empty for free editions, the billing store's
 * price when IabHelper knows the SKU, and otherwise the edition price converted with the forex
 * rate. onPostExecute always calls the listener, passing null when nothing was priced.
 */
package app.magazine.tasks;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.SkuDetails;
import com.evrorex.maglibrary.models.ForexPrice;
import com.evrorex.maglibrary.models.GetPriceFromIdentifier;
import com.evrorex.maglibrary.models.GetPriceResult;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.SingleIssuePrice;

import java.util.ArrayList;

public class PriceLoadTask extends AsyncTask<GetPriceFromIdentifier, String, GetPriceResult> {
    private PriceListener listener;
    private IabHelper billingHelper;
    private ForexPrice forexPrice;

    public PriceLoadTask(Fragment listener, IabHelper iabHelper, ForexPrice forexPrice, GetPriceFromIdentifier source) {
        this.listener = (PriceListener) listener;
        this.billingHelper = iabHelper;
        this.forexPrice = forexPrice;
        this.executeOnExecutor(THREAD_POOL_EXECUTOR, source);
    }

    @Override
    protected GetPriceResult doInBackground(GetPriceFromIdentifier... params) {
        GetPriceResult result = null;
        if (params[0] != null) {
            // The issues are copied so the loop works on its own list.
            ArrayList<Issues> candidates = new ArrayList<>(params[0].getIssuesArrayList());
            if (candidates.size() > 0) {
                ArrayList<SingleIssuePrice> priceResults = new ArrayList<>();

                // Without a rate nothing is priced and the result stays null, even when issues are
                // present.
                if (forexPrice != null && forexPrice.getForexPrice() != null) {
                    float multiplier = Float.parseFloat(forexPrice.getForexPrice());
                    for (Issues issue : candidates) {
                        SingleIssuePrice priceEntry = new SingleIssuePrice();

                        // Only these three spellings count as free; a price such as "FrEe" falls
                        // through to the paid branch.
                        boolean isFree = issue.getEditionPrice().contains("FREE")
                                || issue.getEditionPrice().contains("Free")
                                || issue.getEditionPrice().contains("free");

                        if (!isFree) {
                            if (billingHelper != null) {
                                String skuId = issue.getEditionPriceIdentifier();
                                // SKU details found in the billing helper take precedence and mark
                                // the entry as paid through Google.
                                SkuDetails skuDetails = billingHelper.getSKUDetails(skuId, false);
                                if (skuDetails != null) {
                                    priceEntry.setPrice(skuDetails.getPrice());
                                    priceEntry.setPaymentThroughGoogle(true);
                                } else {
                                    // Example: edition price "3" with rate "1.25" gives 3.75;
                                    // times 100 that is 375, and rounding and dividing back gives
                                    // the text "3.75". A whole result such as 20 prints as "20.0".
                                    // Non-free edition prices must parse as numbers, or parseFloat
                                    // throws.
                                    String convertedPrice = String.valueOf(Math.round(Float.parseFloat(issue.getEditionPrice())
                                            * multiplier * 100.0) / 100.0);
                                    priceEntry.setPrice(forexPrice.getCurrencySymbol() + " " + convertedPrice);
                                    priceEntry.setPaymentThroughGoogle(false);
                                }
                            } else {
                                // The same conversion as the fallback above, used when no billing
                                // helper was given.
                                String convertedPrice = String.valueOf(Math.round(Float.parseFloat(issue.getEditionPrice())
                                        * multiplier * 100.0) / 100.0);
                                priceEntry.setPrice(forexPrice.getCurrencySymbol() + " " + convertedPrice);
                                priceEntry.setPaymentThroughGoogle(false);
                            }
                        } else {
                            priceEntry.setPrice("");
                            priceEntry.setPaymentThroughGoogle(false);
                        }

                        priceResults.add(priceEntry);
                    }
                    result = new GetPriceResult();
                    result.setStartPosition(params[0].getStartPosition());
                    result.setEndPosition(params[0].getEndPosition());
                    result.setSpecialIssue(params[0].isSpecialIssue());
                    result.setPriceArrayList(priceResults);
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(GetPriceResult result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPricesLoaded(result);
        }
    }

    public interface PriceListener {
        void onPricesLoaded(GetPriceResult result);
    }
}

/*
 * Turns a list of issues into price labels, one per issue and in the same order.
 */
package app.magazine.tasks;

import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.SingleIssuePrice;

import java.util.ArrayList;

public class SingleIssuePriceMapper {

    public ArrayList<SingleIssuePrice> buildSingleIssuePrices(ArrayList<Issues> issues) {
        ArrayList<SingleIssuePrice> temp = new ArrayList<>();
        // Null or empty input gives an empty list.
        if (issues != null && issues.size() > 0) {

            for (Issues iss : issues) {
                SingleIssuePrice price = new SingleIssuePrice();
                // An issue is labeled "Buy" only when it has a price identifier and its price text
                // contains none of "FREE", "Free" or "free". For example, an identifier with price
                // "Free" gives "", and no identifier gives "" whatever the price. Other casings,
                // such as "fREE", count as paid.
                if (!(iss.getEditionPriceIdentifier() == null || iss.getEditionPriceIdentifier().isEmpty()) && !(iss.getEditionPrice().contains("FREE") || iss.getEditionPrice().contains("Free") || iss.getEditionPrice().contains("free"))) {
                    price.setPrice("Buy");
                    price.setPaymentThroughGoogle(false);

                } else {
                    price.setPrice("");
                    price.setPaymentThroughGoogle(false);
                }
                temp.add(price);
            }
        }

        return temp;
    }
}

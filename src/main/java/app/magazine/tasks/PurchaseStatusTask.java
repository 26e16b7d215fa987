/*
 * Collects a signed-in user's ownership state for one magazine in the background and delivers it
 * to the PurchaseListener that the context implements. params[0] is the magazine id for every
 * query. The result combines single-issue purchases, the editions covered by subscriptions (from
 * SubscribedEditionFilter over all the magazine's issues), the favourite flag, the user, and the
 * gold status from GoldStatusResolver.
 */
package app.magazine.tasks;

import android.content.Context;

import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.PurchaseNotifyModel;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.BackgroundTask;

import java.util.ArrayList;

import database.DatabaseHelper;

public class PurchaseStatusTask extends BackgroundTask<String, Void, PurchaseNotifyModel> {
    private PurchaseListener listener;
    private DatabaseHelper database;

    public PurchaseStatusTask(Context context) {
        // The context must implement PurchaseListener or this cast throws.
        this.listener = (PurchaseListener) context;
        this.database = new DatabaseHelper(context);
    }

    @Override
    protected PurchaseNotifyModel doInBackground(String... params) {
        // The database is opened on each run, before any query.
        database.open();
        PurchaseNotifyModel result = null;
        UserDetails currentUser = database.getUserDetails();

        if (currentUser != null) {
            // A null user, or an ID that is null, empty or "0", leaves the result null, and the
            // listener still receives it.
            if (currentUser.getUserID() != null
                    && !currentUser.getUserID().isEmpty()
                    && !currentUser.getUserID().equals("0")) {

                ArrayList<String> singlePurchase = database.getPurchasedIssueIds(params[0]);
                ArrayList<Issues> allIssues = database.getIssues(params[0], "0", "");
                SubscribedEditionFilter filter = new SubscribedEditionFilter();
                ArrayList<String> subscribedEditions = filter.filterSubscribedEditionIds(database, allIssues, params[0]);

                result = new PurchaseNotifyModel();
                result.setIsFavourite(database.isFavourite(params[0]));
                result.setSingleIssuePurchase(singlePurchase);
                result.setSubscribedIssueList(subscribedEditions);
                result.setUserDetails(currentUser);
                result.setGoldStatus(new GoldStatusResolver().getGoldStatus(database, params[0], currentUser.getUuID()));
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(PurchaseNotifyModel result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPurchaseStatus(result);
        }
    }

    public interface PurchaseListener {
        void onPurchaseStatus(PurchaseNotifyModel result);
    }
}

/*
 * Turns one getMagIssues answer into Issues objects, keeping only those older than a cutoff, and
 * then either caches them or pairs them with ownership and price data. The caller first picks the
 * mode with setup or setListener, which set the listener, the context and the firstPage flag, and
 * then calls execute. doInBackground reads those fields on a worker thread, and onPostExecute uses
 * the same flag to choose the listener callback. The database is opened only once a usable answer
 * has arrived, and it is closed on every path after that.
 */
package app.magazine.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;
import com.evrorex.maglibrary.models.IssueVersionNew;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.IssuesNew;
import com.evrorex.maglibrary.models.SingleIssuePrice;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads a magazine's regular issues from the magservices getMagIssues call. Started with setup()
 * it loads the first page, stores it as the magazine's cached issue list and reports it through
 * onIssuesLoaded; started with setListener() and an edition date it loads the issues published
 * before that date and reports them with the owned ids and prices through onMoreIssuesLoaded.
 * Parameters: magazine id, then (for more issues) the last loaded issue's editionPublished.
 */
public class MoreIssuesTask extends AsyncTask<String, Void, MoreIssuesTask.MoreIssuesResult> {

    private MoreIssuesListener listener;
    private Context context;
    /**
     * Set before execute and read on both threads. When true, the page is cached and reported
     * through onIssuesLoaded and onLoadingFinished; when false, owned ids and prices are reported
     * through onMoreIssuesLoaded.
     */
    private boolean firstPage;

    public interface MoreIssuesListener {
        /**
         * All three callbacks default to doing nothing, so a host overrides only those for the
         * mode it uses.
         */
        default void onIssuesLoaded(ArrayList<Issues> issues) {
        }

        default void onLoadingFinished() {
        }

        default void onMoreIssuesLoaded(MoreIssuesResult result) {
        }
    }

    public static class MoreIssuesResult {
        /**
         * The lists start empty, so on the first page ownedIds and purchasedIds stay empty rather
         * than null.
         */
        private ArrayList<Issues> issues = new ArrayList<>();
        private ArrayList<String> ownedIds = new ArrayList<>();
        private ArrayList<SingleIssuePrice> purchasedIds = new ArrayList<>();

        public ArrayList<Issues> getIssues() {
            return issues;
        }

        public ArrayList<String> getOwnedIds() {
            return ownedIds;
        }

        public ArrayList<SingleIssuePrice> getPurchasedIds() {
            return purchasedIds;
        }
    }

    /**
     * The activity must implement MoreIssuesListener. The flag asks for the first page.
     */
    public void setup(Activity activity, boolean firstPage) {
        // Throws ClassCastException when the activity does not implement MoreIssuesListener.
        this.listener = (MoreIssuesListener) activity;
        this.context = activity;
        this.firstPage = firstPage;
    }

    /**
     * Always treated as a later page: firstPage is cleared, so these results are never written to
     * the cache. The context is the fragment's activity.
     */
    public void setListener(Fragment fragment) {
        this.listener = (MoreIssuesListener) fragment;
        this.context = fragment.getActivity();
        this.firstPage = false;
    }

    @Override
    protected MoreIssuesResult doInBackground(String... params) {
        DatabaseHelper database = null;
        try {
            String mid = params[0];
            // Cutoff for a later page. For example, params[1] "1500" keeps an issue published at
            // 1400 and drops those at 1500 and 1600. A missing or empty value gives
            // Long.MAX_VALUE, which keeps every issue; a value that is not a number throws, and
            // the task returns null.
            long before = params.length > 1 && params[1] != null && !params[1].isEmpty() ? Long.parseLong(params[1]) : Long.MAX_VALUE;
            HashMap<String, String> query = new HashMap<>();
            query.put("mid", mid);
            query.put("isSpecialIssue", "0");
            IssueVersionNew response = ApiServiceFactory.createMagServicesDefaultApi().getMagIssues(query).execute().body();
            // No answer, or no edition list, ends the task with null before the database is
            // opened.
            if (response == null || response.getEdtDetails() == null) {
                return null;
            }
            database = new DatabaseHelper(context);
            database.open();
            MoreIssuesResult result = new MoreIssuesResult();
            for (IssuesNew iss : response.getEdtDetails()) {
                // Newest first; a later page holds only issues older than the last one shown.
                if (iss.getEditionPublished() >= before) {
                    continue;
                }
                Issues issue = new Issues();
                issue.setMid(mid);
                issue.setEditionName(iss.getEditionName());
                issue.setEditionImage(iss.getEditionImage());
                issue.setEditionId(iss.getEditionId());
                issue.setEditionDescription(iss.getEditionDescription());
                issue.setEditionPrice(iss.getEditionPrice());
                issue.setEditionPriceIdentifier(iss.getEditionPriceIdentifier());
                issue.setEditionPriceIdentifierNewsstand(iss.getEditionPriceIdentifierNewsstand());
                // The published time and the page count are stored as strings in Issues.
                issue.setEditionPublished(String.valueOf(iss.getEditionPublished()));
                issue.setFormat_type(iss.getFormatType());
                issue.setNumber_pages(String.valueOf(iss.getNumberPages()));
                result.issues.add(issue);
            }
            if (firstPage) {
                // Cached under the magazine id with the same special-issue flag "0" that the query
                // sent.
                database.insertIssues(mid, "0", result.issues);
            } else {
                result.ownedIds = database.getPurchasedIssueIds(mid);
                result.purchasedIds = new SingleIssuePriceMapper().buildSingleIssuePrices(result.issues);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether from the network, parsing or the database, reports null to the
            // listener.
            return null;
        } finally {
            // Null when the task ended before the database was opened.
            if (database != null) {
                database.close();
            }
        }
    }

    @Override
    protected void onPostExecute(MoreIssuesResult result) {
        super.onPostExecute(result);
        if (listener == null) {
            return;
        }
        if (firstPage) {
            // A failed first page still reaches both callbacks, with a null list, so the host can
            // end its loading state.
            listener.onIssuesLoaded(result != null ? result.getIssues() : null);
            listener.onLoadingFinished();
        } else {
            // The result may be null here, so the listener has to check it.
            listener.onMoreIssuesLoaded(result);
        }
    }
}

/*
 * Gathers everything an issue-details screen needs for one magazine id into an IssueDetailsHolder
 * on a background thread. It collects metadata and the special issues, which come from the
 * database or are fetched from the API and stored when none are cached. It then adds per-issue
 * price labels, purchases, downloads, gold status and the currency used to show prices. The
 * constructor starts the task at once on the thread pool, and the result goes back to the fragment
 * through IssueDetailsCallback: loaded on success, or failed when any step throws. The database is
 * opened at the start of the work and closed in finally on every path.
 */
package app.magazine.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.DownloadingList;
import com.evrorex.maglibrary.models.Forex;
import com.evrorex.maglibrary.models.ForexPrice;
import com.evrorex.maglibrary.models.GetMagazineData;
import com.evrorex.maglibrary.models.IssueDetailsHolder;
import com.evrorex.maglibrary.models.IssueVersionNew;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.IssuesNew;
import com.evrorex.maglibrary.models.SingleIssuePrice;
import com.evrorex.maglibrary.models.UserDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class IssueDetailsTask extends AsyncTask<String, Void, IssueDetailsHolder> {

    private IssueDetailsCallback callback = null;
    private Context context;
    private DatabaseHelper database;

    public IssueDetailsTask(Fragment fragment, String mid, String isHomeScreen) {
        // The fragment must implement IssueDetailsCallback, or this cast throws before the task
        // starts.
        this.callback = (IssueDetailsCallback) fragment;
        this.context = fragment.getActivity();
        this.database = new DatabaseHelper(fragment.getActivity());
        // In doInBackground, params[0] is the magazine id, params[1] is "android" and params[2] is
        // the optional maximum number of issues to list.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mid, "android", isHomeScreen);
    }

    @Override
    protected IssueDetailsHolder doInBackground(String... params) {
        try {
            String currencyCode = "";
            // These defaults mean US dollars at a rate of 1 unless a forex row for the user's
            // country replaces them.
            String currencyRate = "1";
            String date = "1";

            database.open();

            IssueDetailsHolder issueDetailsHolder = new IssueDetailsHolder();

            UserDetails userDetails = database.getUserDetails();
            ArrayList<GetMagazineData> magDatalst = database.getMagazineData(params[0]);

            if (magDatalst != null && magDatalst.size() > 0) {
                issueDetailsHolder.setMetaData(magDatalst.get(0));
            }

            ArrayList<Issues> issues = database.getIssues(params[0], "1", "");

            ArrayList<Issues> list = new ArrayList<>();
            // Only an empty cache triggers a network call; once issues are stored for this id,
            // they are read locally each time.
            if (issues == null || issues.size() == 0) {
                ApiServices calls = ApiServiceFactory.createMagServicesDefaultApi();
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("mid", params[0]);
                paramsMap.put("isSpecialIssue", "1");
                Call<IssueVersionNew> res = calls.getMagIssues(paramsMap);
                IssueVersionNew issuenew = res.execute().body();

                ArrayList<Issues> issuesArr = new ArrayList<>();
                // Each API edition is copied field by field into the local Issues model, with the
                // published date and the page count turned into text.
                for (IssuesNew iss : issuenew.getEdtDetails()) {
                    Issues issue = new Issues();
                    issue.setEditionName(iss.getEditionName());
                    issue.setEditionImage(iss.getEditionImage());
                    issue.setEditionId(iss.getEditionId());
                    issue.setEditionDescription(iss.getEditionDescription());
                    issue.setEditionPrice(iss.getEditionPrice());
                    issue.setEditionPriceIdentifier(iss.getEditionPriceIdentifier());
                    issue.setEditionPriceIdentifierNewsstand(iss.getEditionPriceIdentifierNewsstand());
                    issue.setEditionPublished(String.valueOf(iss.getEditionPublished()));
                    issue.setFormat_type(iss.getFormatType());
                    issue.setNumber_pages(String.valueOf(iss.getNumberPages()));
                    issuesArr.add(issue);
                }
                database.insertIssues(params[0], "1", issuesArr);
                // Reading back after the insert gives the list in the same form as the cached
                // path.
                issues = database.getIssues(params[0], "1", "");
            }

            if (params[2] != null && !params[2].isEmpty()) {
                try {
                    // Clamps the limit to the number of issues and records whether a view-all
                    // option is needed. With 5 issues, "3" gives the first 3 and view-all true,
                    // while "10" gives all 5 and view-all false.
                    int maxSize = Integer.parseInt(params[2]);
                    if (maxSize > issues.size()) {
                        maxSize = issues.size();
                        issueDetailsHolder.setHasToShowSpecialIssueViewAll(false);
                    } else {
                        issueDetailsHolder.setHasToShowSpecialIssueViewAll(true);
                    }
                    List<Issues> tempList = issues.subList(0, maxSize);
                    // A limit of 0 yields an empty sublist, so all issues are listed instead.
                    if (tempList != null && tempList.size() > 0) {
                        list.addAll(tempList);
                    } else {
                        list.addAll(issues);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    list.addAll(issues);
                }
            } else {
                list.addAll(issues);
            }

            if (list.size() > 0) {
                // Price labels are built in the same order as list, so index i in each list refers
                // to the same issue.
                ArrayList<SingleIssuePrice> tempList = new SingleIssuePriceMapper().buildSingleIssuePrices(list);
                issueDetailsHolder.setSpecialIssueList(list);
                issueDetailsHolder.setSpecialIssuePriceList(tempList);
                issueDetailsHolder.setUserDetails(userDetails);

                // A user counts as signed in only with a user id that is non-null, non-empty and
                // not "0"; purchased edition ids are loaded only then.
                if (userDetails!=null && userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                    ArrayList<String> editionIdList = database.getPurchasedIssueIds(params[0]);
                    issueDetailsHolder.setSingleIssuePurchasedList(editionIdList);
                }
            }

            ArrayList<DownloadingList> downloadingLists = database.getDownloadingIssues(params[0], "1");
            issueDetailsHolder.setDownloadingArrayList(downloadingLists);

            if (userDetails!=null && userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                GoldStatusResolver goldStatus = new GoldStatusResolver();
                // Signed-in users are resolved by their uuid, and everyone else with an empty
                // uuid.
                String isGoldStatus = goldStatus.getGoldStatus(database, params[0], userDetails.getUuID());
                issueDetailsHolder.setGoldStatus(isGoldStatus);
            } else {
                GoldStatusResolver goldStatus = new GoldStatusResolver();
                String isGoldStatus = goldStatus.getGoldStatus(database, params[0], "");
                issueDetailsHolder.setGoldStatus(isGoldStatus);
            }

            String[] currencyCodes = context.getResources().getStringArray(R.array.currencycode);
            String[] currencySymbols = context.getResources().getStringArray(R.array.currencysign);

            ArrayList<String> currencyCodeArray = new ArrayList();
            ArrayList<String> currencySymbolArray = new ArrayList();
            // Each resource entry may hold several comma-separated values. Flattening both arrays
            // gives parallel lists in which a code and its symbol share an index, so the two
            // resources must stay aligned.
            for (String s : currencyCodes) {
                Collections.addAll(currencyCodeArray, s.split(","));
            }
            for (String s : currencySymbols) {
                Collections.addAll(currencySymbolArray, s.split(","));
            }

            ArrayList<Forex> forexes = database.getForex(userDetails.getCountry_Code());

            if (forexes != null && forexes.size() != 0) {
                try {
                    if (forexes.size() > 0) {
                        currencyCode = forexes.get(0).getCurrencyCode();
                        // Only the first forex row for the country is used.
                        currencyRate = forexes.get(0).getRate();

                        String temp = forexes.get(0).getDcr();
                        // For VND, the stored dcr value is replaced with a fixed one.
                        if (currencyCode.equalsIgnoreCase("VND")) {
                            temp = "0.000044";
                        }
                        date = temp;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    currencyCode = "USD";
                    date = "1";
                    currencyRate = "1";
                }
            } else {
                currencyCode = "USD";
                date = "1";
                currencyRate = "1";
            }


            // Any code without a matching symbol falls back to USD with a rate and dcr of "1". USD
            // itself must therefore be in the code list, or the lookup below throws and the task
            // reports failure.
            if (currencyCodeArray.indexOf(currencyCode) < 0) {
                currencyCode = "USD";
                date = "1";
                currencyRate = "1";
            }

            String index = currencySymbolArray.get(currencyCodeArray.indexOf(currencyCode));

            ForexPrice forexPrice = new ForexPrice();
            forexPrice.setCurrencySymbol(index);
            forexPrice.setCurrencyCodes(currencyCode);
            forexPrice.setForexDcr(date);
            forexPrice.setForexPrice(currencyRate);

            issueDetailsHolder.setForexPrice(forexPrice);

            return issueDetailsHolder;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and on failure, so the helper opened above is closed before results
            // reach the fragment.
            database.close();
        }
    }

    @Override
    protected void onPostExecute(IssueDetailsHolder issueDetailsHolder) {
        super.onPostExecute(issueDetailsHolder);

        // A null holder means doInBackground threw, and the fragment is told that the load failed.
        if (issueDetailsHolder != null) {
            if (callback != null) {
                callback.onIssueDetailsLoaded(issueDetailsHolder);
            }
        } else {
            if (callback != null) {
                callback.onIssueDetailsFailed();
            }
        }
    }

    public interface IssueDetailsCallback {
        void onIssueDetailsLoaded(IssueDetailsHolder holder);

        void onIssueDetailsFailed();
    }
}

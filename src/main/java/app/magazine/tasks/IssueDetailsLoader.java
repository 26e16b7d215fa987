/*
 * Gathers everything an issue-details screen needs for one magazine in the background and returns
 * it in an IssueDetailsHolder through the callback. params[0] is the magazine id and params[1] an
 * optional issue count. The task collects the trimmed issue list and its prices, favourite,
 * purchase and subscription data for a signed-in user, the gold status from GoldStatusResolver,
 * and a currency choice. The currency is taken from the forex table and the resource arrays. The
 * database is opened inside doInBackground, so callers only construct the task with a Fragment or
 * Activity implementing IssueDetailsCallback and execute it.
 */
package app.magazine.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.Forex;
import com.evrorex.maglibrary.models.ForexPrice;
import com.evrorex.maglibrary.models.GetMagazineData;
import com.evrorex.maglibrary.models.IssueDetailsHolder;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.UserDetails;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;

public class IssueDetailsLoader extends AsyncTask<String, Void, IssueDetailsHolder> {

    private DatabaseHelper database;
    private IssueDetailsCallback callback;
    private Context context;
    /**
     * The Fragment itself must implement IssueDetailsCallback, while its Activity supplies the
     * Context for the database and resources; before the Fragment is attached getActivity()
     * returns null.
     */
    public IssueDetailsLoader(Fragment context) {
        callback = (IssueDetailsCallback) context;
        database = new DatabaseHelper(context.getActivity());
        this.context = context.getActivity();
    }

    @Override
    protected IssueDetailsHolder doInBackground(String... params) {
        database.openDatabase();

        IssueDetailsHolder issueDetailsHolder = new IssueDetailsHolder();

        UserDetails userDetails = database.getUserDetails();
        issueDetailsHolder.setUserDetails(userDetails);
        ArrayList<GetMagazineData> mDataList = database.getMagazineData(params[0]);
        if (mDataList != null && mDataList.size() > 0) {
            issueDetailsHolder.setMetaData(mDataList.get(0));
        }
        ArrayList<Issues> issueArrayList = database.getIssues(params[0], "0", "");
        ArrayList<Issues> tempIssues = new ArrayList<>();
        if (issueArrayList != null && issueArrayList.size() > 0) {
            // The count trims the list: with 10 issues, "3" keeps the first 3 and "20" keeps all
            // 10. Text that does not parse, or a negative count that subList rejects, falls back
            // to the whole list.
            if (params[1] != null && !params[1].isEmpty()) {
                try {
                    int collectionCount = Integer.parseInt(params[1]);
                    tempIssues.addAll(issueArrayList.subList(0, collectionCount > issueArrayList.size() ? issueArrayList.size() : collectionCount));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    tempIssues.addAll(issueArrayList);
                }
            } else {
                tempIssues.addAll(issueArrayList);
            }
            issueDetailsHolder.setIssueList(tempIssues);
            SingleIssuePriceMapper priceMapper = new SingleIssuePriceMapper();
            issueDetailsHolder.setIssuePriceList(priceMapper.buildSingleIssuePrices(tempIssues));
        }
        // Per-user data loads only for a non-empty user id other than "0"; anyone else gets a gold
        // status computed with an empty uuid, which reduces it to the subscription check.
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            issueDetailsHolder.setIsFavourite(database.isFavourite(params[0]));
            issueDetailsHolder.setSingleIssuePurchasedList(database.getSingleIssuePurchases(params[0]));
            SubscribedEditionFilter subscribedFilter = new SubscribedEditionFilter();
            issueDetailsHolder.setSubscribedIssueListArray(subscribedFilter.filterSubscribedEditionIds(database, tempIssues, params[0]));
            GoldStatusResolver resolver = new GoldStatusResolver();
            issueDetailsHolder.setGoldStatus(resolver.getGoldStatus(database, params[0], userDetails.getUuID()));
        } else {
            GoldStatusResolver resolver = new GoldStatusResolver();
            issueDetailsHolder.setGoldStatus(resolver.getGoldStatus(database, params[0], ""));
        }

        /*Currency lookup*/
        String[] countryArrays = context.getResources().getStringArray(R.array.currencycode);
        String[] currencySignArray = context.getResources().getStringArray(R.array.currencysign);
        String userCountryCode = userDetails != null ? userDetails.getCountry_Code() : null;
        // Each resource item may hold several comma-separated entries, and both arrays are
        // flattened in the same order. A code's index in countryCodes picks its sign from
        // userCurrencySign, so the two arrays must line up entry for entry.
        ArrayList<String> countryCodes = new ArrayList<>();
        ArrayList<String> userCurrencySign = new ArrayList<>();
        for (String item : countryArrays) {
            Collections.addAll(countryCodes, item.split(","));
        }
        for (String item : currencySignArray) {
            Collections.addAll(userCurrencySign, item.split(","));
        }
        String ch_price = "1";
        String currency_code = "USD";
        String dcr = "1";
        // Defaults are USD with rate and dcr "1". The first forex row for the user's country code
        // overrides them, except that VND takes a fixed dcr instead of the stored one. Any
        // exception while reading the row restores the defaults.
        ArrayList<Forex> forexList1 = userDetails != null ? database.getForexList(userCountryCode) : null;
        if (forexList1 != null && forexList1.size() != 0) {
            try {
                if (forexList1.size() > 0) {
                    currency_code = forexList1.get(0).getCurrencyCode();
                    ch_price = forexList1.get(0).getRate();
                    if (currency_code.equalsIgnoreCase("VND")) {
                        dcr = "0.000044";
                    } else {
                        dcr = forexList1.get(0).getDcr();
                    }
                }
            } catch (Exception e) {
                currency_code = "USD";
                ch_price = "1";
                dcr = "1";
                e.printStackTrace();
            }
        }

        // A currency missing from the resource codes also reverts to the USD defaults, so the
        // index lookup below needs "USD" itself to be among the codes.
        if (countryCodes.indexOf(currency_code) < 0) {
            currency_code = "USD";
            ch_price = "1";
            dcr = "1";
        }
        /*Currency lookup ends*/

        ForexPrice forexPrice = new ForexPrice();
        forexPrice.setCurrencySymbol(userCurrencySign.get(countryCodes.indexOf(currency_code)));
        forexPrice.setCurrencyCodes(currency_code);
        forexPrice.setForexDcr(dcr);
        forexPrice.setForexPrice(ch_price);

        issueDetailsHolder.setForexPrice(forexPrice);

        return issueDetailsHolder;
    }

    @Override
    protected void onPostExecute(IssueDetailsHolder issueDetailsHolder) {
        super.onPostExecute(issueDetailsHolder);
        if (callback != null) {
            // Runs on the UI thread; the holder's issue, price and metadata fields stay unset when
            // the database has no rows for them.
            callback.onIssueDetailsLoaded2(issueDetailsHolder);
        }
    }

    /**
     * Like the Fragment constructor, but the Activity serves as both callback and Context.
     */
    public IssueDetailsLoader(Activity context) {
        callback = (IssueDetailsCallback) context;
        database = new DatabaseHelper(context);
        this.context = context;
    }

    public interface IssueDetailsCallback {
        void onIssueDetailsLoaded2(IssueDetailsHolder holder);
    }
}

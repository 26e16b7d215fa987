/*
 * Refreshes locally stored metadata for the magazines in the user's purchases, subscriptions and
 * free list. The constructor opens the database and loads user details on the calling thread.
 * doInBackground merges the ids into a set to drop duplicates, copies them to magIds and walks
 * that list with fetchMagazineMetaData. For each id the database says is due, the server is asked
 * for metadata, which is then saved or removed. Nothing is reported back to the caller.
 */
package app.magazine.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.GetMagGold;
import com.evrorex.maglibrary.models.MagazineMetaDataNew;
import com.evrorex.maglibrary.models.Purchases;
import com.evrorex.maglibrary.models.UserDetails;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

public class PurchasedMagazinesTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private DatabaseHelper dbHelper;
    private List<Purchases> purchases;
    private List<Purchases> subscriptions;
    private List<String> magIds = new ArrayList<>();
    private UserDetails userDetails;
    private Set<String> magIdSet;
    /**
     * Position in magIds of the id being fetched; it starts at 0, so doInBackground begins the
     * walk at the first id.
     */
    private int index = 0;

    public PurchasedMagazinesTask(Context context) {
        this.context = context;
        purchases = new ArrayList<>();
        subscriptions = new ArrayList<>();
        magIdSet = new HashSet<>();
        loadUserDetails();

    }

    /**
     * Walks magIds from i to the end by recursion, one stack frame per id. An exception from a
     * request skips that id and the walk goes on with the next one.
     */
    private void fetchMagazineMetaData(int i) {
        final int lastIndex = magIds.size() - 1;
        index = i;
        if (index <= lastIndex) {
            if (dbHelper.shouldFetchMagazine(String.valueOf(magIds.get(index)))) {
                ApiServices api = ApiServiceFactory.createMagServicesDefaultApi();
                HashMap<String, String> params = new HashMap<>();
                params.put("mid", String.valueOf(magIds.get(index)));
                Call<MagazineMetaDataNew> call = api.getMagMetaData(params);
                try {
                    Response<MagazineMetaDataNew> response = call.execute();
                    MagazineMetaDataNew mmdn = response.body();
                    // A missing body, or a body without a magazine id, leaves the database
                    // untouched for that id.
                    if (mmdn != null && mmdn.getMagId() != null) {
                        // Only status "1" saves the metadata; any other status, null included,
                        // removes the magazine stored under the requested id.
                        if (mmdn.getStatus() != null && !mmdn.getStatus().equalsIgnoreCase("") && mmdn.getStatus().equalsIgnoreCase("1")) {
                            dbHelper.saveMagazineMetaData(mmdn.getMagId(), mmdn);
                        } else {
                            dbHelper.removeMagazine(String.valueOf(magIds.get(index)));
                        }
                        fetchMagazineMetaData(index + 1);
                    } else {
                        fetchMagazineMetaData(index + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fetchMagazineMetaData(index + 1);
                }

            } else {
                fetchMagazineMetaData(index + 1);
            }
        }
    }

    private void loadUserDetails() {
        dbHelper = new DatabaseHelper(context);
        dbHelper.openDatabase();
        userDetails = dbHelper.getUserDetails();
    }

    @Override
    protected Void doInBackground(Void... params) {
        purchases = dbHelper.getPurchases();
        subscriptions = dbHelper.getSubscriptions(userDetails.getAgeRating()).items;

        ArrayList<GetMagGold> getMagGoldArrayList = dbHelper.getMagGold(userDetails.getUuID(), "2");
        // The free list is the first row returned for this user with type "2". Its mids are comma
        // separated, so "12,40" adds ids "12" and "40", and an empty mids adds none.
        if (getMagGoldArrayList.size() > 0 && !getMagGoldArrayList.get(0).getMids().equalsIgnoreCase("")) {
            String[] freeMagIds = getMagGoldArrayList.get(0).getMids().split(",");
            for (String id : freeMagIds) {
                magIdSet.add(id);
            }
        }

        // Ids reach magIds only in this branch, so free ids alone, with no purchases or
        // subscriptions, are never fetched. Subscriptions are appended into the purchases list,
        // and the set keeps each id once, in no fixed order.
        if ((purchases != null && purchases.size() > 0) || (subscriptions != null && subscriptions.size() > 0)) {
            purchases.addAll(subscriptions);
            for (Purchases purchase : purchases) {
                magIdSet.add(purchase.getMagId());
            }

            for (String magId : magIdSet) {
                magIds.add(magId);
            }
        }

        if (magIds != null && magIds.size() > 0) {
            fetchMagazineMetaData(index);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}

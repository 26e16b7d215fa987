package tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.Forex;
import com.evrorex.maglibrary.models.ForexPrice;
import com.evrorex.maglibrary.models.GetMagazineData;
import com.evrorex.maglibrary.models.MagazineMetaDataNew;
import com.evrorex.maglibrary.models.UserDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Loads what the issue screen needs before its issue list: the stored user, the display currency
 * for the user's country, and the magazine's data (fetched from magservices and stored when the
 * database has none yet). The parameter is the magazine id. The activity gets onLoadingStarted,
 * then onMagazineInfoLoaded and onMagazineLoaded; a magazine that could not be loaded arrives as
 * null, one that the backend refused with its status only.
 */
public class UserDetailsTask extends AsyncTask<String, Void, GetMagazineData> {

    private UserDetailsListener listener;
    private Context context;
    private UserDetails userDetails;
    private ForexPrice forexPrice;

    public interface UserDetailsListener {
        void onLoadingStarted();

        void onMagazineInfoLoaded(UserDetails userDetails, ForexPrice forexPrice, GetMagazineData magazineData, String shareText);

        void onMagazineLoaded(GetMagazineData magazineData);
    }

    /**
     * The activity must implement UserDetailsListener.
     */
    public void setListener(Activity activity) {
        listener = (UserDetailsListener) activity;
        context = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onLoadingStarted();
        }
    }

    @Override
    protected GetMagazineData doInBackground(String... params) {
        DatabaseHelper database = null;
        try {
            database = new DatabaseHelper(context);
            database.open();
            userDetails = database.getUserDetails();
            forexPrice = loadForexPrice(database);
            ArrayList<GetMagazineData> magazines = database.getMagazineData(params[0]);
            if (magazines == null || magazines.isEmpty()) {
                HashMap<String, String> query = new HashMap<>();
                query.put("mid", params[0]);
                MagazineMetaDataNew metaData = ApiServiceFactory.createMagServicesDefaultApi().getMagMetaData(query).execute().body();
                if (metaData != null && "1".equals(metaData.getStatus())) {
                    database.saveMagazineMetaData(params[0], metaData);
                    magazines = database.getMagazineData(params[0]);
                } else if (metaData != null) {
                    // A magazine the backend does not offer: its status goes on to the activity.
                    GetMagazineData unavailable = new GetMagazineData();
                    unavailable.setStatus(metaData.getStatus());
                    return unavailable;
                }
            }
            return magazines != null && !magazines.isEmpty() ? magazines.get(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * The currency of the user's country from the stored forex rates, USD at rate 1 when there is
     * none or the code has no symbol in the currency resources.
     */
    private ForexPrice loadForexPrice(DatabaseHelper database) {
        String code = "USD", rate = "1", dcr = "1";
        ArrayList<Forex> forexes = userDetails != null ? database.getForex(userDetails.getCountry_Code()) : null;
        if (forexes != null && !forexes.isEmpty() && forexes.get(0).getCurrencyCode() != null) {
            code = forexes.get(0).getCurrencyCode();
            rate = forexes.get(0).getRate();
            dcr = forexes.get(0).getDcr();
        }
        ArrayList<String> codes = new ArrayList<>();
        ArrayList<String> symbols = new ArrayList<>();
        for (String s : context.getResources().getStringArray(R.array.currencycode)) {
            codes.addAll(Arrays.asList(s.split(",")));
        }
        for (String s : context.getResources().getStringArray(R.array.currencysign)) {
            symbols.addAll(Arrays.asList(s.split(",")));
        }
        if (codes.indexOf(code) < 0) {
            code = "USD";
            rate = "1";
            dcr = "1";
        }
        int index = codes.indexOf(code);
        ForexPrice price = new ForexPrice();
        price.setCurrencySymbol(index >= 0 && index < symbols.size() ? symbols.get(index) : "$");
        price.setCurrencyCodes(code);
        price.setForexDcr(dcr);
        price.setForexPrice(rate);
        return price;
    }

    @Override
    protected void onPostExecute(GetMagazineData magazineData) {
        super.onPostExecute(magazineData);
        if (listener == null) {
            return;
        }
        if (userDetails != null) {
            listener.onMagazineInfoLoaded(userDetails, forexPrice, magazineData,
                    magazineData != null ? magazineData.getMag_description() : "");
        }
        listener.onMagazineLoaded(magazineData);
    }
}

/*
 * Sets up the store for this install. It fetches the store id and country, saves them through the
 * DatabaseHelper, then fetches the countries list to decide whether news is offered for that
 * store. Callers must call setup with a Context that implements StoreSetupListener before
 * executing, since the listener, preferences and database are only assigned there. The listener is
 * told when setup ends, whatever the outcome.
 */
package app.magazine.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;

import com.evrorex.maglibrary.models.StoreID;
import com.evrorex.maglibrary.utils.AppPreferences;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class StoreSetupTask extends AsyncTask<Void, Void, Void> {
    private DatabaseHelper storeSetupDelegate;
    private StoreSetupListener listener;
    private AppPreferences prefs;

    private void setupStore() throws Exception {
        ContentValues values;
        Call<List<StoreID>> call = ApiServiceFactory.createServicesApi().getStoreId();
        List<StoreID> list = call.execute().body();
        values = new ContentValues();
        // Only the first returned store is used. An empty or missing reply falls back to store "4"
        // in "US" and leaves GET_STORE_ID unchanged.
        if (list != null && list.size() > 0) {
            values.put("store_id", list.get(0).getStore_id());
            values.put("country_code", list.get(0).getCountry_code());
            prefs.putString("defaultStore", list.get(0).getCountry_code());
            prefs.putBoolean("GET_STORE_ID", false);
        } else {
            values.put("store_id", "4");
            values.put("country_code", "US");
            prefs.putString("defaultStore", "US");
        }
        storeSetupDelegate.saveValues(values);
        // Load countries after store id is retrieved
        loadCountries(values.getAsString("store_id"));
    }

    private void loadCountries(String storeId) throws Exception {
        // news is reset to 0 first, so any failure below leaves news off.
        prefs.putInt("news", 0);
        URL url = new URL(app.config.Backend.url("http://cdnlive.publisher.example/webservices/getCountries.php"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        String store_id;
        Reader reader = null;
        try {
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            reader = new InputStreamReader(is, "UTF-8");
            // Reads the whole reply in chunks of at most 500 chars.
            char[] buffer = new char[500];
            StringBuilder sb = new StringBuilder();
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
            // Despite its name, store_id holds the whole trimmed response body, which is also
            // stored raw under getnewscountries.
            store_id = sb.toString().trim();
        } finally {
            if (reader != null) {
                reader.close();
            }
            conn.disconnect();
        }
        prefs.putString("getnewscountries", store_id);
        // Only the first object of the stores array is checked: news becomes 1 when one of its
        // keys equals the store id, for example store "4" with keys "1" and "4".
        JSONObject jsonObject = new JSONObject(store_id);
        JSONArray array = jsonObject.getJSONArray("stores");
        JSONObject store_obj = (JSONObject) array.get(0);
        Iterator<?> keys = store_obj.keys();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            if (storeId.equals(key)) {
                prefs.putInt("news", 1);
                break;
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        ContentValues values;
        try {
            // A failure anywhere in setupStore reruns all of it once, including the store id
            // request. If the retry also fails, the defaults are written, replacing any store id
            // the retry had already saved.
            setupStore();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                setupStore();
            } catch (Exception ex) {
                ex.printStackTrace();
                values = new ContentValues();
                values.put("store_id", "4");
                values.put("country_code", "US");
                prefs.putString("defaultStore", "US");
                storeSetupDelegate.saveValues(values);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null) {
            // No result is passed, so the listener must read the stored values itself.
            listener.onStoreSetup();
        }
    }

    public void setup(Context context, DatabaseHelper delegate) {
        listener = (StoreSetupListener) context;
        storeSetupDelegate = delegate;
        prefs = AppPreferences.getInstance(context);
    }

    public interface StoreSetupListener {
        void onStoreSetup();
    }
}

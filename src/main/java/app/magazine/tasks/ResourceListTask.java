/*
 * Fetches a library's resource list with a plain HTTP GET and reports the body or an error to a
 * ResourceListener. doInBackground returns either the response text or a string beginning "Request
 * failed", and onPostExecute picks the callback from that prefix.
 */
package app.magazine.tasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResourceListTask extends AsyncTask<String, Void, String> {
    private ResourceListener listener;

    public ResourceListTask(ResourceListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        String libId = strings[0];
        StringBuilder response = new StringBuilder();
        try {
            // รวม libId เป็น query parameter libid
            URL url = new URL(app.config.Backend.url("https://library.example/services/v8/getResourceList?libid=") + libId);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                // Lines are joined without separators, so any line breaks in the body are lost.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                return response.toString();
            } else {
                // Example: a 404 returns "Request failed: 404", which reaches the listener as just
                // "Request failed".
                return "Request failed: " + responseCode;
            }
        } catch (Exception e) {
            String errorMsg = "Request failed: " + e.getMessage();
            // onPostExecute reports it to the listener on the main thread.
            Log.e("MainActivity", "Error fetching resource list", e);
            return errorMsg;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Errors are recognised by this prefix alone, so a successful body that began with it
        // would also go to onError2. listener must be non-null.
        if (result.startsWith("Request failed")) {
            listener.onError2("Request failed");
        } else {
            listener.onSuccess(result);
        }
    }

    public interface ResourceListener {
        void onSuccess(String url);

        void onError2(String e);
    }
}

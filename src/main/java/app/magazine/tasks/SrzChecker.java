/*
 * Sends a location to the library API's check endpoint asynchronously and reports the outcome
 * through an SrzCallback set with setCallback. The callback is read only when the response
 * arrives, so it must be set before then; without one, the result is dropped.
 */
package app.magazine.tasks;

import app.network.ApiServiceFactory;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.AuthResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SrzChecker {

    SrzCallback callback;

    public void checkLocation(double lat, double long1, float accuracy) {
        ApiServices services = ApiServiceFactory.createLibraryApi();
        HashMap<String, String> listMap = new HashMap<>();
        listMap.put("lat", String.valueOf(lat));
        listMap.put("long", String.valueOf(long1));
        // The accuracy sent is always the text "100".
        listMap.put("accuracy", "100");
        Call<AuthResponse> authResponseCall = services.checkSrz(listMap);

        authResponseCall.enqueue(new Callback<AuthResponse>() {
            @Override
            public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                if (callback != null) {
                    // A response without a body counts as failure, just like a network error in
                    // onFailure.
                    if (response.body() != null) {
                        callback.onAuthSuccess(response.body());
                    } else {
                        callback.onAuthFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<AuthResponse> call, Throwable t) {
                if (callback != null) {
                    callback.onAuthFailed();
                }
            }
        });
    }

    public void setCallback(SrzCallback callback) {
        this.callback = callback;
    }

    public interface SrzCallback {
        void onAuthSuccess(AuthResponse authResponse);

        void onAuthFailed();
    }
}

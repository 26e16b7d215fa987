// Stand-in for com.google.android.gms.appindexing.AppIndex (Play services app indexing, not
// served): the client never connects, so every call reports API_NOT_CONNECTED.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

/**
 * Both calls ignore the client and the action and always give an API_NOT_CONNECTED status, where
 * Play services would record the action through a connected client.
 */
public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public PendingResult<Status> start(GoogleApiClient apiClient, Action action) {
            return notConnected();
        }

        @Override
        public PendingResult<Status> end(GoogleApiClient apiClient, Action action) {
            return notConnected();
        }
    };

    private AppIndex() {
    }

    private static PendingResult<Status> notConnected() {
        return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.API_NOT_CONNECTED, "GoogleApiClient is not connected"));
    }
}

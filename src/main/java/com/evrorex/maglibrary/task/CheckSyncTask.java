package com.evrorex.maglibrary.task;

import com.evrorex.maglibrary.models.CheckSyncResponse;

/**
 * The sync check of the sign-in screen. Only its callback is in use: LoginHomeFragment implements it.
 */
public class CheckSyncTask {

    public interface CheckSyncCallback {
        void onCheckSyncResult(CheckSyncResponse result, String status);
    }
}

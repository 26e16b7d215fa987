/*
 * Runs as queued background work: it reads the stored user, lists the magazines on the device for
 * that user's type and age rating, fetches metadata for each distinct magazine id one call at a
 * time, and saves or removes each. At the end it stores the current time in the user details;
 * without a stored user it returns before any request and writes no time.
 */
package com.evrorex.maglibrary.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.MagazineMetaDataNew;
import com.evrorex.maglibrary.models.OnMyDevice;
import com.evrorex.maglibrary.models.UserDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.network.ApiServiceFactory;
import database.DatabaseHelper;
import retrofit2.Response;

/**
 * Refreshes the stored details of the magazines the user has on the device, at start-up. A
 * magazine the server no longer serves (status other than "1") is removed from the table.
 */
public class UpdateMagazineService extends JobIntentService {

    /**
     * JobIntentService ties queued work for this class to this id.
     */
    private static final int JOB_ID = 1001;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UpdateMagazineService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        DatabaseHelper database = new DatabaseHelper(this);
        database.open();
        UserDetails userDetails = database.getUserDetails();
        if (userDetails == null) {
            return;
        }
        // "1" when the user has a subscription of kind "1", else "2"; the value picks which
        // on-device magazines are listed.
        String type = database.hasSubscription(userDetails.getUuID(), "1") ? "1" : "2";
        ArrayList<OnMyDevice> onDevice = database.getOnDeviceMagazines(type, userDetails.getAgeRating());
        // A set, so a magazine listed more than once is fetched once.
        Set<String> magazineIds = new HashSet<>();
        for (OnMyDevice item : onDevice) {
            magazineIds.add(item.getMid());
        }
        ApiServices api = ApiServiceFactory.createMagServicesDefaultApi();
        for (String mid : magazineIds) {
            HashMap<String, String> params = new HashMap<>();
            params.put("mid", mid);
            try {
                // A blocking call, since this work already runs off the main thread.
                Response<MagazineMetaDataNew> response = api.getMagMetaData(params).execute();
                MagazineMetaDataNew metaData = response.body();
                // An empty body or one without a magazine id leaves the stored magazine untouched.
                if (metaData != null && metaData.getMagId() != null) {
                    if ("1".equalsIgnoreCase(metaData.getStatus())) {
                        database.saveMagazineMetaData(metaData.getMagId(), metaData);
                    } else {
                        database.removeMagazine(mid);
                    }
                }
            } catch (Exception e) {
                // A failed request is printed and the loop goes on with the next magazine.
                e.printStackTrace();
            }
        }
        ContentValues values = new ContentValues();
        // Written even when every request failed, as milliseconds since the epoch in a string.
        values.put("update_magazines_for_category", System.currentTimeMillis() + "");
        database.updateUserDetails(values);
    }
}

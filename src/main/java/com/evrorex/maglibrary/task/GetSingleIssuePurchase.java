/*
 * Each start runs one background thread that opens the database, reads the stored user and, when a
 * user ID is present, fetches that user's purchases with the device's Android ID and saves a
 * non-empty list. The thread stops the service for its own start id whatever happens.
 */
package com.evrorex.maglibrary.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import com.evrorex.maglibrary.models.PurchasedMagazine;
import com.evrorex.maglibrary.models.UserDetails;

import java.util.ArrayList;

import database.DatabaseHelper;
import webservice.BookmarkWebService;

/**
 * Started after a sign-in sync: fetches every single-issue purchase of the signed-in user and
 * stores it, then stops.
 */
public class GetSingleIssuePurchase extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The database and network work runs off the main thread, where onStartCommand is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DatabaseHelper database = new DatabaseHelper(GetSingleIssuePurchase.this);
                    if (!database.getDatabase().isOpen()) {
                        database.open();
                    }
                    UserDetails userDetails = database.getUserDetails();
                    if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()) {
                        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        ArrayList<PurchasedMagazine> purchases = new BookmarkWebService(GetSingleIssuePurchase.this)
                                .getPurchasedMagazines(userDetails.getUserID(), "0", deviceId);
                        if (purchases != null && !purchases.isEmpty()) {
                            database.savePurchasedMagazines(purchases);
                        }
                    }
                } catch (Exception e) {
                    // Any exception is printed and dropped; nothing is retried.
                    e.printStackTrace();
                } finally {
                    // stopSelf with this start id stops the service only if no later start has
                    // arrived, so overlapping starts each get to finish.
                    stopSelf(startId);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

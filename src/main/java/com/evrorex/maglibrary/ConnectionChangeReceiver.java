/*
 * Turns each connectivity broadcast into one online-or-offline flag and passes it to the listener
 * given at construction.
 */
package com.evrorex.maglibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered for android.net.conn.CONNECTIVITY_CHANGE: tells its listener whether the device is
 * online after each change.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

    private final ConnectivityListener listener;

    public ConnectionChangeReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (listener != null) {
            // Reports false when there is no connectivity service, no active network, or an active
            // network that is not connected. A null listener makes the broadcast do nothing.
            listener.onConnectivityChanged(info != null && info.isConnected());
        }
    }
}

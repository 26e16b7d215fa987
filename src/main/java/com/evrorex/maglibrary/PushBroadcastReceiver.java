package com.evrorex.maglibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the receivers for the in-app broadcast that MyGCMListener sends after it has stored a
 * push message. Subclasses react by reading the stored messages again.
 */
public class PushBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_RECEIVED = "com.evrorex.pushreceived";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

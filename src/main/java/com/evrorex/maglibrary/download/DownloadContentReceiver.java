/*
 * Handles content broadcasts whose int "type" extra is 1, 6 or 9, the completed, queued and failed
 * codes PDFContentDownloadService sends, by building a DatabaseHelper and opening its database
 * when it is not already open. Any other type, including progress 0 and a missing extra (-1),
 * changes nothing.
 */
package com.evrorex.maglibrary.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import database.DatabaseHelper;

public class DownloadContentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(intent, context);
    }

    private void handleIntent(Intent intent, Context context) {
        if (intent != null) {

            int type = intent.getIntExtra("type", -1);
            try {
                // The url and pageCount extras are read and their values discarded; the catches
                // only log whatever those reads throw.
                intent.getStringExtra("url");
                intent.getStringExtra("pageCount");
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
            } catch (Exception ne) {
                ne.printStackTrace();
            }

            // Each handled type builds its own helper; the isOpen check keeps open() from running
            // on a database that is already open.
            switch (type) {
                case 1:
                    DatabaseHelper mDBAdapter = new DatabaseHelper(context);
                    if (!mDBAdapter.getDatabase().isOpen()) {
                        mDBAdapter.open();
                    }

                    break;

                case 6:
                    DatabaseHelper mDBAdapter1 = new DatabaseHelper(context);
                    if (!mDBAdapter1.getDatabase().isOpen()) {
                        mDBAdapter1.open();
                    }

                    break;

                case 9:
                    DatabaseHelper mDBAdapter2 = new DatabaseHelper(context);
                    if (!mDBAdapter2.getDatabase().isOpen()) {
                        mDBAdapter2.open();
                    }
                    break;
            }
        }
    }
}

/*
 * Builds and shows a two-button alert at once, passing each click, with its dialog and button id,
 * to the listener.
 */
package com.evrorex.maglibrary.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

    /**
     * The listener is called without a null check, so it must not be null; when cancelable is
     * true, Back closes the dialog without calling either method.
     */
    public static void showConfirmDialog(Context context, String title, String message, String positiveText,
                                         String negativeText, boolean cancelable, final ConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositive(dialog, which);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegative(dialog, which);
                    }
                })
                .show();
    }
}

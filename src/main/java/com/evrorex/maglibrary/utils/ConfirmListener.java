/*
 * Receives the positive and negative button clicks from DialogHelper's confirm dialog.
 */
package com.evrorex.maglibrary.utils;

import android.content.DialogInterface;

public interface ConfirmListener {

    void onPositive(DialogInterface dialog, int which);

    void onNegative(DialogInterface dialog, int which);
}

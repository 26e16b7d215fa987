package com.evrorex.maglibrary.loginauth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.auth.ui.LoginErrorListener;

/**
 * Receives the SMS that the SMS retriever hands over while the OTP screen waits, takes the
 * 4-digit code out of it and gives it to the activity, which fills the OTP field.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    private static final Pattern OTP_PATTERN = Pattern.compile("\\b(\\d{4})\\b");

    private Activity activity;

    public void init(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        String message = extras == null ? null : extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        if (message == null) {
            return;
        }
        Matcher matcher = OTP_PATTERN.matcher(message);
        if (matcher.find() && activity instanceof LoginErrorListener) {
            ((LoginErrorListener) activity).showError(matcher.group(1));
        }
    }
}

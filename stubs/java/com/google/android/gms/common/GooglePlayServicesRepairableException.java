// Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException (Play services).
package com.google.android.gms.common;

/**
 * Holds no recovery Intent, unlike the Play services class, which also takes one.
 */
public class GooglePlayServicesRepairableException extends Exception {

    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String msg) {
        super(msg);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}

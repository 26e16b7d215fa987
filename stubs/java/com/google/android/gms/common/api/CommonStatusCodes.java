// Stand-in for com.google.android.gms.common.api.CommonStatusCodes (Play services).
package com.google.android.gms.common.api;

/**
 * Defines only four of the Play services status codes.
 */
public class CommonStatusCodes {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int API_NOT_CONNECTED = 17;
}

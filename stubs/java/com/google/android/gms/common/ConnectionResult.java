package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' result codes (com.google.android.gms.common.ConnectionResult, not served).
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}

package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check (com.google.android.gms.common.GooglePlayServicesUtil,
 * not served): the stand-in services are always there, so there is never an error to recover from.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}

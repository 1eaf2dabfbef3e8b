/*
 * Stand-in for Google Play services base (com.google.android.gms.common.GoogleApiAvailability): the Play Services app
 * is on no machine here. The only service the app takes from it is the map, which the stand-in in
 * com.google.android.gms.maps provides, so the check answers ConnectionResult.SUCCESS (ConnectionResult is the real
 * one from play-services-basement).
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.VisibleRegion): the map renderer needs
 * the Play Services app, which no machine here has.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}

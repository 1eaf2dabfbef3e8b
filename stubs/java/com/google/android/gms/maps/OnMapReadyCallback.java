/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.OnMapReadyCallback): the map renderer needs the
 * Play Services app, which no machine here has.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}

/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.CameraUpdateFactory): the map renderer needs the
 * Play Services app, which no machine here has.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(map -> cameraPosition);
    }

    /*
    - keeps the camera's tilt and bearing
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> new CameraPosition(latLng, zoom, map.getCameraPosition().tilt, map.getCameraPosition().bearing));
    }

    /*
    - the largest zoom at which the bounds fit in the map view less the padding on each side; bearing and tilt 0
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> Projection.fit(bounds, padding, map.getViewWidth(), map.getViewHeight(), map.getDensity()));
    }
}

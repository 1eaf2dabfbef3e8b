/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.LocationSource): the map renderer needs the
 * Play Services app, which no machine here has. The map activates its source while the my-location layer is on and
 * the map is resumed; every location pushed to the listener becomes the map's location.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}

/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.CameraUpdate): the map renderer needs the
 * Play Services app, which no machine here has. A camera move, worked out against the map it is applied to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Target {
        CameraPosition from(GoogleMap map);
    }

    final Target _target;

    CameraUpdate(Target target) {
        _target = target;
    }
}

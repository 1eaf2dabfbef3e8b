/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.BitmapDescriptor): the map renderer needs
 * the Play Services app, which no machine here has. An opaque image for a marker: a bitmap or a drawable resource.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap _bitmap;
    private final int _resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        _bitmap = bitmap;
        _resourceId = resourceId;
    }
}

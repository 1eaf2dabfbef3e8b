/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.TileOverlayOptions): the map renderer
 * needs the Play Services app, which no machine here has.
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    private TileProvider _tileProvider;
    private float _zIndex;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        _tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        _zIndex = zIndex;
        return this;
    }

    public TileProvider getTileProvider() {
        return _tileProvider;
    }

    public float getZIndex() {
        return _zIndex;
    }
}

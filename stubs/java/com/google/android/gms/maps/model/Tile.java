/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Tile): the map renderer needs the
 * Play Services app, which no machine here has. One image of a tile overlay (encoded PNG/JPEG bytes).
 */
package com.google.android.gms.maps.model;

public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}

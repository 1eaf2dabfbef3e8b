/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.TileProvider): the map renderer needs the
 * Play Services app, which no machine here has. The map asks it for the tiles it shows (x, y counted from the
 * north-west corner, as in Web Mercator tile schemes).
 */
package com.google.android.gms.maps.model;

public interface TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}

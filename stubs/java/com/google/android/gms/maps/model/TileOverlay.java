/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.TileOverlay): the map renderer needs the
 * Play Services app, which no machine here has. The stand-in GoogleMap draws the overlay by asking its provider for
 * the visible tiles; tiles are cached per overlay as in the real renderer.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.HashMap;
import java.util.Map;

public final class TileOverlay {

    private final GoogleMap _map;
    private final TileProvider _provider;
    private final float _zIndex;
    private final Map<String, Tile> _tiles = new HashMap<>();

    public TileOverlay(GoogleMap map, TileOverlayOptions options) {
        _map = map;
        _provider = options.getTileProvider();
        _zIndex = options.getZIndex();
    }

    public float getZIndex() {
        return _zIndex;
    }

    /*
    - the tile the map draws at x, y (from the north-west), zoom; null while the provider has none yet
     */
    public Tile getTile(int x, int y, int zoom) {
        String key = zoom + "/" + x + "/" + y;
        Tile tile = _tiles.get(key);
        if (tile == null) {
            tile = _provider.getTile(x, y, zoom);
            if (tile != null) _tiles.put(key, tile);
        }
        return tile;
    }

    public void remove() {
        _map.onRemove(this);
    }
}

/*
 * Serves map tiles from one MBTiles SQLite file, opening it read-only for each request and closing
 * it afterwards. getTile converts the map's y into the stored row and returns the blob as a
 * 256-pixel tile, or NO_TILE when absent; getBounds parses the bounds metadata into LatLngBounds.
 * The path is checked once in the constructor.
 */
package com.velbedex.apps.GeoFormSurvey.Utility.Titles;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;

/*
- map tiles from an .mbtiles file (SQLite: tiles(zoom_level, tile_column, tile_row, tile_data), metadata(name, value));
  tile rows are stored in TMS order (y counted from the south), so the row is flipped
 */
public class MBTileProvider implements TileProvider {

    private static final int TILE_SIZE = 256;

    private final String _path;

    public MBTileProvider(String path) {
        // Fails at construction when the path is not an existing regular file, instead of at the
        // first tile request.
        if (!new File(path).isFile()) {
            throw new IllegalArgumentException("MBTiles file not found: " + path);
        }
        _path = path;
    }

    @Override
    public synchronized Tile getTile(int x, int y, int zoom) {
        // Flip to the TMS row: zoom 3 has 8 rows, so y=0 becomes row 7 and y=7 becomes row 0.
        int row = (1 << zoom) - 1 - y;
        SQLiteDatabase database = SQLiteDatabase.openDatabase(_path, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = database.rawQuery("SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
                new String[]{String.valueOf(zoom), String.valueOf(x), String.valueOf(row)})) {
            // Only the first matching row is used; no match returns NO_TILE so the map draws
            // nothing for that tile.
            if (cursor.moveToFirst()) {
                return new Tile(TILE_SIZE, TILE_SIZE, cursor.getBlob(0));
            }
            return NO_TILE;
        } finally {
            // Closed in finally so each call releases the file whether a tile was found or an
            // exception was thrown.
            database.close();
        }
    }

    /*
    - the "bounds" metadata ("minLon,minLat,maxLon,maxLat"); throws when the file has none or it is malformed
     */
    public LatLngBounds getBounds() {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(_path, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = database.rawQuery("SELECT value FROM metadata WHERE name = 'bounds'", null)) {
            if (!cursor.moveToFirst()) {
                throw new IllegalStateException("MBTiles metadata has no bounds: " + _path);
            }
            String[] values = cursor.getString(0).split(",");
            if (values.length != 4) {
                throw new IllegalStateException("MBTiles bounds malformed: " + cursor.getString(0));
            }
            double minLng = Double.parseDouble(values[0].trim());
            double minLat = Double.parseDouble(values[1].trim());
            double maxLng = Double.parseDouble(values[2].trim());
            double maxLat = Double.parseDouble(values[3].trim());
            // Metadata is longitude first while LatLng takes latitude first, so the values are
            // swapped, e.g. "100,8,110,24" gives south-west (8,100) and north-east (24,110).
            return new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
        } finally {
            database.close();
        }
    }
}

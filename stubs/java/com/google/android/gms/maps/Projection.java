/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.Projection): the map renderer needs the
 * Play Services app, which no machine here has. Web Mercator on the map view's size: the world is 256 dp wide at
 * zoom 0 and doubles with each zoom level, the camera target sits at the view's centre and the bearing turns the map
 * (tilt is drawn flat). A snapshot: it does not follow later camera moves (as the real one).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    static final double TILE_SIZE_DP = 256.0;
    static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition _camera;
    private final int _width;
    private final int _height;
    private final double _worldSize;
    private final double _cos;
    private final double _sin;

    Projection(CameraPosition camera, int width, int height, float density) {
        _camera = camera;
        _width = width;
        _height = height;
        _worldSize = TILE_SIZE_DP * density * Math.pow(2.0, camera.zoom);
        _cos = Math.cos(Math.toRadians(camera.bearing));
        _sin = Math.sin(Math.toRadians(camera.bearing));
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - x(_camera.target.longitude);
        dx -= Math.floor(dx + 0.5);
        double px = dx * _worldSize;
        double py = (y(location.latitude) - y(_camera.target.latitude)) * _worldSize;
        return new Point((int) Math.round(_width / 2.0 + px * _cos + py * _sin),
                (int) Math.round(_height / 2.0 - px * _sin + py * _cos));
    }

    public LatLng fromScreenLocation(Point point) {
        double dx = point.x - _width / 2.0;
        double dy = point.y - _height / 2.0;
        double px = dx * _cos - dy * _sin;
        double py = dx * _sin + dy * _cos;
        return new LatLng(latitude(y(_camera.target.latitude) + py / _worldSize),
                longitude(x(_camera.target.longitude) + px / _worldSize));
    }

    /*
    - the smallest bounds holding the four corners of the view
     */
    public VisibleRegion getVisibleRegion() {
        LatLngBounds bounds = LatLngBounds.builder()
                .include(fromScreenLocation(new Point(0, 0)))
                .include(fromScreenLocation(new Point(_width, 0)))
                .include(fromScreenLocation(new Point(0, _height)))
                .include(fromScreenLocation(new Point(_width, _height)))
                .build();
        return new VisibleRegion(bounds);
    }

    /*
    - camera showing the bounds as large as they fit in width x height less the padding
     */
    static CameraPosition fit(LatLngBounds bounds, int padding, int width, int height, float density) {
        double x1 = x(bounds.southwest.longitude);
        double x2 = x(bounds.northeast.longitude);
        if (x2 < x1) x2 += 1.0;
        double y1 = y(bounds.northeast.latitude);
        double y2 = y(bounds.southwest.latitude);
        double scale = Math.min(Math.max(1, width - 2 * padding) / (x2 - x1), Math.max(1, height - 2 * padding) / (y2 - y1));
        // Nothing caps this zoom: bounds of a single point give a zero span, an infinite scale and
        // an infinite zoom, whereas the real map keeps zoom within its minimum and maximum levels.
        double zoom = Math.log(scale / (TILE_SIZE_DP * density)) / Math.log(2.0);
        return new CameraPosition(new LatLng(latitude((y1 + y2) / 2.0), longitude((x1 + x2) / 2.0)), (float) zoom, 0.0f, 0.0f);
    }

    // world coordinates in [0, 1): x east from 180 W, y south from the top of the Mercator square
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
    }
}

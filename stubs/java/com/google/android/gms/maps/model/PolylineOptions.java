/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.PolylineOptions): the map renderer needs
 * the Play Services app, which no machine here has. Defaults as in the real class.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> _points = new ArrayList<>();
    private float _width = 10.0f;
    private int _color = 0xff000000;
    private float _zIndex;
    private boolean _visible = true;

    public PolylineOptions add(LatLng point) {
        _points.add(point);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) _points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        _width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        _color = color;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        _zIndex = zIndex;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        _visible = visible;
        return this;
    }

    public List<LatLng> getPoints() {
        return _points;
    }

    public float getWidth() {
        return _width;
    }

    public int getColor() {
        return _color;
    }

    public float getZIndex() {
        return _zIndex;
    }

    public boolean isVisible() {
        return _visible;
    }
}

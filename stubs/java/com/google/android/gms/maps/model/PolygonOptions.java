/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.PolygonOptions): the map renderer needs
 * the Play Services app, which no machine here has. Defaults as in the real class.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real PolygonOptions, which is Parcelable, this stub implements no interface, so it
 * cannot be written to a Parcel or put in a Bundle.
 */
public final class PolygonOptions {

    private final List<LatLng> _points = new ArrayList<>();
    private float _strokeWidth = 10.0f;
    private int _strokeColor = 0xff000000;
    private int _fillColor;
    private float _zIndex;
    private boolean _visible = true;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) _points.add(point);
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        _strokeWidth = width;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        _strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        _fillColor = color;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        _zIndex = zIndex;
        return this;
    }

    public PolygonOptions visible(boolean visible) {
        _visible = visible;
        return this;
    }

    public List<LatLng> getPoints() {
        return _points;
    }

    public float getStrokeWidth() {
        return _strokeWidth;
    }

    public int getStrokeColor() {
        return _strokeColor;
    }

    public int getFillColor() {
        return _fillColor;
    }

    public float getZIndex() {
        return _zIndex;
    }

    public boolean isVisible() {
        return _visible;
    }
}

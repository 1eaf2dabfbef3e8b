/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Circle): the map renderer needs the
 * Play Services app, which no machine here has. A circle held in memory by the stand-in GoogleMap.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {

    private final GoogleMap _map;
    private LatLng _center;
    private double _radius;
    private int _strokeColor;
    private final int _fillColor;
    private final float _strokeWidth;
    private float _zIndex;
    private boolean _visible;

    /**
     * Setters only change fields in memory, so unlike Play Services, which draws the circle, a new
     * center, radius, stroke color, z-index or visibility changes no picture.
     */
    public Circle(GoogleMap map, CircleOptions options) {
        _map = map;
        _center = options.getCenter();
        _radius = options.getRadius();
        _strokeColor = options.getStrokeColor();
        _fillColor = options.getFillColor();
        _strokeWidth = options.getStrokeWidth();
        _zIndex = options.getZIndex();
        _visible = options.isVisible();
    }

    public LatLng getCenter() {
        return _center;
    }

    public void setCenter(LatLng center) {
        _center = center;
    }

    public double getRadius() {
        return _radius;
    }

    public void setRadius(double radius) {
        _radius = radius;
    }

    public void setStrokeColor(int color) {
        _strokeColor = color;
    }

    public void setZIndex(float zIndex) {
        _zIndex = zIndex;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(boolean visible) {
        _visible = visible;
    }

    public void remove() {
        _map.onRemove(this);
    }
}

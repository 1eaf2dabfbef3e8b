/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.CircleOptions): the map renderer needs
 * the Play Services app, which no machine here has. Defaults as in the real class.
 */
package com.google.android.gms.maps.model;

/**
 * Unlike the real CircleOptions, which is Parcelable, this stub implements no interface, so it
 * cannot be written to a Parcel or put in a Bundle.
 */
public final class CircleOptions {

    private LatLng _center;
    private double _radius;
    private float _strokeWidth = 10.0f;
    private int _strokeColor = 0xff000000;
    private int _fillColor;
    private float _zIndex;
    private boolean _visible = true;

    public CircleOptions center(LatLng center) {
        _center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        _radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        _strokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        _strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        _fillColor = color;
        return this;
    }

    public CircleOptions zIndex(float zIndex) {
        _zIndex = zIndex;
        return this;
    }

    public CircleOptions visible(boolean visible) {
        _visible = visible;
        return this;
    }

    public LatLng getCenter() {
        return _center;
    }

    public double getRadius() {
        return _radius;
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

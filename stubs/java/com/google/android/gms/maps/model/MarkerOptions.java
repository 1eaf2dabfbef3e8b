/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.MarkerOptions): the map renderer needs
 * the Play Services app, which no machine here has. Defaults as in the real class.
 */
package com.google.android.gms.maps.model;

/**
 * Unlike the real MarkerOptions, which is Parcelable, this stub implements no interface, so it
 * cannot be written to a Parcel or put in a Bundle.
 */
public final class MarkerOptions {

    private LatLng _position;
    private String _title;
    private String _snippet;
    private BitmapDescriptor _icon;
    private float _anchorU = 0.5f;
    private float _anchorV = 1.0f;
    private float _infoWindowAnchorU = 0.5f;
    private float _infoWindowAnchorV = 0.0f;
    private boolean _draggable;
    private boolean _visible = true;
    private boolean _flat;
    private float _rotation;
    private float _alpha = 1.0f;
    private float _zIndex;

    public MarkerOptions position(LatLng position) {
        _position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        _title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        _snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        _icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        _anchorU = u;
        _anchorV = v;
        return this;
    }

    public MarkerOptions infoWindowAnchor(float u, float v) {
        _infoWindowAnchorU = u;
        _infoWindowAnchorV = v;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        _draggable = draggable;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        _visible = visible;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        _flat = flat;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        _rotation = rotation;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        _alpha = alpha;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        _zIndex = zIndex;
        return this;
    }

    public LatLng getPosition() {
        return _position;
    }

    public String getTitle() {
        return _title;
    }

    public String getSnippet() {
        return _snippet;
    }

    public BitmapDescriptor getIcon() {
        return _icon;
    }

    public float getAnchorU() {
        return _anchorU;
    }

    public float getAnchorV() {
        return _anchorV;
    }

    public float getInfoWindowAnchorU() {
        return _infoWindowAnchorU;
    }

    public float getInfoWindowAnchorV() {
        return _infoWindowAnchorV;
    }

    public boolean isDraggable() {
        return _draggable;
    }

    public boolean isVisible() {
        return _visible;
    }

    public boolean isFlat() {
        return _flat;
    }

    public float getRotation() {
        return _rotation;
    }

    public float getAlpha() {
        return _alpha;
    }

    public float getZIndex() {
        return _zIndex;
    }
}

/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Marker): the map renderer needs the
 * Play Services app, which no machine here has. A marker held in memory by the stand-in GoogleMap, which also keeps
 * the one open info window.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap _map;
    private LatLng _position;
    private String _title;
    private final String _snippet;
    private BitmapDescriptor _icon;
    private boolean _draggable;
    private boolean _visible;
    private float _rotation;
    private final float _zIndex;

    public Marker(GoogleMap map, MarkerOptions options) {
        _map = map;
        _position = options.getPosition();
        _title = options.getTitle();
        _snippet = options.getSnippet();
        _icon = options.getIcon();
        _draggable = options.isDraggable();
        _visible = options.isVisible();
        _rotation = options.getRotation();
        _zIndex = options.getZIndex();
    }

    public LatLng getPosition() {
        return _position;
    }

    public void setPosition(LatLng position) {
        _position = position;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getSnippet() {
        return _snippet;
    }

    /**
     * The icon is only stored: no getter reads it back and nothing is drawn, whereas the real
     * marker redraws with the new image.
     */
    public void setIcon(BitmapDescriptor icon) {
        _icon = icon;
    }

    /**
     * The rotation is only stored and never read back, whereas the real marker turns its drawn
     * icon.
     */
    public void setRotation(float rotation) {
        _rotation = rotation;
    }

    public boolean isDraggable() {
        return _draggable;
    }

    public void setDraggable(boolean draggable) {
        _draggable = draggable;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(boolean visible) {
        _visible = visible;
        if (!visible) hideInfoWindow();
    }

    public float getZIndex() {
        return _zIndex;
    }

    public void showInfoWindow() {
        _map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        _map.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return _map.getInfoWindowMarker() == this;
    }

    public void remove() {
        _map.onRemove(this);
    }
}

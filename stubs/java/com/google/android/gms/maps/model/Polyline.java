/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Polyline): the map renderer needs the
 * Play Services app, which no machine here has. A polyline held in memory by the stand-in GoogleMap.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final GoogleMap _map;
    private List<LatLng> _points;
    private final int _color;
    private final float _width;
    private final float _zIndex;
    private final boolean _visible;

    public Polyline(GoogleMap map, PolylineOptions options) {
        _map = map;
        _points = new ArrayList<>(options.getPoints());
        _color = options.getColor();
        _width = options.getWidth();
        _zIndex = options.getZIndex();
        _visible = options.isVisible();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(_points);
    }

    public void setPoints(List<LatLng> points) {
        _points = new ArrayList<>(points);
    }

    public int getColor() {
        return _color;
    }

    public void remove() {
        _map.onRemove(this);
    }
}

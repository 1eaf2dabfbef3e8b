/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Polygon): the map renderer needs the
 * Play Services app, which no machine here has. A polygon held in memory by the stand-in GoogleMap; as in the real
 * map its outline is closed (getPoints ends with the first vertex again).
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final GoogleMap _map;
    private List<LatLng> _points;
    private final int _strokeColor;
    private final int _fillColor;
    private final float _strokeWidth;
    private final float _zIndex;
    private final boolean _visible;

    public Polygon(GoogleMap map, PolygonOptions options) {
        _map = map;
        setPoints(options.getPoints());
        _strokeColor = options.getStrokeColor();
        _fillColor = options.getFillColor();
        _strokeWidth = options.getStrokeWidth();
        _zIndex = options.getZIndex();
        _visible = options.isVisible();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(_points);
    }

    public void setPoints(List<LatLng> points) {
        _points = new ArrayList<>(points);
        if (!_points.isEmpty() && !_points.get(0).equals(_points.get(_points.size() - 1))) {
            _points.add(_points.get(0));
        }
    }

    public void remove() {
        _map.onRemove(this);
    }
}

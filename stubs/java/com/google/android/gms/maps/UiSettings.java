/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.UiSettings): the map renderer needs the
 * Play Services app, which no machine here has. Holds the settings of the map's own controls and gestures.
 */
package com.google.android.gms.maps;

/**
 * The flags are only stored here and nothing reads them, so unlike the Play Services class,
 * turning a control or gesture on or off changes nothing on any map.
 */
public final class UiSettings {

    private boolean _myLocationButtonEnabled = true;
    private boolean _zoomControlsEnabled;
    private boolean _compassEnabled = true;
    private boolean _indoorLevelPickerEnabled = true;
    private boolean _mapToolbarEnabled = true;
    private boolean _rotateGesturesEnabled = true;
    private boolean _tiltGesturesEnabled = true;
    private boolean _scrollGesturesEnabled = true;
    private boolean _zoomGesturesEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        _myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        _zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        _compassEnabled = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        _indoorLevelPickerEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        _mapToolbarEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        _rotateGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        _tiltGesturesEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        _rotateGesturesEnabled = enabled;
        _tiltGesturesEnabled = enabled;
        _scrollGesturesEnabled = enabled;
        _zoomGesturesEnabled = enabled;
    }
}

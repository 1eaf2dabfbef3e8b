/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.CameraPosition): the map renderer needs
 * the Play Services app, which no machine here has; see the README's list of stand-ins.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        float degrees = bearing % 360.0f;
        this.bearing = degrees < 0.0f ? degrees + 360.0f : degrees;
    }

    public static final class Builder {
        private LatLng _target;
        private float _zoom;
        private float _tilt;
        private float _bearing;

        public Builder target(LatLng location) {
            _target = location;
            return this;
        }

        public Builder zoom(float zoom) {
            _zoom = zoom;
            return this;
        }

        public Builder tilt(float tilt) {
            _tilt = tilt;
            return this;
        }

        public Builder bearing(float bearing) {
            _bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(_target, _zoom, _tilt, _bearing);
        }
    }
}

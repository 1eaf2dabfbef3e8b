/*
 * Spherical-Earth measurements on Maps LatLng values, using one mean radius. Distance and path
 * length come from the haversine central angle, and area from summed spherical triangle excesses
 * against the pole. Heading and offset use the great-circle forward and direct formulas, and the
 * centre comes from LatLngBounds. No state is kept between calls.
 */
package com.velbedex.libs.FormWizard.Utility;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * Đo đạc trên mặt cầu (spherical Earth, R = 6371009 m): length, area, distance, heading, offset.
 */
public class SphericalUtils {

    static final double EARTH_RADIUS = 6371009;

    public double computeDistanceBetween(LatLng from, LatLng to) {
        // Central angle in radians times the radius; one degree of latitude is about 0.0174533 ×
        // 6,371,009 ≈ 111,195 m.
        return onAngleBetween(from, to) * EARTH_RADIUS;
    }

    public double computeLength(List<LatLng> path) {
        double _length = 0;
        // The path is treated as open, with no edge from the last point back to the first. An
        // empty or single-point path gives 0.
        for (int i = 1; i < path.size(); i++) {
            _length += computeDistanceBetween(path.get(i - 1), path.get(i));
        }
        return _length;
    }

    /**
     * Diện tích đa giác khép kín (closed polygon area), m², absolute.
     */
    public double computeArea(List<LatLng> path) {
        int _size = path.size();
        if (_size < 3) {
            return 0;
        }
        double _total = 0;
        // Starting from the last vertex makes the first edge run last → first, so the polygon
        // closes without repeating a point.
        LatLng _prev = path.get(_size - 1);
        // Tangent of half the colatitude: 0 at the north pole and 1 at the equator.
        double _prevTanLat = Math.tan((Math.PI / 2 - Math.toRadians(_prev.latitude)) / 2);
        double _prevLng = Math.toRadians(_prev.longitude);
        for (LatLng point : path) {
            double _tanLat = Math.tan((Math.PI / 2 - Math.toRadians(point.latitude)) / 2);
            double _lng = Math.toRadians(point.longitude);
            double _deltaLng = _lng - _prevLng;
            double _t = _tanLat * _prevTanLat;
            // Signed area of the triangle formed by this edge and the pole, in steradians.
            _total += 2 * Math.atan2(_t * Math.sin(_deltaLng), 1 + _t * Math.cos(_deltaLng));
            _prevTanLat = _tanLat;
            _prevLng = _lng;
        }
        // abs makes the result independent of winding direction. Multiplying by R² converts the
        // result to square metres.
        return Math.abs(_total * EARTH_RADIUS * EARTH_RADIUS);
    }

    /**
     * Phương vị (heading) từ điểm đầu đến điểm cuối, độ, trong [-180, 180).
     */
    public double computeHeading(LatLng from, LatLng to) {
        double _fromLat = Math.toRadians(from.latitude);
        double _fromLng = Math.toRadians(from.longitude);
        double _toLat = Math.toRadians(to.latitude);
        double _toLng = Math.toRadians(to.longitude);
        double _dLng = _toLng - _fromLng;
        double _heading = Math.toDegrees(Math.atan2(
                Math.sin(_dLng) * Math.cos(_toLat),
                Math.cos(_fromLat) * Math.sin(_toLat) - Math.sin(_fromLat) * Math.cos(_toLat) * Math.cos(_dLng)));
        // atan2 yields (−180, 180], and a heading of exactly 180 is moved to −180 to match the
        // stated range.
        return _heading >= 180 ? _heading - 360 : (_heading < -180 ? _heading + 360 : _heading);
    }

    /**
     * Điểm cách điểm gốc một khoảng (m) theo phương vị (độ).
     */
    public LatLng computeOffset(LatLng from, double distance, double heading) {
        // Angular distance, in radians.
        double _d = distance / EARTH_RADIUS;
        double _h = Math.toRadians(heading);
        double _fromLat = Math.toRadians(from.latitude);
        double _fromLng = Math.toRadians(from.longitude);
        double _sinLat = Math.sin(_fromLat) * Math.cos(_d) + Math.cos(_fromLat) * Math.sin(_d) * Math.cos(_h);
        double _lat = Math.asin(_sinLat);
        double _lng = _fromLng + Math.atan2(Math.sin(_h) * Math.sin(_d) * Math.cos(_fromLat),
                Math.cos(_d) - Math.sin(_fromLat) * _sinLat);
        return new LatLng(Math.toDegrees(_lat), Math.toDegrees(_lng));
    }

    /**
     * Tâm của khung bao các điểm (centre of the points' bounds).
     */
    public LatLng getCenterPoint(List<LatLng> points) {
        // build() requires at least one included point, so the list must not be empty.
        LatLngBounds.Builder _builder = LatLngBounds.builder();
        for (LatLng point : points) {
            _builder.include(point);
        }
        return _builder.build().getCenter();
    }

    private double onAngleBetween(LatLng from, LatLng to) {
        double _lat1 = Math.toRadians(from.latitude);
        double _lat2 = Math.toRadians(to.latitude);
        double _sinDLat = Math.sin((_lat2 - _lat1) / 2);
        double _sinDLng = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double _h = _sinDLat * _sinDLat + Math.cos(_lat1) * Math.cos(_lat2) * _sinDLng * _sinDLng;
        // Clamping h to 1 keeps rounding from pushing asin past its domain, which would return
        // NaN.
        return 2 * Math.asin(Math.sqrt(Math.min(1, _h)));
    }
}

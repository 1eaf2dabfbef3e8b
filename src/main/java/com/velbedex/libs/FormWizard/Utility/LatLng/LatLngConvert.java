/*
 * Holds one angle in both forms. Each constructor computes the other form once, and the getters
 * return the stored values.
 */
package com.velbedex.libs.FormWizard.Utility.LatLng;

/**
 * Độ-phút-giây (degrees, minutes, seconds) <-> độ thập phân (decimal degrees).
 * The sign is carried by the degrees; minutes and seconds are positive.
 */
public class LatLngConvert {
    double _degree;
    double _minute;
    double _second;
    double _decimal;

    public LatLngConvert(double degree, double minute, double second) {
        this._degree = degree;
        this._minute = minute;
        this._second = second;
        // E.g. (−21, 30, 0) gives −(21 + 0.5) = −21.5. The degree's sign is put on the total, so
        // minutes and seconds always add to the magnitude.
        this._decimal = Math.copySign(Math.abs(degree) + minute / 60.0 + second / 3600.0, degree);
    }

    public LatLngConvert(double decimal) {
        this._decimal = decimal;
        double _abs = Math.abs(decimal);
        double _deg = Math.floor(_abs);
        // E.g. 21.5 gives 21°, floor(0.5 × 60) = 30 minutes and 0 seconds.
        double _min = Math.floor((_abs - _deg) * 60.0);
        double _sec = (_abs - _deg - _min / 60.0) * 3600.0;
        // Floating error can leave seconds just under 60, and the carry turns that into one more
        // minute. A minute count of 60 then carries into degrees.
        if (_sec >= 60.0 - 1e-9) {
            _sec = 0;
            _min += 1;
        }
        if (_min >= 60) {
            _min = 0;
            _deg += 1;
        }
        // For a value such as −0.5, the degree is −0.0, so the sign survives only as negative
        // zero.
        this._degree = Math.copySign(_deg, decimal);
        this._minute = _min;
        // Clips tiny negative residues left by the subtraction.
        this._second = Math.max(0, _sec);
    }

    public double getDecimal() {
        return _decimal;
    }

    public double getDegree() {
        return _degree;
    }

    public double getMinute() {
        return _minute;
    }

    public double getSecond() {
        return _second;
    }
}

/*
 * Encodes and decodes the polyline format. Each point is stored as latitude and longitude deltas
 * from the previous point, in units of 1e-5 degrees. Each delta is zigzag-signed, cut into 5-bit
 * chunks and offset by 63 into printable characters. Decoding keeps running sums to rebuild the
 * absolute coordinates.
 */
package com.velbedex.libs.FormWizard.Utility;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Google encoded polyline format (precision 1e-5 degrees).
 */
public class PolyUtils {

    public List<LatLng> decode(String encodedPath) {
        List<LatLng> _path = new ArrayList<>();
        // Null gives an empty list, and so does an empty string, because the loop never runs.
        if (encodedPath == null) {
            return _path;
        }
        int _len = encodedPath.length();
        int _index = 0;
        int _lat = 0;
        int _lng = 0;
        // Each pass reads one latitude delta, then one longitude delta from the index the first
        // call returned.
        while (_index < _len) {
            int[] _res = onDecodeValue(encodedPath, _index);
            _lat += _res[0];
            _res = onDecodeValue(encodedPath, _res[1]);
            _lng += _res[0];
            _index = _res[1];
            _path.add(new LatLng(_lat * 1e-5, _lng * 1e-5));
        }
        return _path;
    }

    public String encode(List<LatLng> path) {
        long _lastLat = 0;
        long _lastLng = 0;
        StringBuilder _result = new StringBuilder();
        for (LatLng point : path) {
            // Rounds to whole 1e-5 units, e.g. 38.5 becomes 3,850,000. Only the difference from
            // the previous point is written.
            long _lat = Math.round(point.latitude * 1e5);
            long _lng = Math.round(point.longitude * 1e5);
            onEncodeValue(_lat - _lastLat, _result);
            onEncodeValue(_lng - _lastLng, _result);
            _lastLat = _lat;
            _lastLng = _lng;
        }
        return _result.toString();
    }

    /** returns {value, next index} */
    private int[] onDecodeValue(String encoded, int index) {
        int _result = 0;
        int _shift = 0;
        int _b;
        do {
            // Subtracting 63 gives a 6-bit chunk: bit 0x20 means more chunks follow, and the low 5
            // bits are data, least significant first.
            _b = encoded.charAt(index++) - 63;
            _result |= (_b & 0x1f) << _shift;
            _shift += 5;
        } while (_b >= 0x20 && index < encoded.length());
        // The low bit carries the sign, e.g. 3 becomes ~(3 >> 1) = ~1 = −2.
        int _value = (_result & 1) != 0 ? ~(_result >> 1) : (_result >> 1);
        return new int[]{_value, index};
    }

    private void onEncodeValue(long value, StringBuilder result) {
        // Zigzag form: 5 becomes 10, and −1 becomes ~(−2) = 1, so small negative deltas stay
        // short.
        value = value < 0 ? ~(value << 1) : value << 1;
        // E.g. 10 is below 0x20, so it becomes the single character 10 + 63 = 'I'.
        while (value >= 0x20) {
            result.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        result.append((char) (value + 63));
    }
}

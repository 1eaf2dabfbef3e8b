/*
 * Converts WGS-84 latitude/longitude to UTM text and back. It picks the zone and latitude band
 * itself and hands the Transverse Mercator math to GeoTransformer's no-datum-shift pair, passing
 * the zone's central meridian and scale 0.9996. The southern hemisphere is handled here by adding
 * or removing the 10,000,000 m false northing.
 */
package com.velbedex.libs.FormWizard.Projection.Transformers;

import java.util.Locale;

/**
 * WGS-84 latitude/longitude <-> UTM text "<zone> <band> <easting> <northing>" (e.g. "48 Q 585360.5 2325676.2").
 */
public class CoordinateConversion {

    static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";
    static final double SCALE_UTM = 0.9996;
    static final double FALSE_NORTHING_SOUTH = 10000000.0;

    public String latLon2UTM(double latitude, double longitude) {
        // Zones are 6° wide from 180°W; e.g. longitude 105.8 gives floor(285.8 / 6) + 1 = 48, and
        // longitude 180 would give 61, hence the clamp.
        int _zone = (int) Math.floor((longitude + 180.0) / 6.0) + 1;
        if (_zone > 60) {
            _zone = 60;
        }
        // Bands are 8° wide from 80°S; e.g. latitude 21 gives floor(101 / 8) = 12, BANDS[12] =
        // 'Q'. Indexes outside the table are clamped to 'C' or 'X'.
        int _bandIndex = (int) Math.floor((latitude + 80.0) / 8.0);
        char _band = BANDS.charAt(Math.max(0, Math.min(BANDS.length() - 1, _bandIndex)));
        // plain Transverse Mercator on the WGS-84 ellipsoid (no datum shift)
        double[] _xy = new GeoTransformer().Trans_WGS84_LL_To_VN2000_UTM_He_Noi_Bo(latitude, longitude, getCentralMeridian(_zone), SCALE_UTM);
        double _northing = latitude < 0 ? _xy[0] + FALSE_NORTHING_SOUTH : _xy[0];
        return String.format(Locale.US, "%d %c %.3f %.3f", _zone, _band, _xy[1], _northing);
    }

    public double[] utm2LatLon(String UTM) {
        String[] _parts = UTM.trim().split("\\s+");
        int _zone = Integer.parseInt(_parts[0]);
        char _band = Character.toUpperCase(_parts[1].charAt(0));
        double _easting = Double.parseDouble(_parts[2]);
        double _northing = Double.parseDouble(_parts[3]);
        // Band letters before 'N' (C to M) are southern, so the false northing added on output is
        // removed again.
        if (_band < 'N') {
            _northing -= FALSE_NORTHING_SOUTH;
        }
        return new GeoTransformer().Trans_VN2000_UTM_He_Noi_Bo_To_WGS84_LL(_northing, _easting, getCentralMeridian(_zone), SCALE_UTM);
    }

    private double getCentralMeridian(int zone) {
        // Zone 48 gives 48 × 6 − 183 = 105° as its central meridian.
        return zone * 6.0 - 183.0;
    }
}

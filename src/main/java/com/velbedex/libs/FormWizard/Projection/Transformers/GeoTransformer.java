/*
 * Converts between geodetic coordinates and Transverse Mercator plane coordinates on the WGS-84
 * ellipsoid, optionally with a seven-parameter geocentric datum shift. For the VN-2000 path, a
 * point goes to Earth-centred Cartesian coordinates, is shifted, returns to geodetic form and is
 * then projected with the Krüger series. The inverse runs the same steps backwards. The He_Noi_Bo
 * pair skips the shift and only projects or unprojects. Instances hold no state, since every
 * constant is static.
 */
package com.velbedex.libs.FormWizard.Projection.Transformers;

/**
 * Tính chuyển tọa độ WGS-84 <-> VN-2000 (lưới chiếu UTM / Transverse Mercator).
 *
 * VN-2000 uses the WGS-84 ellipsoid. The datum shift is the 7-parameter transformation of Decision
 * 05/2007/QĐ-BTNMT (EPSG:6960, VN-2000 -> WGS 84, coordinate frame rotation convention).
 * Plane coordinates: X = northing, Y = easting, false easting 500000 m, false northing 0.
 * "He_Noi_Bo" (internal system) is the same projection without the datum shift.
 * All methods return double[2]: {X, Y} or {latitude, longitude} in degrees.
 */
public class GeoTransformer {

    static final double A = 6378137.0;
    static final double F = 1 / 298.257223563;
    /**
     * First eccentricity squared, e² = f(2 − f) ≈ 0.0066944.
     */
    static final double E2 = F * (2 - F);
    static final double FALSE_EASTING = 500000.0;

    // QĐ 05/2007/QĐ-BTNMT: VN-2000 -> WGS-84
    static final double DX = -191.90441429;
    static final double DY = -39.30318279;
    static final double DZ = -111.45032835;
    /**
     * Rotations are given in arc-seconds and converted to radians once, because the small-angle
     * matrix terms below need radians.
     */
    static final double RX = Math.toRadians(-0.00928836 / 3600.0);
    static final double RY = Math.toRadians(0.01975479 / 3600.0);
    static final double RZ = Math.toRadians(-0.00427372 / 3600.0);
    /**
     * Scale difference, applied as the factor 1 + DS ≈ 1.00000025.
     */
    static final double DS = 0.252906278e-6;

    /**
     * The input is WGS-84, so it is first moved into VN-2000 geodetic coordinates and only then
     * projected; meridian is in degrees and k is the scale on the central meridian.
     */
    public double[] Trans_WGS84_LL_To_VN2000_UTM(double lat, double lng, double meridian, double k) {
        double[] _vn = onWGS84ToVN2000(lat, lng);
        return onProjectTM(_vn[0], _vn[1], meridian, k);
    }

    /**
     * Mirrors the forward path: the plane coordinates are unprojected in VN-2000 and then shifted
     * to WGS-84.
     */
    public double[] Trans_VN2000_UTM_To_WGS84_LL(double x, double y, double meridian, double k) {
        double[] _vn = onUnprojectTM(x, y, meridian, k);
        return onVN2000ToWGS84(_vn[0], _vn[1]);
    }

    public double[] Trans_WGS84_LL_To_VN2000_UTM_He_Noi_Bo(double lat, double lng, double meridian, double k) {
        return onProjectTM(lat, lng, meridian, k);
    }

    public double[] Trans_VN2000_UTM_He_Noi_Bo_To_WGS84_LL(double x, double y, double meridian, double k) {
        return onUnprojectTM(x, y, meridian, k);
    }

    /* ---------------- datum shift (geocentric, 7 parameters) ---------------- */

    private double[] onVN2000ToWGS84(double lat, double lng) {
        // Points are placed on the ellipsoid surface (height 0), and the height recovered in
        // onToGeodetic is discarded, so only the horizontal position is shifted.
        double[] p = onToCartesian(lat, lng);
        double s = 1 + DS;
        // coordinate frame rotation
        double x = s * (p[0] + RZ * p[1] - RY * p[2]) + DX;
        double y = s * (-RZ * p[0] + p[1] + RX * p[2]) + DY;
        double z = s * (RY * p[0] - RX * p[1] + p[2]) + DZ;
        return onToGeodetic(x, y, z);
    }

    private double[] onWGS84ToVN2000(double lat, double lng) {
        double[] p = onToCartesian(lat, lng);
        double s = 1 + DS;
        // Undoes the forward steps in reverse order: translation first, then scale, then the
        // rotation below.
        double x = (p[0] - DX) / s;
        double y = (p[1] - DY) / s;
        double z = (p[2] - DZ) / s;
        // inverse of the (orthogonal) rotation = its transpose
        return onToGeodetic(x - RZ * y + RY * z, RZ * x + y - RX * z, -RY * x + RX * y + z);
    }

    private double[] onToCartesian(double lat, double lng) {
        double _phi = Math.toRadians(lat);
        double _lam = Math.toRadians(lng);
        // Prime-vertical radius of curvature at this latitude.
        double _n = A / Math.sqrt(1 - E2 * Math.sin(_phi) * Math.sin(_phi));
        return new double[]{
                _n * Math.cos(_phi) * Math.cos(_lam),
                _n * Math.cos(_phi) * Math.sin(_lam),
                _n * (1 - E2) * Math.sin(_phi)};
    }

    private double[] onToGeodetic(double x, double y, double z) {
        double _p = Math.hypot(x, y);
        // Starting guess taken from the zero-height form of the latitude equation.
        double _phi = Math.atan2(z, _p * (1 - E2));
        // A fixed ten passes refine latitude and height together, with no convergence test.
        // Longitude needs no iteration and comes straight from atan2(y, x).
        for (int i = 0; i < 10; i++) {
            double _n = A / Math.sqrt(1 - E2 * Math.sin(_phi) * Math.sin(_phi));
            double _h = _p / Math.cos(_phi) - _n;
            _phi = Math.atan2(z, _p * (1 - E2 * _n / (_n + _h)));
        }
        return new double[]{Math.toDegrees(_phi), Math.toDegrees(Math.atan2(y, x))};
    }

    /* ---------------- Transverse Mercator (Krüger series) ---------------- */

    private static final double N = F / (2 - F);
    /**
     * Rectifying radius, A / (1 + n) · (1 + n²/4 + n⁴/64) ≈ 6,367,449 m; xi and eta are multiplied
     * by it to give metres.
     */
    private static final double B = A / (1 + N) * (1 + N * N / 4 + N * N * N * N / 64);
    private static final double E = Math.sqrt(E2);
    /**
     * Forward Krüger coefficients for the harmonics 2, 4, 6 and 8, each a series in the third
     * flattening N up to N⁴. H_INV holds the matching inverse coefficients.
     */
    private static final double[] H_FWD = {
            N / 2 - 2.0 / 3 * N * N + 5.0 / 16 * N * N * N + 41.0 / 180 * N * N * N * N,
            13.0 / 48 * N * N - 3.0 / 5 * N * N * N + 557.0 / 1440 * N * N * N * N,
            61.0 / 240 * N * N * N - 103.0 / 140 * N * N * N * N,
            49561.0 / 161280 * N * N * N * N};
    private static final double[] H_INV = {
            N / 2 - 2.0 / 3 * N * N + 37.0 / 96 * N * N * N - 1.0 / 360 * N * N * N * N,
            1.0 / 48 * N * N + 1.0 / 15 * N * N * N - 437.0 / 1440 * N * N * N * N,
            17.0 / 480 * N * N * N - 37.0 / 840 * N * N * N * N,
            4397.0 / 161280 * N * N * N * N};

    /** {lat, lng} -> {X northing, Y easting} */
    private double[] onProjectTM(double lat, double lng, double meridian, double k) {
        double _phi = Math.toRadians(lat);
        // Isometric latitude of the ellipsoid. beta is the conformal latitude, which lets the
        // sphere formulas below apply.
        double _q = asinh(Math.tan(_phi)) - E * atanh(E * Math.sin(_phi));
        double _beta = Math.atan(Math.sinh(_q));
        double _eta0 = atanh(Math.cos(_beta) * Math.sin(Math.toRadians(lng - meridian)));
        double _xi0 = Math.asin(Math.sin(_beta) * Math.cosh(_eta0));
        double _xi = _xi0;
        double _eta = _eta0;
        // Adds the four harmonics j = 2, 4, 6, 8 to the spherical xi0/eta0.
        for (int i = 0; i < 4; i++) {
            int j = 2 * (i + 1);
            _xi += H_FWD[i] * Math.sin(j * _xi0) * Math.cosh(j * _eta0);
            _eta += H_FWD[i] * Math.cos(j * _xi0) * Math.sinh(j * _eta0);
        }
        // Only a false easting is added; with no false northing, southern points get negative X,
        // which CoordinateConversion offsets.
        return new double[]{k * B * _xi, FALSE_EASTING + k * B * _eta};
    }

    /** {X northing, Y easting} -> {lat, lng} */
    private double[] onUnprojectTM(double x, double y, double meridian, double k) {
        // Strips the false easting and the k·B scale to get back to the normalised plane.
        double _eta1 = (y - FALSE_EASTING) / (B * k);
        double _xi1 = x / (B * k);
        double _xi0 = _xi1;
        double _eta0 = _eta1;
        for (int i = 0; i < 4; i++) {
            int j = 2 * (i + 1);
            _xi0 -= H_INV[i] * Math.sin(j * _xi1) * Math.cosh(j * _eta1);
            _eta0 -= H_INV[i] * Math.cos(j * _xi1) * Math.sinh(j * _eta1);
        }
        double _beta = Math.asin(Math.sin(_xi0) / Math.cosh(_eta0));
        double _q1 = asinh(Math.tan(_beta));
        double _q = _q1;
        // Fifteen fixed-point passes solve q = q1 + e·atanh(e·tanh q), which inverts the
        // isometric-latitude step of onProjectTM (tanh q = sin φ).
        for (int i = 0; i < 15; i++) {
            _q = _q1 + E * atanh(E * Math.tanh(_q));
        }
        double _lat = Math.toDegrees(Math.atan(Math.sinh(_q)));
        double _lng = meridian + Math.toDegrees(Math.asin(Math.tanh(_eta0) / Math.cos(_beta)));
        return new double[]{_lat, _lng};
    }

    private static double asinh(double v) {
        return Math.log(v + Math.sqrt(v * v + 1));
    }

    private static double atanh(double v) {
        // Defined only for |v| < 1; at ±1 the log produces an infinity.
        return 0.5 * Math.log((1 + v) / (1 - v));
    }
}

package com.velbedex.libs.FormWizard.Projection.Transformers;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class GeoTransformerTest {

    // Hà Nội, zone 48 (central meridian 105°, k 0.9996). Reference plane coordinates from PROJ:
    // EPSG:4326 -> EPSG:32648 (the VN-2000 projection without the datum shift).
    static final double LAT = 21.0285, LNG = 105.8542;

    @Test
    public void internalSystemIsTheProjectionWithoutDatumShift() {
        GeoTransformer tf = new GeoTransformer();
        double[] xy = tf.Trans_WGS84_LL_To_VN2000_UTM_He_Noi_Bo(LAT, LNG, 105.0, 0.9996);
        // Northing (x) comes first, then easting (y). They must agree with the reference to 1 cm.
        assertArrayEquals(new double[]{2325539.252, 588761.587}, xy, 0.01);
        // Converting back must return the starting point to 1e-8 degrees.
        assertArrayEquals(new double[]{LAT, LNG}, tf.Trans_VN2000_UTM_He_Noi_Bo_To_WGS84_LL(xy[0], xy[1], 105.0, 0.9996), 1e-8);
    }
}

package com.velbedex.libs.FormWizard.Projection;

import static org.junit.Assert.assertArrayEquals;

import com.velbedex.libs.FormWizard.Projection.Transformers.CoordinateConversion;

import org.junit.Test;

public class ObjectProjectionTest {

    // Reference values from PROJ: EPSG:4326 -> EPSG:32648 / EPSG:32756.
    @Test
    public void wgs84UtmShownAndTypedBack() {
        ObjectProjection utm = new ObjectProjection().getDefault();
        String[] shown = utm.toWGS84UTM(21.0285, 105.8542);
        assertArrayEquals(new String[]{"48 Q 588761", "2325539"}, shown);
        // FindCoordinate reads the two fields back as "<zone> <band> <easting> <northing>"
        double[] back = new CoordinateConversion().utm2LatLon(shown[0] + " " + shown[1]);
        assertArrayEquals(new double[]{21.0285, 105.8542}, back, 1e-5);
    }

    @Test
    public void southernHemisphereUsesFalseNorthing() {
        String[] shown = new ObjectProjection().toWGS84UTM(-33.8688, 151.2093);
        assertArrayEquals(new String[]{"56 H 334368", "6250948"}, shown);
        double[] back = new CoordinateConversion().utm2LatLon("56 H 334368.634 6250948.345");
        assertArrayEquals(new double[]{-33.8688, 151.2093}, back, 1e-7);
    }
}

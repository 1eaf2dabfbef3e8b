/*
 * Converts a Sydney position to UTM text with ObjectProjection and converts a UTM string back with
 * CoordinateConversion.
 */
package com.velbedex.libs.FormWizard.Projection;

import static org.junit.Assert.assertArrayEquals;

import com.velbedex.libs.FormWizard.Projection.Transformers.CoordinateConversion;

import org.junit.Test;

public class ObjectProjectionTest {

    // Reference values from PROJ: EPSG:4326 -> EPSG:32756.
    @Test
    public void southernHemisphereUsesFalseNorthing() {
        String[] shown = new ObjectProjection().toWGS84UTM(-33.8688, 151.2093);
        // Easting and northing are truncated to whole metres here: 334368.634 shows as 334368.
        assertArrayEquals(new String[]{"56 H 334368", "6250948"}, shown);
        double[] back = new CoordinateConversion().utm2LatLon("56 H 334368.634 6250948.345");
        assertArrayEquals(new double[]{-33.8688, 151.2093}, back, 1e-7);
    }
}

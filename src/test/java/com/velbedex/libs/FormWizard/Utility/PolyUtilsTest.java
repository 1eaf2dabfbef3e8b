/*
 * Checks PolyUtils against a published encoded-polyline string: decoding gives three known points,
 * encoding them gives the same string back, and an empty string decodes to an empty list.
 */
package com.velbedex.libs.FormWizard.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class PolyUtilsTest {

    // Google's documented example of the encoded polyline format
    static final String ENCODED = "_p~iF~ps|U_ulLnnqC_mqNvxq`@";

    @Test
    public void decodesGoogleExampleAndEncodesItBack() {
        PolyUtils poly = new PolyUtils();
        List<LatLng> path = poly.decode(ENCODED);
        List<double[]> expected = Arrays.asList(new double[]{38.5, -120.2}, new double[]{40.7, -120.95}, new double[]{43.252, -126.453});
        assertEquals(3, path.size());
        for (int i = 0; i < 3; i++) {
            // Compared within 1e-9 because the decoded coordinates are doubles built from integer
            // steps.
            assertEquals(expected.get(i)[0], path.get(i).latitude, 1e-9);
            assertEquals(expected.get(i)[1], path.get(i).longitude, 1e-9);
        }
        assertEquals(ENCODED, poly.encode(path));
        // The round trip must also hold at the LatLng level, where equals compares the coordinates
        // exactly.
        assertEquals(path, poly.decode(poly.encode(path)));
    }

    @Test
    public void emptyTrackDecodesToEmptyList() {
        assertTrue(new PolyUtils().decode("").isEmpty());
    }
}

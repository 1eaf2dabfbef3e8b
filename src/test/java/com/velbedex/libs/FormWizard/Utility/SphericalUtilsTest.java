/*
 * Checks SphericalUtils on cases with closed-form answers: an arc along the equator, an octant of
 * the sphere, a quarter-circumference offset and a heading due west. A 1000 m offset from Hà Nội
 * must then give back its distance and heading.
 */
package com.velbedex.libs.FormWizard.Utility;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.Arrays;

public class SphericalUtilsTest {

    /**
     * Earth radius in metres that the expected values assume SphericalUtils uses.
     */
    static final double R = 6371009;
    SphericalUtils spherical = new SphericalUtils();

    @Test
    public void lengthAndArea() {
        // one degree of the equator, twice; the octant triangle is 1/8 of the sphere
        assertEquals(2 * R * Math.PI / 180, spherical.computeLength(Arrays.asList(new LatLng(0, 0), new LatLng(0, 1), new LatLng(0, 2))), 1e-6);
        // The area of the octant is 4πR²/8, checked to within 1 m².
        assertEquals(4 * Math.PI * R * R / 8, spherical.computeArea(Arrays.asList(new LatLng(0, 0), new LatLng(90, 0), new LatLng(0, 90))), 1);
    }

    @Test
    public void offsetAndHeading() {
        // Heading 90° is due east, and a quarter of the circumference from (0, 0) along the
        // equator lands on longitude 90.
        LatLng east = spherical.computeOffset(new LatLng(0, 0), R * Math.PI / 2, 90);
        assertEquals(0, east.latitude, 1e-9);
        assertEquals(90, east.longitude, 1e-9);
        // Due west comes out as −90 rather than 270.
        assertEquals(-90, spherical.computeHeading(new LatLng(0, 0), new LatLng(0, -1)), 1e-9);
        LatLng from = new LatLng(21.0285, 105.8542);
        LatLng to = spherical.computeOffset(from, 1000, 135);
        assertEquals(1000, spherical.computeDistanceBetween(from, to), 1e-6);
        assertEquals(135, spherical.computeHeading(from, to), 1e-6);
    }
}

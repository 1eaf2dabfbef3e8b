package com.velbedex.libs.FormWizard.Utility.LatLng;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LatLngConvertTest {

    @Test
    public void dmsToDecimalAndBack() {
        assertEquals(105.8542, new LatLngConvert(105, 51, 15.12).getDecimal(), 1e-9);
        assertEquals(-33.8688, new LatLngConvert(-33, 52, 7.68).getDecimal(), 1e-9);

        LatLngConvert dms = new LatLngConvert(-33.8688);
        assertEquals(-33, dms.getDegree(), 0);
        assertEquals(52, dms.getMinute(), 0);
        assertEquals(7.68, dms.getSecond(), 1e-6);
    }
}

/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.PhilJay:MPAndroidChart, not served): one bar, its value at an x index.
 */
package com.github.mikephil.charting.data;

public class BarEntry {
    private final float _val;
    private final int _xIndex;

    public BarEntry(float val, int xIndex) {
        _val = val;
        _xIndex = xIndex;
    }

    public float getVal() {
        return _val;
    }

    public int getXIndex() {
        return _xIndex;
    }
}

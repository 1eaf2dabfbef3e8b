/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.PhilJay:MPAndroidChart, not served): what an axis draws
 * (labels, grid lines, axis line) and in which colours.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase extends ComponentBase {
    protected int _gridColor = Color.GRAY;
    protected int _axisLineColor = Color.GRAY;
    protected boolean _drawGridLines = true;
    protected boolean _drawAxisLine = true;
    protected boolean _drawLabels = true;

    public void setGridColor(int color) {
        _gridColor = color;
    }

    public int getGridColor() {
        return _gridColor;
    }

    public int getAxisLineColor() {
        return _axisLineColor;
    }

    public boolean isDrawGridLinesEnabled() {
        return _drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        _drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return _drawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        _drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return _drawLabels;
    }
}

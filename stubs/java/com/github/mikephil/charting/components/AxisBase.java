/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.PhilJay:MPAndroidChart, not served): what an axis draws
 * (labels, grid lines, axis line). The stand-in draws no axis, so nothing is kept.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    public void setGridColor(int color) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }
}

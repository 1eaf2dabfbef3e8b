/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.PhilJay:MPAndroidChart, not served): a y axis, left or right
 * of the bars, with value labels and horizontal grid lines.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency _axisDependency;

    public YAxis(AxisDependency axis) {
        _axisDependency = axis;
    }

    public AxisDependency getAxisDependency() {
        return _axisDependency;
    }
}

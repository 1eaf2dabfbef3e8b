/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.PhilJay:MPAndroidChart, not served): the x axis (labels are the
 * chart data's x values, drawn above the bars as the original's default position TOP).
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}

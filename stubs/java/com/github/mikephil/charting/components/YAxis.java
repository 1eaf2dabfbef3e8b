/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.PhilJay:MPAndroidChart, not served): a y axis, left or right
 * of the bars (not drawn by the stand-in).
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}

/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.PhilJay:MPAndroidChart, not served): the x axis (not drawn by
 * the stand-in).
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}

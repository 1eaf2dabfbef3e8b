/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.PhilJay:MPAndroidChart, not served): the legend below the chart
 * (not drawn by the stand-in).
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}

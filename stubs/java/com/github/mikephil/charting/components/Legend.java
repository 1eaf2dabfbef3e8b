/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.PhilJay:MPAndroidChart, not served): the legend below the chart
 * (a colour square and the label of each data set).
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}

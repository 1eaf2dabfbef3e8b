/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.PhilJay:MPAndroidChart, not served): the text colour and size
 * shared by the axes and the legend. The stand-in draws neither, so nothing is kept.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }
}

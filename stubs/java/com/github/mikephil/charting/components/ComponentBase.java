/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.PhilJay:MPAndroidChart, not served): the text colour and size
 * shared by the axes and the legend (size given in dp, kept between 6 and 24 as in the original).
 */
package com.github.mikephil.charting.components;

import android.content.res.Resources;
import android.graphics.Color;

public abstract class ComponentBase {
    protected int _textColor = Color.BLACK;
    protected float _textSize = dpToPx(10f);

    public void setTextColor(int color) {
        _textColor = color;
    }

    public int getTextColor() {
        return _textColor;
    }

    public void setTextSize(float size) {
        _textSize = dpToPx(Math.max(6f, Math.min(24f, size)));
    }

    public float getTextSize() {
        return _textSize;
    }

    static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}

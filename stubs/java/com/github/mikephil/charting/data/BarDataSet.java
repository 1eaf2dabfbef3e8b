/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.PhilJay:MPAndroidChart, not served): a labelled set of bars with
 * its bar colour. The stand-in draws neither the label (legend) nor the values above the bars, so their label,
 * colour and typeface are not kept.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> _yVals;
    private int _color = Color.rgb(140, 234, 255);

    public BarDataSet(List<BarEntry> yVals, String label) {
        _yVals = yVals;
    }

    @Override
    public List<BarEntry> getYVals() {
        return _yVals;
    }

    public void setColor(int color) {
        _color = color;
    }

    @Override
    public int getColor() {
        return _color;
    }

    public void setValueTextColor(int color) {
    }

    public void setValueTypeface(Typeface typeface) {
    }
}

/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.PhilJay:MPAndroidChart, not served): a labelled set of bars with
 * its bar colour and the colour and typeface of the values drawn above the bars.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> _yVals;
    private final String _label;
    private int _color = Color.rgb(140, 234, 255);
    private int _valueTextColor = Color.BLACK;
    private Typeface _valueTypeface;

    public BarDataSet(List<BarEntry> yVals, String label) {
        _yVals = yVals;
        _label = label;
    }

    @Override
    public List<BarEntry> getYVals() {
        return _yVals;
    }

    @Override
    public String getLabel() {
        return _label;
    }

    public void setColor(int color) {
        _color = color;
    }

    @Override
    public int getColor() {
        return _color;
    }

    public void setValueTextColor(int color) {
        _valueTextColor = color;
    }

    @Override
    public int getValueTextColor() {
        return _valueTextColor;
    }

    public void setValueTypeface(Typeface typeface) {
        _valueTypeface = typeface;
    }

    @Override
    public Typeface getValueTypeface() {
        return _valueTypeface;
    }
}

/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.PhilJay:MPAndroidChart, not served): the x labels and the bar sets
 * of a chart (the labels are not drawn, only their count sets the number of bar groups).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {
    private final List<String> _xVals;
    private final List<IBarDataSet> _dataSets;

    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        _xVals = xVals;
        _dataSets = dataSets;
    }

    public int getXValCount() {
        return _xVals.size();
    }

    public List<IBarDataSet> getDataSets() {
        return _dataSets;
    }

    public int getYValCount() {
        int count = 0;
        for (IBarDataSet set : _dataSets) count += set.getYVals().size();
        return count;
    }
}

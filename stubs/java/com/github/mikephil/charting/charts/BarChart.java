/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.PhilJay:MPAndroidChart, not served): the bar chart view. onDraw
 * draws only what the app leaves visible: the bars of each data set grouped by x index, or with no data the
 * no-data text and its description (getPaint(PAINT_INFO)). Axes, grid, legend, description and touch handling
 * are left out, so their setters keep nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarChart extends View {
    public static final int PAINT_INFO = 7;

    private static final float GROUP_SPACE = 0.8f;
    private static final float BAR_SPACE = 0.15f;

    private final YAxis _axisLeft = new YAxis();
    private final YAxis _axisRight = new YAxis();
    private final XAxis _xAxis = new XAxis();
    private final Legend _legend = new Legend();
    private final Paint _infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _barPaint = new Paint();
    private BarData _data;
    private String _noDataText = "No chart data available.";
    private String _noDataTextDescription;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        _infoPaint.setColor(Color.rgb(247, 189, 51));
        _infoPaint.setTextAlign(Paint.Align.CENTER);
        _infoPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public YAxis getAxisLeft() {
        return _axisLeft;
    }

    public YAxis getAxisRight() {
        return _axisRight;
    }

    public XAxis getXAxis() {
        return _xAxis;
    }

    public Legend getLegend() {
        return _legend;
    }

    public void setBorderColor(int color) {
    }

    public void setGridBackgroundColor(int color) {
    }

    public void setDescriptionColor(int color) {
    }

    public void setDescription(String description) {
    }

    public void setDescriptionTypeface(Typeface typeface) {
    }

    public void setNoDataText(String text) {
        _noDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        _noDataTextDescription = text;
    }

    /**
     * Only PAINT_INFO is served here, and any other index gives null. MPAndroidChart also returns
     * its description and grid-background paints for their constants.
     */
    public Paint getPaint(int which) {
        return which == PAINT_INFO ? _infoPaint : null;
    }

    public void setData(BarData data) {
        _data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (_data == null || _data.getYValCount() <= 0) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            canvas.drawText(_noDataText, cx, cy, _infoPaint);
            if (_noDataTextDescription != null && !_noDataTextDescription.isEmpty())
                canvas.drawText(_noDataTextDescription, cx, cy + _infoPaint.getTextSize() * 1.5f, _infoPaint);
            return;
        }
        List<IBarDataSet> sets = _data.getDataSets();
        int xCount = _data.getXValCount();
        float yMin = 0f;
        float yMax = 0f;
        for (IBarDataSet set : sets) {
            for (BarEntry entry : set.getYVals()) {
                yMin = Math.min(yMin, entry.getVal());
                yMax = Math.max(yMax, entry.getVal());
                xCount = Math.max(xCount, entry.getXIndex() + 1);
            }
        }
        if (yMax == yMin) yMax = yMin + 1f;
        yMax += (yMax - yMin) * 0.1f;

        // bars over the whole view, grouped by x index, one slot per data set
        float groupWidth = (float) getWidth() / xCount;
        float barWidth = groupWidth / (sets.size() + GROUP_SPACE);
        float scale = getHeight() / (yMax - yMin);
        float zeroY = yMax * scale;
        for (int s = 0; s < sets.size(); s++) {
            _barPaint.setColor(sets.get(s).getColor());
            for (BarEntry entry : sets.get(s).getYVals()) {
                float left = entry.getXIndex() * groupWidth + (GROUP_SPACE / 2 + s) * barWidth;
                float top = (yMax - entry.getVal()) * scale;
                canvas.drawRect(left + barWidth * BAR_SPACE / 2, Math.min(top, zeroY),
                        left + barWidth * (1 - BAR_SPACE / 2), Math.max(top, zeroY), _barPaint);
            }
        }
    }
}

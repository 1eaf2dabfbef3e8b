/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.PhilJay:MPAndroidChart, not served): the bar chart view. onDraw
 * draws the grid background, the y axes (line, grid lines, value labels), the bars of each data set grouped by
 * x index with their values above them, the x labels, the legend and the description; with no data it draws the
 * no-data text and its description (getPaint(PAINT_INFO)).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;
import java.util.Locale;

public class BarChart extends View {
    public static final int PAINT_GRID_BACKGROUND = 4;
    public static final int PAINT_INFO = 7;
    public static final int PAINT_DESCRIPTION = 11;

    private static final int Y_LABEL_COUNT = 5;
    private static final float GROUP_SPACE = 0.8f;
    private static final float BAR_SPACE = 0.15f;

    private final YAxis _axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis _axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final XAxis _xAxis = new XAxis();
    private final Legend _legend = new Legend();
    private final Paint _infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _descPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _gridBackgroundPaint = new Paint();
    private final Paint _borderPaint = new Paint();
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _content = new RectF();
    private BarData _data;
    private String _description = "Description";
    private String _noDataText = "No chart data available.";
    private String _noDataTextDescription;
    private boolean _touchEnabled = true;
    private boolean _pinchZoom;
    private boolean _doubleTapToZoom = true;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        _infoPaint.setColor(Color.rgb(247, 189, 51));
        _infoPaint.setTextAlign(Paint.Align.CENTER);
        _infoPaint.setTextSize(dp(12));
        _descPaint.setColor(Color.BLACK);
        _descPaint.setTextAlign(Paint.Align.RIGHT);
        _descPaint.setTextSize(dp(9));
        _gridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        _borderPaint.setColor(Color.BLACK);
    }

    public void setTouchEnabled(boolean enabled) {
        _touchEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        _pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        _doubleTapToZoom = enabled;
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
        _borderPaint.setColor(color);
    }

    public void setGridBackgroundColor(int color) {
        _gridBackgroundPaint.setColor(color);
    }

    public void setDescriptionColor(int color) {
        _descPaint.setColor(color);
    }

    public void setDescription(String description) {
        _description = description;
    }

    public void setDescriptionTypeface(Typeface typeface) {
        _descPaint.setTypeface(typeface);
    }

    public void setNoDataText(String text) {
        _noDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        _noDataTextDescription = text;
    }

    public Paint getPaint(int which) {
        switch (which) {
            case PAINT_GRID_BACKGROUND:
                return _gridBackgroundPaint;
            case PAINT_INFO:
                return _infoPaint;
            case PAINT_DESCRIPTION:
                return _descPaint;
            default:
                return null;
        }
    }

    public void setData(BarData data) {
        _data = data;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return _touchEnabled && super.onTouchEvent(event);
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
        List<String> xVals = _data.getXVals();
        int xCount = xVals.size();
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

        // content area: room for the y labels, the x labels above, the legend and description below
        float pad = dp(10);
        _content.set(pad, pad, getWidth() - pad, getHeight() - pad);
        if (_axisLeft.isDrawLabelsEnabled()) _content.left += textWidth(_axisLeft, yMax);
        if (_axisRight.isDrawLabelsEnabled()) _content.right -= textWidth(_axisRight, yMax);
        if (_xAxis.isDrawLabelsEnabled()) _content.top += _xAxis.getTextSize() * 1.5f;
        _content.bottom -= Math.max(_legend.getTextSize(), _descPaint.getTextSize()) * 1.5f;
        if (_content.width() <= 0 || _content.height() <= 0) return;

        canvas.drawRect(_content, _gridBackgroundPaint);
        onDrawYAxis(canvas, _axisLeft, _content.left, yMin, yMax);
        onDrawYAxis(canvas, _axisRight, _content.right, yMin, yMax);

        // bars, grouped by x index, one slot per data set
        float groupWidth = _content.width() / xCount;
        float barWidth = groupWidth / (sets.size() + GROUP_SPACE);
        float zeroY = toPixelY(0f, yMin, yMax);
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            for (BarEntry entry : set.getYVals()) {
                float left = _content.left + entry.getXIndex() * groupWidth + (GROUP_SPACE / 2 + s) * barWidth;
                float top = toPixelY(entry.getVal(), yMin, yMax);
                _paint.setStyle(Paint.Style.FILL);
                _paint.setColor(set.getColor());
                canvas.drawRect(left + barWidth * BAR_SPACE / 2, Math.min(top, zeroY),
                        left + barWidth * (1 - BAR_SPACE / 2), Math.max(top, zeroY), _paint);
                _paint.setColor(set.getValueTextColor());
                _paint.setTypeface(set.getValueTypeface());
                _paint.setTextSize(dp(9));
                _paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.format(Locale.US, "%.1f", entry.getVal()), left + barWidth / 2, top - dp(3), _paint);
            }
        }

        // x labels above the bars, centred on their group
        if (_xAxis.isDrawLabelsEnabled()) {
            _paint.setColor(_xAxis.getTextColor());
            _paint.setTypeface(null);
            _paint.setTextSize(_xAxis.getTextSize());
            _paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < xVals.size(); i++) {
                canvas.drawText(xVals.get(i), _content.left + (i + 0.5f) * groupWidth, _content.top - dp(4), _paint);
            }
        }
        if (_xAxis.isDrawAxisLineEnabled()) {
            _paint.setColor(_xAxis.getAxisLineColor());
            _paint.setStrokeWidth(1f);
            canvas.drawLine(_content.left, _content.top, _content.right, _content.top, _paint);
        }

        // legend (bottom left) and description (bottom right)
        float baseline = getHeight() - pad;
        float x = pad;
        float form = _legend.getTextSize();
        _paint.setTextSize(_legend.getTextSize());
        _paint.setTextAlign(Paint.Align.LEFT);
        _paint.setTypeface(null);
        for (IBarDataSet set : sets) {
            _paint.setColor(set.getColor());
            canvas.drawRect(x, baseline - form, x + form, baseline, _paint);
            x += form * 1.5f;
            _paint.setColor(_legend.getTextColor());
            canvas.drawText(set.getLabel(), x, baseline, _paint);
            x += _paint.measureText(set.getLabel()) + form * 1.5f;
        }
        if (_description != null && !_description.isEmpty())
            canvas.drawText(_description, getWidth() - pad, baseline, _descPaint);
    }

    private void onDrawYAxis(Canvas canvas, YAxis axis, float x, float yMin, float yMax) {
        _paint.setStrokeWidth(1f);
        _paint.setTypeface(null);
        _paint.setTextSize(axis.getTextSize());
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        _paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float value = yMin + (yMax - yMin) * i / (Y_LABEL_COUNT - 1);
            float y = toPixelY(value, yMin, yMax);
            if (axis.isDrawGridLinesEnabled()) {
                _paint.setColor(axis.getGridColor());
                canvas.drawLine(_content.left, y, _content.right, y, _paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                _paint.setColor(axis.getTextColor());
                canvas.drawText(String.format(Locale.US, "%.0f", value), left ? x - dp(4) : x + dp(4),
                        y + axis.getTextSize() / 3, _paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            _paint.setColor(axis.getAxisLineColor());
            canvas.drawLine(x, _content.top, x, _content.bottom, _paint);
        }
    }

    private float toPixelY(float value, float yMin, float yMax) {
        return _content.bottom - (value - yMin) / (yMax - yMin) * _content.height();
    }

    private float textWidth(YAxis axis, float yMax) {
        _paint.setTextSize(axis.getTextSize());
        return _paint.measureText(String.format(Locale.US, "%.0f", yMax)) + dp(8);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

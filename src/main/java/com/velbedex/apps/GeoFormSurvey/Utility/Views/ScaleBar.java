/*
 * Draws a scale bar along the bottom of the view for the current map camera, with an end tick at
 * each side and a label above it. On each draw it measures the ground distance covered by the
 * view's usable width at the camera target, rounds it down to a 1, 2 or 5 step and shortens the
 * bar in proportion. The setters store a value and invalidate so the next draw uses it.
 */
package com.velbedex.apps.GeoFormSurvey.Utility.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.view.View;

import com.androidmapsextensions.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/*
- metric scale bar of the map: the ground length of a screen span at the camera target, shown as a round
  number of metres or kilometres with a bar of the matching width
 */
public class ScaleBar extends View {

    /**
     * Mantissas tried in order; the largest one that still fits below the distance wins.
     */
    private static final double[] ROUND_STEPS = {1, 2, 5};

    GoogleMap mMap;
    Typeface mTypeface = Typeface.DEFAULT;
    int mTextSize = 24;
    int mLineWidth = 3;
    int mColor = Color.BLACK;

    Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScaleBar(Context context, GoogleMap map) {
        super(context);
        mMap = map;
    }

    public void setmTypeface(Typeface typeface) {
        mTypeface = typeface != null ? typeface : Typeface.DEFAULT;
        invalidate();
    }

    public void setmTextSize(int textSize) {
        mTextSize = textSize;
        invalidate();
    }

    public void setmLineWidth(int lineWidth) {
        mLineWidth = lineWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the view has a width or while the map, camera or projection is
        // missing.
        if (mMap == null || getWidth() <= 0) return;
        CameraPosition camera = mMap.getCameraPosition();
        Projection projection = mMap.getProjection();
        if (camera == null || projection == null) return;

        // Usable length leaves out the padding and one line width at each end for the square caps.
        int maxLength = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mLineWidth;
        if (maxLength <= 0) return;
        Point center = projection.toScreenLocation(camera.target);
        // The start point is the camera target's screen point converted back, so both ends come
        // from the same projection.
        LatLng from = projection.fromScreenLocation(new Point(center.x, center.y));
        LatLng to = projection.fromScreenLocation(new Point(center.x + maxLength, center.y));
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        double meters = results[0];
        // A zero distance would leave nothing to scale, so drawing stops.
        if (meters <= 0) return;

        double round = onRoundDown(meters);
        // The bar is scaled by round over meters, e.g. 600px covering 3700 m rounds to 2000 m and
        // gives a bar of about 324px labelled 2 km.
        float barLength = (float) (maxLength * round / meters);
        String label = round >= 1000 ? formatNumber(round / 1000) + " km" : formatNumber(round) + " m";

        mLinePaint.setColor(mColor);
        mLinePaint.setStrokeWidth(mLineWidth);
        mLinePaint.setStrokeCap(Paint.Cap.SQUARE);
        mTextPaint.setColor(mColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTypeface(mTypeface);

        float left = getPaddingLeft() + mLineWidth;
        float bottom = getHeight() - getPaddingBottom() - mLineWidth;
        // Tick height is half the text size, but never more than half the space above the bar.
        float tick = Math.min(mTextSize, bottom) / 2f;
        canvas.drawLine(left, bottom, left + barLength, bottom, mLinePaint);
        canvas.drawLine(left, bottom, left, bottom - tick, mLinePaint);
        canvas.drawLine(left + barLength, bottom, left + barLength, bottom - tick, mLinePaint);
        // The label sits just above the bar, two line widths in from its left end.
        canvas.drawText(label, left + mLineWidth * 2, bottom - mLineWidth * 2, mTextPaint);
    }

    /*
    - largest 1, 2 or 5 x 10^n not above the value
     */
    private double onRoundDown(double value) {
        // Power of ten at or below the value, e.g. 3700 gives 1000; the loop accepts 1000 and 2000
        // but not 5000, so the result is 2000.
        double power = Math.pow(10, Math.floor(Math.log10(value)));
        double result = power;
        for (double step : ROUND_STEPS) {
            if (step * power <= value) result = step * power;
        }
        return result;
    }

    /**
     * Whole numbers print without a fraction, e.g. 2.0 becomes 2; others keep Java's double text,
     * e.g. 0.5.
     */
    private String formatNumber(double value) {
        return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}

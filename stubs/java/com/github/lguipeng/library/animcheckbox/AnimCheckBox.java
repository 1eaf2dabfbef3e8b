/*
 * Stand-in for AnimCheckBox 1.0.0 (com.github.lguipeng:AnimCheckBox, not served): a round check box view for
 * layouts. A click toggles it; setChecked changes the state with a short fill-and-tick animation and, when the
 * state changes, calls OnCheckedChangeListener.onChange(checked).
 */
package com.github.lguipeng.library.animcheckbox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class AnimCheckBox extends View {
    private static final int DURATION = 200;
    private static final int DEFAULT_SIZE_DP = 30;

    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path _tick = new Path();
    private final float _strokeWidth;
    private int _circleColor = 0xFF03A9F4;
    private int _strokeColor = 0xFF9E9E9E;
    private boolean _checked;
    private float _progress;
    private ValueAnimator _animator;
    private OnCheckedChangeListener _listener;

    public interface OnCheckedChangeListener {
        void onChange(boolean checked);
    }

    /**
     * The attrs go only to View. This stub reads none of the library's own layout attributes for
     * stroke width, stroke colour or circle colour, and takes the circle colour from the theme's
     * accent instead.
     */
    public AnimCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        _strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true))
            _circleColor = value.data;
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        _listener = listener;
    }

    public void setChecked(boolean checked) {
        if (checked == _checked) return;
        _checked = checked;
        if (_animator != null) _animator.cancel();
        _animator = ValueAnimator.ofFloat(_progress, checked ? 1f : 0f);
        _animator.setDuration(DURATION);
        _animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                _progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        _animator.start();
        if (_listener != null) _listener.onChange(checked);
    }

    @Override
    public boolean performClick() {
        setChecked(!_checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP, getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        float r = Math.min(w, h) / 2 - _strokeWidth;
        if (r <= 0) return;

        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(_strokeWidth);
        _paint.setColor(_progress > 0 ? _circleColor : _strokeColor);
        canvas.drawCircle(cx, cy, r, _paint);
        if (_progress <= 0) return;

        _paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, r * _progress, _paint);
        _tick.reset();
        _tick.moveTo(cx - r * 0.45f, cy);
        _tick.lineTo(cx - r * 0.12f, cy + r * 0.32f);
        _tick.lineTo(cx + r * 0.48f, cy - r * 0.3f);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setColor(Color.WHITE);
        _paint.setAlpha((int) (255 * _progress));
        canvas.drawPath(_tick, _paint);
    }
}

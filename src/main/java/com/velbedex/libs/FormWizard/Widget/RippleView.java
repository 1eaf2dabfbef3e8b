/*
 * Draws a touch ripple on top of the button. A touch-down stores the point and start time, then
 * each draw grows a translucent circle from there until RIPPLE_DURATION ms pass, scheduling its
 * own next frame. While pressed, a fainter rectangle covers the whole button.
 */
package com.velbedex.libs.FormWizard.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

// Button that draws a growing circle (ripple) from the touch point, and a light hover while pressed.
public class RippleView extends Button {

    static final int RIPPLE_DURATION = 300;

    Paint _ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint _hoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    boolean _hover = true;
    float _downX, _downY;
    /**
     * -1 means no ripple is running; onDraw sets it back to -1 once progress reaches 1.
     */
    long _startTime = -1;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRippleColor(Color.WHITE, 0.2f);
    }

    public void setRippleColor(int color, float alpha) {
        // The alpha is scaled by 0.4 and the hover gets half of it: the default white at 0.2 gives
        // 255*0.2*0.4 = 20.4, so 20 for the ripple and 10 for the hover.
        int a = Math.round(255 * alpha * 0.4f);
        _ripplePaint.setColor(Color.argb(a, Color.red(color), Color.green(color), Color.blue(color)));
        _hoverPaint.setColor(Color.argb(a / 2, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public void setHover(boolean hover) {
        _hover = hover;
    }

    public void setTextUppercase(CharSequence text) {
        setText(text.toString().toUpperCase());
    }

    public void setTextUppercase(String text) {
        setText(text.toUpperCase());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && event.getAction() == MotionEvent.ACTION_DOWN) {
            _downX = event.getX();
            _downY = event.getY();
            _startTime = System.currentTimeMillis();
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_hover && isPressed())
            canvas.drawRect(0, 0, getWidth(), getHeight(), _hoverPaint);
        if (_startTime < 0)
            return;
        float progress = (System.currentTimeMillis() - _startTime) / (float) RIPPLE_DURATION;
        if (progress >= 1f) {
            _startTime = -1;
            return;
        }
        // The radius grows to the view's diagonal, so the circle covers the button from any touch
        // point; a 200x100 button at 150 ms gives 0.5*223.6, about 112.
        float radius = progress * (float) Math.hypot(getWidth(), getHeight());
        canvas.drawCircle(_downX, _downY, radius, _ripplePaint);
        // Without this the ripple would advance only on unrelated redraws.
        postInvalidateOnAnimation();
    }
}

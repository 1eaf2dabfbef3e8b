/*
 * Wraps a single RippleView in a LinearLayout and styles it in the constructor. The setters
 * forward text, colour, ripple and click listener to that inner view.
 */
package com.velbedex.libs.FormWizard.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.velbedex.libs.FormWizard.R;

public class ButtonView extends LinearLayout {

    RippleView btn;

    public ButtonView(Context context,  AttributeSet attrs) {
        super(context, attrs);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, unlike the padding below, which is converted through
        // getDpi.
        layoutParams.setMargins(1, 0, 1, 0);
        layoutParams.weight = 1;

        btn = new RippleView(context, null);
        btn.setTextUppercase(getResources().getText(R.string.app_name));
        btn.setTextColor(ContextCompat.getColor(context, R.color.blue_500));
        btn.setBackgroundResource(R.drawable.bg_button_ripple);
        btn.setRippleColor(ContextCompat.getColor(context, R.color.blue_500), 0.8f);
        btn.setPadding(getDpi(15), getDpi(15), getDpi(15), getDpi(15));
        btn.setHover(false);
        btn.setLayoutParams(layoutParams);
        btn.setTextSize(13f);
        addView(btn);
    }

    public RippleView getBtn() {
        return btn;
    }

    /**
     * Replaces only the field. The view added in the constructor stays in the layout, while later
     * setters act on the new view.
     */
    public void setBtn(RippleView btn) {
        this.btn = btn;
    }

    public void setButtonText(String text) {
        btn.setTextUppercase(text);
    }

    public void setButtonTextColor(int color) {
        btn.setTextColor(color);
    }

    public void setButtonRippleColor(int color, float alpha) {
        btn.setRippleColor(color, alpha);
    }

    public void setBtnOnClick(View.OnClickListener onClickListener) {
        btn.setOnClickListener(onClickListener);
    }

    public int getDpi(int dp) {
        // Truncates instead of rounding: 15 dp at density 2.75 gives 41.25, which is returned as
        // 41.
        float px = dp * getResources().getDisplayMetrics().density;
        return (int) px;
    }
}

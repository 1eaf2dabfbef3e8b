/*
 * A TextView that, from each constructor, applies the app-wide font from Global's font manager.
 */
package com.velbedex.libs.FormWizard.Widget.Message;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbedex.libs.FormWizard.Utility.Global;

public class MsgTextView extends TextView{

    public MsgTextView(Context context) {
        super(context);
        init();
    }

    public MsgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MsgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Typeface typeface = Global.getFontManagerApp().getTypeface(getContext(), Global.FONT_APP);
        // When no typeface is returned, the theme's default typeface stays in place.
        if (typeface != null) {
            this.setTypeface(typeface);
        }
    }
}

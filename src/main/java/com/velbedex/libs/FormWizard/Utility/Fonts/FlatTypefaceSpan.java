/*
 * A TypefaceSpan that sets a given Typeface object on the paint instead of resolving one from the
 * family name, which is only passed to the superclass. A null typeface leaves the paint as it is.
 */
package com.velbedex.libs.FormWizard.Utility.Fonts;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class FlatTypefaceSpan extends TypefaceSpan {

    private final Typeface _typeface;

    public FlatTypefaceSpan(String family, Typeface typeface) {
        super(family);
        _typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Measuring and drawing both go through onApply, so the widths used for layout match the
        // glyphs that are drawn.
        onApply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        onApply(paint);
    }

    private void onApply(Paint paint) {
        if (_typeface != null)
            paint.setTypeface(_typeface);
    }
}

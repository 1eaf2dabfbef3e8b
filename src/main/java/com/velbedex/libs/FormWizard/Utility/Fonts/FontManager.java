package com.velbedex.libs.FormWizard.Utility.Fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

public class FontManager {

    HashMap<String, Typeface> _cache = new HashMap<>();

    public FontManager() {
    }

    // Typeface from a font file in assets (e.g. "fonts/Roboto-Thin.ttf"); null when the file cannot be read.
    public Typeface getTypeface(Context context, String font) {
        if (!_cache.containsKey(font)) {
            try {
                _cache.put(font, Typeface.createFromAsset(context.getAssets(), font));
            } catch (RuntimeException ex) {
                return null;
            }
        }
        return _cache.get(font);
    }

    // Apply the typeface to every TextView (buttons, edit texts, ...) under the root view.
    public void markAsIconContainer(View view, Typeface typeface) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                markAsIconContainer(group.getChildAt(i), typeface);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }
}

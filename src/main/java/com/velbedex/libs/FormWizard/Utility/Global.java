/*
 * Lazily creates one shared FontManager and one app Typeface loaded from FONT_APP, and strips
 * Vietnamese diacritics from text.
 */
package com.velbedex.libs.FormWizard.Utility;

import android.content.Context;
import android.graphics.Typeface;

import com.velbedex.libs.FormWizard.Utility.Fonts.FontManager;

import java.text.Normalizer;

public class Global {

    public static String FONT_APP = "fonts/RobotoCondensed-Regular.ttf";

    static FontManager _fontManagerApp;
    static Typeface _typefaceApp;

    public Global() {
    }

    public static FontManager getFontManagerApp() {
        if (_fontManagerApp == null)
            _fontManagerApp = new FontManager();
        return _fontManagerApp;
    }

    public static Typeface getTypefaceApp(Context context) {
        if (_typefaceApp == null)
            _typefaceApp = getFontManagerApp().getTypeface(context, FONT_APP);
        return _typefaceApp;
    }

    // Bỏ dấu tiếng Việt: "Keo lá tràm" -> "Keo la tram", "đ" -> "d".
    public String getUnicodeConvert(String value) {
        // NFD splits an accented letter into its base and combining marks, which the regex drops;
        // 'á' becomes 'a' + U+0301 and then 'a'.
        String text = Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        // 'đ' and 'Đ' are separate letters with no decomposition, so NFD leaves them in place and
        // they are mapped by hand.
        return text.replace('đ', 'd').replace('Đ', 'D');
    }
}

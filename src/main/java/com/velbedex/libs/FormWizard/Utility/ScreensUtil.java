/*
 * Reads the default display's size in pixels once, in the constructor. The getters return those
 * values and do not follow later rotation or resizing.
 */
package com.velbedex.libs.FormWizard.Utility;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreensUtil {

    DisplayMetrics _metrics = new DisplayMetrics();

    public ScreensUtil(Activity activity) {
        activity.getWindowManager().getDefaultDisplay().getMetrics(_metrics);
    }

    public int getWidth() {
        return _metrics.widthPixels;
    }

    public int getHeight() {
        return _metrics.heightPixels;
    }
}

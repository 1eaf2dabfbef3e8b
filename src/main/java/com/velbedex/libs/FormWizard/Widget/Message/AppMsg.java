/*
 * Shows a coloured banner at the top of an activity's content frame. makeText inflates the layout,
 * sets the background colour and text, and keeps the style's duration. show removes any banner
 * already on screen via the static _current, attaches this one and schedules its removal. onRemove
 * is the single exit path, used by both the timer and cancelAll.
 */
package com.velbedex.libs.FormWizard.Widget.Message;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velbedex.libs.FormWizard.R;

// Banner message shown on top of the activity's content for a while (one at a time).
public class AppMsg {

    /**
     * Durations in milliseconds.
     */
    public static final int LENGTH_SHORT = 2000, LENGTH_MEDIUM = 3500, LENGTH_LONG = 5000;

    /**
     * Each style pairs a duration with a background colour resource.
     */
    public static final Style STYLE_DANGER_MEDIUM = new Style(LENGTH_MEDIUM, R.color.alert_danger);
    public static final Style STYLE_DANGER_LONG = new Style(LENGTH_LONG, R.color.alert_danger);
    public static final Style STYLE_WARNING_MEDIUM = new Style(LENGTH_MEDIUM, R.color.alert_warning);
    public static final Style STYLE_WARNING_LONG = new Style(LENGTH_LONG, R.color.alert_warning);
    public static final Style STYLE_PRIMARY_SHORT = new Style(LENGTH_SHORT, R.color.alert_primary);
    public static final Style STYLE_PRIMARY_MEDIUM = new Style(LENGTH_MEDIUM, R.color.alert_primary);
    public static final Style STYLE_PRIMARY_LONG = new Style(LENGTH_LONG, R.color.alert_primary);
    public static final Style STYLE_SUCCESS_MEDIUM = new Style(LENGTH_MEDIUM, R.color.alert_success);
    public static final Style STYLE_INFO_MEDIUM = new Style(LENGTH_MEDIUM, R.color.alert_info);

    /**
     * Static, so there is at most one banner at a time across the process. The next show replaces
     * it.
     */
    static AppMsg _current;

    Activity _activity;
    View _view;
    int _duration;
    /**
     * Bound to the main looper, so the delayed removal runs on the UI thread.
     */
    Handler _handler = new Handler(Looper.getMainLooper());

    public static class Style {
        private final int duration;
        private final int background;

        public Style(int duration, int background) {
            this.duration = duration;
            this.background = background;
        }

        public int getDuration() {
            return duration;
        }

        public int getBackground() {
            return background;
        }
    }

    public AppMsg(Activity activity) {
        _activity = activity;
    }

    public static AppMsg makeText(Activity activity, CharSequence text, Style style) {
        AppMsg msg = new AppMsg(activity);
        // Inflated without a parent; the layout params are supplied when the view is added in
        // show.
        msg._view = LayoutInflater.from(activity).inflate(R.layout.app_msg, null);
        msg._view.setBackgroundResource(style.getBackground());
        ((TextView) msg._view.findViewById(R.id.txtAppMsg)).setText(text);
        msg._duration = style.getDuration();
        return msg;
    }

    // Shows the message on top of the activity's content, in place of the one shown before, and hides it after its duration.
    public void show() {
        // Must come before _current is set, because onRemove clears _current only when it points
        // to the removed message.
        cancelAll();
        _current = this;
        // The content frame is a FrameLayout, so Gravity.TOP in the params pins the banner to the
        // top, above the existing content.
        ViewGroup content = (ViewGroup) _activity.findViewById(android.R.id.content);
        content.addView(_view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRemove();
            }
        }, _duration);
    }

    public static void cancelAll() {
        if (_current != null)
            _current.onRemove();
    }

    void onRemove() {
        // Each message owns its own handler, so clearing every callback cancels only this banner's
        // timer.
        _handler.removeCallbacksAndMessages(null);
        // The parent check makes a repeated removal a no-op.
        if (_view.getParent() != null)
            ((ViewGroup) _view.getParent()).removeView(_view);
        // Leaves _current alone if it already refers to a newer banner.
        if (_current == this)
            _current = null;
    }
}

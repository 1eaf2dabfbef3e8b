/*
 * Read-only time field backed by a Calendar that starts at the current time. A tap opens a 24-hour
 * TimePickerDialog seeded from that Calendar, and the chosen hour and minute are written back.
 * Every change to the time or format rewrites the text through onUpdateText.
 */
package com.velbedex.libs.FormWizard.Widget;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

// Time field: shows the time in its format, opens a time picker when tapped; now until set.
public class TimeView extends EditText {

    Activity activity;
    String title;
    DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    Calendar calendar = Calendar.getInstance();
    boolean editor = true;

    public TimeView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
        // No input type and no focus keep the keyboard away, so only the picker and the setters
        // change the text.
        this.setInputType(InputType.TYPE_NULL);
        this.setFocusable(false);
        onUpdateText();
    }

    protected void showTimePicker() {
        TimePickerDialog dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                setHour(hourOfDay);
                setMinute(minute);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        if (title != null)
            dialog.setTitle(title);
        dialog.show();
    }

    @Override
    public boolean performClick() {
        // Any click listener runs first. The picker opens only when editing is allowed and the
        // view is enabled, and the click then counts as handled.
        boolean handled = super.performClick();
        if (editor && isEnabled()) {
            showTimePicker();
            return true;
        }
        return handled;
    }

    void onUpdateText() {
        setText(timeFormat.format(calendar.getTime()));
    }

    public void setHour(int hour) {
        // Calendar is lenient by default, so an hour of 25 rolls over to 01 on the next day.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        onUpdateText();
    }

    public void setMinute(int minute) {
        calendar.set(Calendar.MINUTE, minute);
        onUpdateText();
    }

    public void setTimeFormat(DateFormat timeFormat) {
        this.timeFormat = timeFormat;
        onUpdateText();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEditor(boolean editor) {
        this.editor = editor;
    }
}

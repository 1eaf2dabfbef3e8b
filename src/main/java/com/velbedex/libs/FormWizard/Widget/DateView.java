/*
 * A text field that cannot be typed into and holds a date in a Calendar. It starts at the current
 * moment and shows that moment in dateFormat. When editor is true and the view is enabled, a click
 * opens a DatePickerDialog seeded with the stored date. The picked date goes back through setDate,
 * which re-renders the text. getDateValueFormat gives the yyyy-MM-dd form, and getDateValueReview
 * gives the display form.
 */
package com.velbedex.libs.FormWizard.Widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

// Date field: shows the date in the display format, opens a date picker when tapped; today until set.
public class DateView extends EditText {

    Activity activity;
    String title;
    /**
     * The display format follows the device locale. The value format is fixed to Locale.US, so its
     * digits and layout do not vary by device.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    DateFormat valueFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Starts at the current date and time. setDate changes only year, month and day, so the time
     * of day stays.
     */
    Calendar calendar = Calendar.getInstance();
    boolean editor = true;

    public DateView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
        // With no input type and no focus, the keyboard never opens, so the date changes only
        // through the picker or setDate.
        this.setInputType(InputType.TYPE_NULL);
        this.setFocusable(false);
        onUpdateText();
    }

    protected void showDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                setDate(year, month, day);
            }
        }, getYear(), getMonth(), getDay());
        if (title != null)
            dialog.setTitle(title);
        dialog.show();
    }

    @Override
    public boolean performClick() {
        // super.performClick still runs, so click listeners and accessibility events fire. True is
        // returned whenever the picker is shown.
        boolean handled = super.performClick();
        if (editor && isEnabled()) {
            showDatePicker();
            return true;
        }
        return handled;
    }

    void onUpdateText() {
        setText(dateFormat.format(calendar.getTime()));
    }

    public void setDate(int year, int month, int day) {
        // month is 0-based (0 = January). A lenient Calendar rolls over out-of-range days, e.g.
        // day 31 of month 1 becomes a date in March.
        calendar.set(year, month, day);
        onUpdateText();
    }

    /**
     * Re-renders the text right away in the new format.
     */
    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        onUpdateText();
    }

    public String getDateValueFormat() {
        return valueFormat.format(calendar.getTime());
    }

    public String getDateValueReview() {
        return dateFormat.format(calendar.getTime());
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEditor(boolean editor) {
        this.editor = editor;
    }
}

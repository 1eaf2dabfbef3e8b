/*
 * A text field whose value is chosen from a NumberPicker dialog instead of typed. The field is
 * made non-focusable, and every touch-down opens a picker bounded by min and max under the given
 * title; the picked number is written back as the field's text. min, max and title should be set
 * before the first touch.
 */
package com.velbedex.libs.FormWizard.Widget;

import android.app.Activity;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class NumberView  extends EditText {

    Activity activity;

    String title;
    int min;
    int max;

    public NumberView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;

        this.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        this.setFocusable(false);
    }

    /**
     * When the current text is an optional minus sign followed by digits, the picker starts at
     * that number ("12" gives 12); "1.5" or text that is not a number starts at min. A digit
     * string too large for an int makes parseInt throw.
     */
    protected void showNumberPicker() {

        NumberPicker np=new NumberPicker();
        np.setMinValue(getMin());
        np.setMaxValue(getMax());
        np.setTitle(getTitle());
        np.setTwoDigitsValues(true);
        np.setValue(getText().toString().matches("-?\\d+") ? Integer.parseInt(getText().toString()) : getMin()); // empty: start at the minimum
        np.setOnNumberSetListener(new NumberPicker.OnNumberSetListener() {
            @Override
            public void onNumberSet(Integer selectNumber, View v) {
                setText(selectNumber.toString());
            }
        });

        // The dialog is shown through the activity's framework FragmentManager under the tag
        // "NumberView".
        np.show(activity.getFragmentManager(), "NumberView");
    }

    /**
     * Each ACTION_DOWN opens a new picker. The event is still passed on to EditText's own
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()){

            case MotionEvent.ACTION_DOWN:
                showNumberPicker();
                break;
        }

        return super.onTouchEvent(event);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

/*
 * A DialogFragment that shows a number wheel inside an AlertDialog. The setters only store values
 * on the fragment, and onCreateDialog reads them once to build the wheel, so they must be called
 * before the dialog is created. OK reports the chosen number, together with the wheel view, to the
 * listener, while Cancel just closes the dialog.
 */
package com.velbedex.libs.FormWizard.Widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velbedex.libs.FormWizard.R;

import java.util.Locale;

// Dialog with a number wheel between min and max; OK hands the number to the listener.
public class NumberPicker extends DialogFragment {

    /**
     * Defaults to a range of 0 to 100, starting at 0.
     */
    int minValue = 0, maxValue = 100, value = 0;
    String title;
    boolean twoDigits = false;
    OnNumberSetListener onNumberSetListener;
    android.widget.NumberPicker picker;

    public interface OnNumberSetListener {
        void onNumberSet(Integer selectNumber, android.view.View v);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTwoDigitsValues(boolean twoDigits) {
        this.twoDigits = twoDigits;
    }

    public void setOnNumberSetListener(OnNumberSetListener listener) {
        this.onNumberSetListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        picker = new android.widget.NumberPicker(getActivity());
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        // Clamps the start value into range, e.g. 150 with max 100 shows 100.
        picker.setValue(Math.max(minValue, Math.min(maxValue, value)));
        // The wheel stops at min and max instead of wrapping around.
        picker.setWrapSelectorWheel(false);
        if (twoDigits) {
            // Affects only the display, e.g. 5 is shown as "05"; the listener still receives the
            // int 5.
            picker.setFormatter(new android.widget.NumberPicker.Formatter() {
                @Override
                public String format(int number) {
                    return String.format(Locale.US, "%02d", number);
                }
            });
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(picker)
                .setNegativeButton(getResources().getString(R.string.app_cancel), null)
                .setPositiveButton(getResources().getString(R.string.app_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus commits a number typed into the wheel's text field before
                        // getValue reads it.
                        picker.clearFocus();
                        // Without a listener, OK only closes the dialog.
                        if (onNumberSetListener != null)
                            onNumberSetListener.onNumberSet(picker.getValue(), picker);
                    }
                }).create();
    }
}

/*
 * Drives the dialogs that fill single form fields and checks both what each field shows and what
 * the finished record stores. The first test covers the strip-area dialog fed by a tracklog, two
 * date dialogs, the pole diameter from a circumference, a number picker and the disabled survey
 * time. The second starts a record whose number field is empty, and the third multiplies a clump's
 * width by its length. pickDate opens a date dialog by field name, and find searches a dialog's
 * view tree for a widget.
 */
package com.velbedex.libs.FormWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.android.gms.maps.model.LatLng;
import com.velbedex.libs.FormWizard.Utility.PolyUtils;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FieldDialogsTest extends WizardTestBase {

    @Test
    public void dialogsNumberPickerAndTimeViewFillTheirFields() throws Exception {
        // strip area of a walked polyline: track length x strip width
        String track = new PolyUtils().encode(Arrays.asList(new LatLng(LAT, LNG), new LatLng(LAT + 0.0018, LNG)));
        startNew("form_change.json", "POLYLINE_CHANGE", newConfig().put(Activity_Wizard.KEY_CONFIG_INPUT_TRACKLOG_DATA, track));
        passStepOne();
        tap(field("bamboo_area"));
        View strip = shown("set_line_area").getView();
        double length = Double.parseDouble(text(strip.findViewById(R.id.txtLineLength)));
        assertEquals(200.2, length, 0.1);
        ((EditText) strip.findViewById(R.id.txtLineWidth)).setText("5");
        tap(strip.findViewById(R.id.btnOK));
        // With width 5 the area is about 200.2 × 5 ≈ 1001, checked against length × 5 within 0.05.
        assertEquals(length * 5, Double.parseDouble(text(field("bamboo_area"))), 0.05);

        startNew("form_site.json", "POINT_SITE", newConfig());
        passStepOne();
        type("owner_name", "Hà Văn Thành");
        next();
        // DatePicker months count from 0, so month 10 is November: 2023, 10, 20 shows as
        // 20-11-2023 and 2024, 8, 7 shows as 07-09-2024.
        pickDate("date_harvest", 2023, 10, 20);
        pickDate("date_disturbance", 2024, 8, 7);
        assertEquals("20-11-2023", text(field("date_harvest"))); // each date dialog fills its own field
        assertEquals("07-09-2024", text(field("date_disturbance")));

        tap(field("pole_diameter"));
        View pole = shown("pole_diameter").getView();
        ((EditText) pole.findViewById(R.id.txtPolePerimeter)).setText("25"); // circumference (cm)
        tap(pole.findViewById(R.id.btnOK));
        // A circumference of 25 gives 25 / π ≈ 7.96, which the field shows as 8.0.
        assertEquals("8.0", text(field("pole_diameter")));

        // The number view opens its picker on a touch-down event rather than on a click.
        field("poles_year_1").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AlertDialog numbers = (AlertDialog) ((DialogFragment) shown("NumberView")).getDialog();
        find(numbers.getWindow().getDecorView(), NumberPicker.class).setValue(14);
        tap(numbers.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("14", text(field("poles_year_1")));

        type("species", "Luồng");
        next();
        String now = text(field("survey_time")); // disabled time view showing the time of the survey
        assertFalse(field("survey_time").isEnabled());
        JSONObject out = reviewAndFinish();
        // Values are read back by step and field position: STEP_3 position 10 is the pole
        // diameter, 14 and 24 are the two dates, and 6 is the pole count.
        assertEquals("8.0", value(out, "STEP_3", 10));
        assertEquals("20-11-2023", value(out, "STEP_3", 14));
        assertEquals("07-09-2024", value(out, "STEP_3", 24));
        assertEquals("14", value(out, "STEP_3", 6));
        assertEquals(now, value(out, "STEP_4", 0));
    }

    @Test
    public void emptyNumberFieldOpensItsPickerAndSavesZero() throws Exception {
        JSONObject site = form("form_site.json").put("FORM_TYPE", "POINT_SITE");
        put(site, "STEP_3", 7, ""); // poles_year_2 with no value yet
        start(site.toString(), newConfig());
        passStepOne();
        type("owner_name", "Hà Văn Thành");
        next();
        field("poles_year_2").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AlertDialog numbers = (AlertDialog) ((DialogFragment) shown("NumberView")).getDialog();
        // An empty number field starts its picker at 0.
        assertEquals(0, find(numbers.getWindow().getDecorView(), NumberPicker.class).getValue());
        tap(numbers.getButton(AlertDialog.BUTTON_NEGATIVE)); // left empty
        type("species", "Luồng");
        next();
        // Cancelling leaves the field empty, yet the finished record stores 0 for it.
        assertEquals("0", value(reviewAndFinish(), "STEP_3", 7));
    }

    @Test
    public void clumpAreaDialogFillsClumpArea() throws Exception {
        startNew("form_site.json", "POINT_SITE", newConfig());
        passStepOne();
        type("owner_name", "Hà Văn Thành");
        next();
        tap(field("clump_area"));
        View clump = shown("clump_area").getView();
        ((EditText) clump.findViewById(R.id.txtClumpWidth)).setText("3.5");
        ((EditText) clump.findViewById(R.id.txtClumpLength)).setText("4");
        tap(clump.findViewById(R.id.btnOK));
        // 3.5 × 4 = 14.0.
        assertEquals("14.0", text(field("clump_area")));
    }

    void pickDate(String name, int year, int month, int day) {
        tap(field(name));
        // Each date dialog is tagged set_ plus its field name, so the name selects the dialog
        // belonging to that field.
        View dialog = shown("set_" + name).getView();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month, day);
        tap(dialog.findViewById(R.id.btnOK));
    }

    /**
     * Depth-first search that returns the view itself or the first matching descendant in child
     * order, and null when nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}

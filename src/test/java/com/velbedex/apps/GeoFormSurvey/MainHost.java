package com.velbedex.apps.GeoFormSurvey;

import static com.velbedex.apps.GeoFormSurvey.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.github.clans.fab.FloatingActionButton;
import com.velbedex.libs.FormWizard.Activity_Wizard;
import com.velbedex.libs.FormWizard.WizardTestBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/*
- a surveyor's hands on the main map screen: the GPS fix the device gets, the float-menu buttons, the per-record
  sheet, the dialogs' buttons, and the screens Main starts answered with their results (the form filled in for real)
 */
final class MainHost {

    private MainHost() {
    }

    /**
     * Fix times start here and only grow, so every simulated fix is newer than the one before it.
     */
    private static long _fixTime = 1_000_000L;

    static void onFix(double lat, double lng, float accuracy) {
        // A bearing of -1 leaves the fix without a bearing.
        onFix(lat, lng, accuracy, -1);
    }

    /*
    - a GPS fix a few seconds after the last one (bearing < 0: none), as the platform's location service delivers it
     */
    static void onFix(double lat, double lng, float accuracy, float bearing) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled on every call, so a test never has to turn the provider on first.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The first fix is at 1,005,000 ms, the next at 1,010,000 ms, and so on.
        _fixTime += 5_000;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(accuracy);
        fix.setAltitude(25);
        fix.setSpeed(1);
        // A negative bearing is never set, so hasBearing() stays false on that fix.
        if (bearing >= 0) fix.setBearing(bearing);
        fix.setTime(_fixTime);
        // This is the same instant in nanoseconds: 1,005,000 ms becomes 1,005,000,000,000 ns.
        fix.setElapsedRealtimeNanos(_fixTime * 1_000_000L);
        shadowOf(lm).simulateLocation(fix);
        // Idle so the screen has handled the fix before the caller asserts.
        idle();
    }

    static void onFloatMenu(Activity_Main activity, String label) {
        // Buttons are matched by label text; children that are not buttons are skipped.
        for (int i = 0; i < activity._fabMenus.getChildCount(); i++) {
            if (activity._fabMenus.getChildAt(i) instanceof FloatingActionButton
                    && label.equals(((FloatingActionButton) activity._fabMenus.getChildAt(i)).getLabelText())) {
                activity._fabMenus.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // An unknown label fails the test instead of silently doing nothing.
        throw new AssertionError("no float-menu button " + label);
    }

    /*
    - the item with this id on the record's sheet (opened by tapping the record's marker)
     */
    static void onSheet(Activity_Main activity, int id) {
        ViewGroup frame = activity.findViewById(R.id.rootFrame);
        // The open sheet is the root frame's last child, so this holds only while a sheet is
        // showing.
        MenuSheetView sheet = (MenuSheetView) frame.getChildAt(frame.getChildCount() - 1);
        // The item list sits as the first child of the sheet's first child.
        ListView list = (ListView) ((ViewGroup) sheet.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by id, not position, and the same id goes to the click.
            if (list.getAdapter().getItemId(i) == id) {
                list.performItemClick(null, i, id);
                idle();
                return;
            }
        }
        throw new AssertionError("no sheet item " + id);
    }

    static MaterialDialog onDialog() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // This catches a stale dialog that was already dismissed.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static String onDialogText() {
        return ((TextView) onDialog().findViewById(R.id.msd_description)).getText().toString();
    }

    static void onDialogButton(DialogAction action) {
        onDialog().getActionButton(action).performClick();
        idle();
    }

    static Intent onStarted(Activity_Main activity, Class<?> screen) {
        // Each call consumes one started intent; with none started, the next line throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    static void onResult(Activity_Main activity, Intent request, int resultCode, Intent result) {
        shadowOf(activity).receiveResult(request, resultCode, result);
        idle();
    }

    /*
    - the surveyor fills the form Main opened (its first step's type of survey, then the owner and a change form's
      forest type on the second) and finishes it; Main gets the wizard's own result
     */
    static void onWizard(Activity_Main activity, Intent request, String owner) {
        onFinishWizard(activity, request, onFillWizard(request, owner));
    }

    static Activity_Wizard onFillWizard(Intent request, String owner) {
        Activity_Wizard wizard = AppHost.<Activity_Wizard>start(request).get();
        // The first step's survey type is picked by its displayed label.
        WizardTestBase.select(WizardTestBase.field(wizard, "survey_type"), "Điều tra lần đầu");
        wizard.findViewById(R.id.btnNext).performClick();
        idle();
        ((TextView) WizardTestBase.field(wizard, "owner_name")).setText(owner);
        View forestType = WizardTestBase.field(wizard, "forest_type_after_change"); // change forms: the forest type first offered
        // Only change forms have this field; on other forms the lookup gives null.
        if (forestType != null) {
            forestType.performClick();
            idle();
            // The picker is a fragment tagged with the field's name; OK accepts what it first
            // offers.
            wizard.getFragmentManager().findFragmentByTag("forest_type_after_change").getView().findViewById(R.id.btnOK).performClick();
            idle();
        }
        return wizard;
    }

    // Next (the bamboo species typed on its step) up to the review, Next (Finish), OK
    static void onFinishWizard(Activity_Main activity, Intent request, Activity_Wizard wizard) {
        String review = wizard.getString(R.string.form_review_title);
        TextView title = wizard.findViewById(R.id.txtStepTitle);
        // At most 5 presses of Next; the loop stops as soon as the step title is the review title.
        for (int i = 0; i < 5 && !review.equals(title.getText().toString()); i++) {
            TextView species = WizardTestBase.field(wizard, "species");
            // Species is filled on every step where the field shows up.
            if (species != null) species.setText("Luồng");
            wizard.findViewById(R.id.btnNext).performClick();
            idle();
        }
        // This fails when the review is not reached within 5 steps.
        assertEquals(review, title.getText().toString());
        // Next on the review step finishes the form, and a confirm dialog follows.
        wizard.findViewById(R.id.btnNext).performClick();
        idle();
        onDialogButton(DialogAction.POSITIVE);
        assertTrue(wizard.isFinishing());
        // The wizard's own code and intent go back to Main, as the system would deliver them.
        onResult(activity, request, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
    }
}

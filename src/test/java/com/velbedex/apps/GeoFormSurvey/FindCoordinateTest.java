package com.velbedex.apps.GeoFormSurvey;

import static com.velbedex.apps.GeoFormSurvey.AppHost.idle;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onDialog;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onDialogButton;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onDialogText;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onFloatMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectSurvey;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.libs.FormWizard.WizardTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/*
- the coordinate dialog (the library's FindCoordinate) as the main map opens it for a waypoint typed by hand: each
  coordinate system it offers gives the same place, Hà Nội (plane coordinates from PROJ: EPSG:32648 WGS 84 / UTM 48N,
  EPSG:3405 VN-2000 / UTM 48N); wrong input is refused and the dialog stays
 */
@RunWith(RobolectricTestRunner.class)
public class FindCoordinateTest {

    /**
     * Every way of typing the place must land within 1e-6 degrees of this point.
     */
    static final double HN_LAT = 21.0285, HN_LNG = 105.8542;
    Activity_Main activity;

    @Test
    public void typedCoordinatesInEachSystemGiveTheirLatLng() {
        AppHost.saveAccount(SurveyData.ACCOUNT);
        activity = SurveyData.onOpenMain(AppHost.startFromLauncher(), 0).get();

        enter(onOpen("WGS 1984 LAT/LNG"), R.id.txtFindX, "21.0285", R.id.txtFindY, "105.8542");
        View dms = onOpen("WGS 1984 LAT/LNG");
        dms.findViewById(R.id.radDMS).performClick();
        // 21 + 1/60 + 42.6/3600 = 21.0285, and 105 + 51/60 + 15.12/3600 = 105.8542.
        enter(dms, R.id.txtLatD, "21", R.id.txtLatM, "1", R.id.txtLatS, "42.6", R.id.txtLngD, "105", R.id.txtLngM, "51", R.id.txtLngS, "15.12");
        enter(onOpen("WGS 1984 UTM"), R.id.txtFindX, "48 Q 588761.587", R.id.txtFindY, "2325539.252"); // zone, band, easting; northing
        enter(onOpen("VN-2000 : Zone 48"), R.id.txtFindX, "2325647.338", R.id.txtFindY, "588565.364"); // X northing, Y easting

        View decimal = onOpen("WGS 1984 LAT/LNG");
        // 91.5 is beyond the 90 degree latitude limit; a comma is not accepted as the decimal
        // mark.
        for (String bad : new String[]{"91.5", "21,0285"}) { // out of range, then not a number
            enter(decimal, R.id.txtFindX, bad, R.id.txtFindY, "105.8542");
            assertEquals(activity.getString(R.string.fnd_error_input), onDialogText());
            onDialogButton(DialogAction.POSITIVE);
        }
        // A refused input leaves the dialog open.
        assertTrue(((DialogFragment) activity.getFragmentManager().findFragmentByTag("FC_TAG_WAYPOINT")).getDialog().isShowing());
        // Four markers, one for each accepted entry above; the refused ones saved nothing.
        assertEquals(4, SurveyData.onRecordMarkers(activity).size());

        MainHost.onFix(HN_LAT, HN_LNG, 5); // with a fix the dialog opens at it: in DMS, OK as shown keeps the place
        View here = onOpen("WGS 1984 LAT/LNG");
        here.findViewById(R.id.radDMS).performClick();
        // Nothing is typed: the DMS fields filled from the position must give the same place back.
        enter(here);
    }

    // the float menu's new waypoint, typed by hand: the dialog with this system picked in its list
    View onOpen(String system) {
        onFloatMenu(activity, activity.getResources().getStringArray(R.array.float_menu)[5]);
        onDialog().findViewById(R.id.btnWpHandInput).performClick();
        idle();
        View dialog = activity.getFragmentManager().findFragmentByTag("FC_TAG_WAYPOINT").getView();
        WizardTestBase.select(dialog.findViewById(R.id.spnProjectionFind), system);
        return dialog;
    }

    // types the fields (id, text, id, text...) and presses OK; a place found is named and saved as a waypoint there
    void enter(View dialog, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) ((TextView) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        dialog.findViewById(R.id.btnOK).performClick();
        idle();
        // Without a name field the input was refused and nothing is saved.
        if (onDialog().findViewById(R.id.txtWpName) == null) return;
        ((EditText) onDialog().findViewById(R.id.txtWpName)).setText("Hà Nội");
        onDialogButton(DialogAction.POSITIVE);
        // The highest GID is the waypoint just saved.
        ObjectSurvey saved = Global.databaseUtils.getObjectSurveyByMaxGid(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), DatabaseUtils.tbl_waypoint);
        assertEquals(HN_LAT, saved.getLat(), 1e-6);
        assertEquals(HN_LNG, saved.getLng(), 1e-6);
    }
}

/*
 * Drives the main map screen through its waypoint features and checks both the waypoint table and
 * the map markers after each step. The tests create waypoints in three ways: from typed
 * coordinates, from the map centre and from a GPS fix. They also use a waypoint's tap menu to
 * rename, toggle sync, navigate to and delete it, and move a waypoint by dragging its marker or by
 * typing new coordinates. Each check that reads the database goes through onRow or onLastRow.
 * Marker checks go through onMarker, so the row and what the map shows are compared separately.
 */
package com.velbedex.apps.GeoFormSurvey;

import static com.velbedex.apps.GeoFormSurvey.AppHost.idle;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onDialog;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onDialogButton;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onDialogText;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onFix;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onFloatMenu;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onSheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.LatLng;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectSurvey;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectWaypoint;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainWaypointTest {

    /**
     * Reads the waypoint row by gid. After a delete, the test expects this lookup to return an
     * object carrying a different gid rather than null.
     */
    private static ObjectSurvey onRow(int gid) {
        return Global.databaseUtils.getObjectSurveyByGid(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), DatabaseUtils.tbl_waypoint, gid);
    }

    /**
     * Scans every marker on the map and matches by the gid of the ObjectWaypoint attached as its
     * data. It returns null when no marker matches, which the delete test relies on.
     */
    private static Marker onMarker(Activity_Main activity, int gid) {
        for (Marker marker : activity._googleMap.getMarkers()) {
            if (marker.getData() instanceof ObjectWaypoint && ((ObjectWaypoint) marker.getData()).getGid() == gid) return marker;
        }
        return null;
    }

    /*
    - Main with one unsynced waypoint "Mốc 1" at (21.30, 105.95)
     */
    private static Activity_Main onOpenWithWaypoint() {
        // The row is inserted before Main opens, so Main loads it as an existing record marker.
        AppHost.saveAccount(SurveyData.ACCOUNT);
        Intent main = AppHost.startFromLauncher();
        ObjectWaypoint waypoint = new ObjectWaypoint();
        waypoint.setLat(21.30);
        waypoint.setLng(105.95);
        waypoint.setName("Mốc 1");
        waypoint.setDate("10-12-2026 08:30:00");
        waypoint.setSync(0);
        // Sync 0 is the starting state that the sync test toggles to -1 and back to 0.
        assertTrue(Global.databaseUtils.onInsertObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), waypoint, DatabaseUtils.tbl_waypoint));
        return SurveyData.onOpenMain(main, 1).get();
    }

    /**
     * Takes the first record marker, so it assumes the single waypoint created by
     * onOpenWithWaypoint.
     */
    private static int onGid(Activity_Main activity) {
        return ((ObjectWaypoint) SurveyData.onRecordMarkers(activity).get(0)).getGid();
    }

    /*
    - the coordinate dialog (FindCoordinate) answered in WGS84 decimal degrees
     */
    private static void onTypeCoordinate(Activity_Main activity, String tag, double lat, double lng) {
        // The coordinate dialog is a fragment found by tag, so the same helper serves both the
        // new-waypoint and the relocation dialogs.
        View view = activity.getFragmentManager().findFragmentByTag(tag).getView();
        ((Spinner) view.findViewById(R.id.spnProjectionFind)).setSelection(0);
        ((RadioButton) view.findViewById(R.id.radDEC)).setChecked(true);
        ((EditText) view.findViewById(R.id.txtFindX)).setText(String.valueOf(lat));
        ((EditText) view.findViewById(R.id.txtFindY)).setText(String.valueOf(lng));
        // X carries latitude and Y carries longitude in decimal mode, as set just above.
        view.findViewById(R.id.btnOK).performClick();
        // Lets the work posted by OK run before the next dialog is read.
        idle();
    }

    private static void onName(String name) {
        ((EditText) onDialog().findViewById(R.id.txtWpName)).setText(name);
        // An empty name is accepted here. The GPS case shows it is stored as the wp_no_name
        // string.
        onDialogButton(DialogAction.POSITIVE);
    }

    private static void onConfirm() {
        ((CheckBox) onDialog().findViewById(R.id.chbConfirm)).performClick();
        // The confirm button is pressed only after the checkbox is ticked.
        onDialog().findViewById(R.id.btnConfirm).performClick();
        idle();
    }

    private static ObjectSurvey onLastRow() {
        // Takes the row with the highest gid as the one most recently inserted.
        return Global.databaseUtils.getObjectSurveyByMaxGid(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), DatabaseUtils.tbl_waypoint);
    }

    @Test
    public void newWaypointsByTypedCoordinatesMapCentreAndGps() {
        AppHost.saveAccount(SurveyData.ACCOUNT);
        Activity_Main activity = SurveyData.onOpenMain(AppHost.startFromLauncher(), 0).get();
        // Item 5 of the floating menu opens the new-waypoint dialog. Main starts with no
        // waypoints, so each step below adds exactly one row.
        String label = activity.getResources().getStringArray(R.array.float_menu)[5];

        onFloatMenu(activity, label);
        onDialog().findViewById(R.id.btnWpHandInput).performClick();
        idle();
        onTypeCoordinate(activity, "FC_TAG_WAYPOINT", 21.4, 106.0);
        onName("Mốc gõ tay");
        ObjectSurvey typed = onLastRow();
        assertEquals("Mốc gõ tay", typed.getName());
        assertEquals(21.4, typed.getLat(), 1e-9);
        assertEquals(106.0, typed.getLng(), 1e-9);

        // The camera target is read before the menu opens, and only its latitude is compared with
        // the stored row.
        LatLng centre = activity._googleMap.getCameraPosition().target;
        onFloatMenu(activity, label);
        onDialog().findViewById(R.id.btnWpCenterSrceen).performClick();
        idle();
        onName("Mốc tâm");
        assertEquals(centre.latitude, onLastRow().getLat(), 1e-9);

        // Fix at (21.45, 106.05) with accuracy 12. The waypoint must take the fix's position, not
        // the camera's.
        onFix(21.45, 106.05, 12f);
        onFloatMenu(activity, label);
        onDialog().findViewById(R.id.btnWpFromGPS).performClick();
        idle();
        onName("");
        ObjectSurvey gps = onLastRow();
        assertEquals(activity.getString(R.string.wp_no_name), gps.getName());
        assertEquals(21.45, gps.getLat(), 1e-9);

        // Three waypoints were added and three record markers exist. Every waypoint marker must be
        // draggable for the drag tests to work.
        assertEquals(3, SurveyData.onRecordMarkers(activity).size());
        for (Marker marker : activity._googleMap.getMarkers()) {
            if (marker.getData() instanceof ObjectWaypoint) assertTrue(marker.isDraggable());
        }
        assertEquals(new LatLng(21.45, 106.05), onMarker(activity, gps.getGid()).getPosition());
    }

    @Test
    public void waypointMenuRenamesSyncsNavigatesAndDeletes() {
        Activity_Main activity = onOpenWithWaypoint();
        int gid = onGid(activity);
        LatLng at = new LatLng(21.30, 105.95);

        // Each menu action needs a fresh tap on the waypoint, because the sheet closes after an
        // item is chosen.
        AppHost.onMap(activity).tap(at);
        idle();
        // Sheet items used: 5 rename, 1 sync toggle, 3 navigate, 6 delete.
        onSheet(activity, 5);
        assertEquals("Mốc 1", ((EditText) onDialog().findViewById(R.id.txtWpName)).getText().toString());
        onName("Mốc đầu");
        assertEquals("Mốc đầu", onRow(gid).getName());

        AppHost.onMap(activity).tap(at);
        idle();
        onSheet(activity, 1);
        // the question comes before the change (it said "Sync turned off" before the mend)
        assertEquals(activity.getString(R.string.msg_sync_turn_off), onDialogText());
        onDialogButton(DialogAction.POSITIVE);
        // Sync goes from 0 to -1 on the first answer and back to 0 on the second.
        assertEquals(-1, onRow(gid).getSync());
        AppHost.onMap(activity).tap(at);
        idle();
        onSheet(activity, 1);
        onDialogButton(DialogAction.POSITIVE);
        assertEquals(0, onRow(gid).getSync());

        AppHost.onMap(activity).tap(at);
        idle();
        onSheet(activity, 3);
        // Navigation aims at the tapped waypoint's own coordinates.
        assertEquals(at, activity._navigationTarget);

        AppHost.onMap(activity).tap(at);
        idle();
        onSheet(activity, 6);
        onConfirm();
        // The deleted gid no longer comes back from the table, and its marker is gone from the
        // map.
        assertFalse(onRow(gid).getGid() == gid);
        assertEquals(null, onMarker(activity, gid));
    }

    @Test
    public void draggingAWaypointShowsTheOffsetAndIsConfirmedOrCancelled() {
        Activity_Main activity = onOpenWithWaypoint();
        int gid = onGid(activity);
        LatLng from = new LatLng(21.30, 105.95), to = new LatLng(21.301, 105.95);

        // dragged 111 m north, then Cancel: the marker goes back, the row keeps its place
        assertTrue(AppHost.onMap(activity).drag(from, new LatLng(21.3005, 105.95), to));
        idle();
        String confirm = onDialogText();
        // 0.001° of latitude at about 111.2 km per degree gives 111.2 m. Moving straight north
        // gives azimuth 0°.
        assertTrue(confirm, confirm.contains(activity.getString(R.string.distance) + ": 111.2 (m)"));
        assertTrue(confirm, confirm.contains(activity.getString(R.string.azimuth) + ": 0°"));
        // The dialog also repeats the new X coordinate that Main shows in txtXnew.
        assertTrue(confirm, confirm.contains(((android.widget.TextView) activity.findViewById(R.id.txtXnew)).getText()));
        onDialogButton(DialogAction.POSITIVE);
        assertEquals(from, onMarker(activity, gid).getPosition());
        assertEquals(21.30, onRow(gid).getLat(), 1e-9);

        // dragged again and confirmed: the row takes the new place
        assertTrue(AppHost.onMap(activity).drag(from, to));
        // This second drag has no intermediate point, only start and end.
        idle();
        onConfirm();
        assertEquals(to, onMarker(activity, gid).getPosition());
        assertEquals(21.301, onRow(gid).getLat(), 1e-9);
    }

    @Test
    public void relocatingAWaypointByTypedCoordinatesAsksWithDistanceAndAzimuth() {
        Activity_Main activity = onOpenWithWaypoint();
        int gid = onGid(activity);

        AppHost.onMap(activity).tap(new LatLng(21.30, 105.95));
        idle();
        onSheet(activity, 2);
        onTypeCoordinate(activity, "FC_TAG_WAYPOINT_RELOCATION", 21.30, 105.96);
        String confirm = onDialogText();
        // 0.01° of longitude at latitude 21.3 is about 111.2 km × cos 21.3° ≈ 1.04 km, shown as
        // 1.0 km. The label here is the literal text rather than a string resource.
        assertTrue(confirm, confirm.contains("Khoảng cách: 1.0 (km)"));
        // Heading east from a point north of the equator, the great-circle start bearing is a
        // little under 90°, and the dialog shows 89°.
        assertTrue(confirm, confirm.contains("Phương vị: 89°"));
        onConfirm();
        assertEquals(105.96, onRow(gid).getLng(), 1e-9);
        assertEquals(new LatLng(21.30, 105.96), onMarker(activity, gid).getPosition());
    }
}

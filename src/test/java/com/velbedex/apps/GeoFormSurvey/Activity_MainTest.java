/*
 * Checks the main map screen after a launch with a saved login. onOpenMain stores the account and
 * a saved camera in the app's preferences, runs the launcher start, and writes one waypoint,
 * point, polygon and polyline record. It then opens Activity_Main through SurveyData. The tests
 * read the map's markers, its camera and the sliding menu, and drive the logout and exit
 * confirmations through the dialogs MainHost returns. Menu entries are picked by position, so the
 * tests depend on logout being item 3 and exit item 8 of the sliding menu's adapter.
 */
package com.velbedex.apps.GeoFormSurvey;

import static com.velbedex.apps.GeoFormSurvey.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.CameraPosition;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPoint;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolygon;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolyline;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectSurvey;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectWaypoint;
import com.velbedex.libs.FormWizard.Widget.RippleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class Activity_MainTest {

    /*
    - a surveyor who logged in before starts the app; the survey database holds one record of each kind
     */
    private Activity_Main onOpenMain() {
        // With an account saved, the splash hands over to Activity_Main instead of login.
        AppHost.saveAccount(SurveyData.ACCOUNT);
        // The camera state must be in the preferences before the launch; the first test expects
        // its latitude, longitude, zoom and bearing back from the map.
        RuntimeEnvironment.getApplication().getSharedPreferences("INBAR_BAMBOO_GLOBAL", 0).edit()
                .putString("PRE_KEY_MAP_STATE", "{\"latitude\":21.03,\"longitude\":105.85,\"bearing\":30,\"tilt\":0,\"zoom\":12}")
                .commit();
        Intent main = AppHost.startFromLauncher();
        // The records are written after the launcher start, once the splash has created the survey
        // database and its tables.
        SurveyData.onSave(new ObjectWaypoint(), DatabaseUtils.tbl_waypoint, "Mốc 1", MainScreen.json(21.01, 105.80), 0);
        SurveyData.onSave(new ObjectPoint(), DatabaseUtils.tbl_point, "Ô điều tra", MainScreen.json(21.02, 105.81), 1);
        SurveyData.onSave(new ObjectPolygon(), DatabaseUtils.tbl_polygon, "Vùng thay đổi", MainScreen.json(21.03, 105.82), 0);
        SurveyData.onSave(new ObjectPolyline(), DatabaseUtils.tbl_polyline, "Tuyến thay đổi", MainScreen.json(21.04, 105.83), 0);
        // the "ready" message comes once the camera is in place; OK shows the map's tools and loads the records
        return SurveyData.onOpenMain(main, 4).get();
    }

    private static Set<String> onSurveyMarkers(Activity_Main activity) {
        Set<String> kinds = new HashSet<>();
        // Markers whose data is not an ObjectSurvey are skipped, so only the survey records are
        // collected.
        for (Marker marker : activity._googleMap.getMarkers()) {
            if (marker.getData() instanceof ObjectSurvey) {
                ObjectSurvey record = (ObjectSurvey) marker.getData();
                // The simple class name plus the record name gives one key per record, e.g.
                // "ObjectPoint:Ô điều tra". Using a set makes the comparison ignore marker order.
                kinds.add(record.getClass().getSimpleName() + ":" + record.getName());
            }
        }
        return kinds;
    }

    @Test
    public void mainShowsTheSurveyRecordsAccountAndSavedCamera() {
        Activity_Main activity = onOpenMain();

        Set<String> expected = new HashSet<>();
        expected.add("ObjectWaypoint:Mốc 1");
        expected.add("ObjectPoint:Ô điều tra");
        expected.add("ObjectPolygon:Vùng thay đổi");
        expected.add("ObjectPolyline:Tuyến thay đổi");
        // Set equality means no kind-and-name pair is missing from the survey markers and none is
        // extra.
        assertEquals(expected, onSurveyMarkers(activity));
        for (Marker marker : activity._googleMap.getMarkers()) {
            // Only waypoints are required to be draggable; other kinds are not checked.
            if (marker.getData() instanceof ObjectWaypoint) assertTrue(marker.isDraggable());
        }

        // The camera must match the saved state: target 21.03, 105.85, zoom 12 and bearing 30 from
        // PRE_KEY_MAP_STATE.
        CameraPosition camera = activity._googleMap.getCameraPosition();
        assertEquals(21.03, camera.target.latitude, 1e-6);
        assertEquals(105.85, camera.target.longitude, 1e-6);
        assertEquals(12f, camera.zoom, 1e-3);
        assertEquals(30f, camera.bearing, 1e-3);

        assertEquals("Nguyễn Văn A", ((android.widget.TextView) activity._slidingMenu.findViewById(R.id.txtUserFullName)).getText().toString());
    }

    @Test
    public void logoutFromTheSlidingMenuClearsTheAccountAndOpensLogin() {
        Activity_Main activity = onOpenMain();
        activity.findViewById(R.id.imgMenu).performClick();
        // The menu icon opens the sliding menu; picking an entry closes it again, as checked
        // below.
        assertTrue(activity._slidingMenu.isMenuShowing());
        ListView menu = (ListView) activity._slidingMenu.findViewById(R.id.lvSlidingMenu);
        // Item 3 is taken as the logout entry; its view comes from the adapter, so the click
        // carries a real row.
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
        assertFalse(activity._slidingMenu.isMenuShowing());

        Dialog confirm = MainHost.onDialog();
        RippleView logout = confirm.findViewById(R.id.btnConfirm);
        // The confirm button stays disabled until the confirmation check box is ticked.
        assertFalse(logout.isEnabled());
        ((CheckBox) confirm.findViewById(R.id.chbConfirm)).performClick();
        assertTrue(logout.isEnabled());
        logout.performClick();
        // Runs the logout work posted to the main looper before the checks below.
        idle();

        assertTrue(activity.isFinishing());
        // Logout leaves an empty string under the key rather than removing it; with the key gone,
        // the null default would come back and this check would fail.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("INBAR_BAMBOO_GLOBAL", 0).getString("PRE_KEY_ACCOUNT_INFO", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Login.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void exitAsksFirstThenFinishes() {
        Activity_Main activity = onOpenMain();
        // Back: the confirmation; its Cancel keeps the map open
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        MaterialDialog confirm = MainHost.onDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the dismissal posted by the button before the dialog's state is read.
        idle();
        assertFalse(confirm.isShowing());
        assertFalse(activity.isFinishing());

        // Exit from the sliding menu, confirmed
        ListView menu = (ListView) activity._slidingMenu.findViewById(R.id.lvSlidingMenu);
        // Item 8 is taken as the exit entry, which uses the same check-box confirmation as logout.
        menu.performItemClick(menu.getAdapter().getView(8, null, menu), 8, 8);
        Dialog exit = MainHost.onDialog();
        ((CheckBox) exit.findViewById(R.id.chbConfirm)).performClick();
        exit.findViewById(R.id.btnConfirm).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Exit finishes without starting another screen, whereas logout hands over to login.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Robolectric tests of the records surveyors create and manage from Main: points placed at the GPS
 * fix or from photos, the per-record sheet, the polygon and polyline sheets and the sliding-menu
 * entries. Most tests save an account, start from the launcher, optionally save rows through
 * SurveyData before Main opens, and then drive the map and dialogs through AppHost and MainHost.
 * Results are checked on three sides: the intents started (wizard, capture and others), the rows
 * read back from the survey database through Global.databaseUtils, and the markers and shapes on
 * the map, matched by the record's class and gid. The point-sheet tests share the activity, photo
 * and gid fields set by onPointSheet.
 */
package com.velbedex.apps.GeoFormSurvey;

import static com.velbedex.apps.GeoFormSurvey.AppHost.idle;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onDialog;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onDialogButton;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onDialogText;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onFix;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onFloatMenu;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onResult;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onSheet;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.Polygon;
import com.androidmapsextensions.Polyline;
import com.google.android.gms.maps.model.LatLng;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
import com.velbedex.apps.GeoFormSurvey.Database.FormType;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPoint;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolygon;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolyline;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectSurvey;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectVertex;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.libs.FormWizard.Activity_Wizard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainRecordsTest {

    private static ObjectSurvey onRow(String table, int gid) {
        // Reads the row with this gid straight from the survey database; after a delete the tests
        // compare gids rather than expect null.
        return Global.databaseUtils.getObjectSurveyByGid(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), table, gid);
    }

    /**
     * Returns the first marker whose data is an instance of the given record class with the given
     * gid, or null if none is shown.
     */
    private static Marker onMarker(Activity_Main activity, Class<?> type, int gid) {
        for (Marker marker : activity._googleMap.getMarkers()) {
            // The isInstance check comes first, so markers carrying other data, such as vertices
            // or tag strings, are skipped before the cast.
            if (type.isInstance(marker.getData()) && ((ObjectSurvey) marker.getData()).getGid() == gid) return marker;
        }
        return null;
    }

    /*
    - the surveyor taps the record's marker: its sheet opens
     */
    private static void onTap(Activity_Main activity, Class<?> type, int gid) {
        // Fails with a NullPointerException if no marker matches, because onMarker returns null
        // then.
        AppHost.onMap(activity).tap(onMarker(activity, type, gid).getPosition());
        idle();
    }

    @Test
    public void pointsAtTheGpsFixOpenTheirFormAndAreSaved() throws Exception {
        AppHost.saveAccount(SurveyData.ACCOUNT);
        Activity_Main activity = SurveyData.onOpenMain(AppHost.startFromLauncher(), 0).get();
        // The float menu's entries are picked by their label at a fixed index, so the indices
        // below follow the order of the R.array.float_menu array.
        String[] menu = activity.getResources().getStringArray(R.array.float_menu);

        // a fix of 45 m: the accuracy warning, no form
        onFix(21.05, 105.85, 45f);
        onFloatMenu(activity, menu[0]);
        assertEquals(activity.getString(R.string.create_new_point_warning_gps_accuracy), onDialogText());
        onDialogButton(DialogAction.POSITIVE);
        // No started activity means the wizard was never opened after the warning was dismissed.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a fix of 8 m: site (0), change (3) and OTC (4) each open their form, whose answer is saved and drawn
        onFix(21.06, 105.86, 8f);
        // Each row holds the float menu index, the expected form type and the name the saved row
        // should carry.
        Object[][] kinds = {{0, FormType.POINT_SITE, "Ô điều tra"}, {3, FormType.POINT_CHANGE, "Điểm thay đổi"},
                {4, FormType.POINT_OTC, "Ô tiêu chuẩn"}};
        for (Object[] kind : kinds) {
            onFloatMenu(activity, menu[(Integer) kind[0]]);
            // The wizard intent carries the form type in the form input and the fix position in
            // the config.
            Intent wizard = onStarted(activity, Activity_Wizard.class);
            assertEquals(kind[1], new JSONObject(wizard.getStringExtra("KEY_JSON_FORM_INPUT")).getString("FORM_TYPE"));
            JSONObject config = new JSONObject(wizard.getStringExtra("JSON_FORM_CONFIG"));
            assertEquals(21.06, config.getDouble("KEY_CONFIG_INPUT_LAT"), 1e-9);
            assertEquals(105.86, config.getDouble("KEY_CONFIG_INPUT_LNG"), 1e-9);

            MainHost.onWizard(activity, wizard, "Nguyễn Văn B");
            // The newest point row has the highest gid, so it is the one this loop pass just
            // saved.
            ObjectSurvey row = Global.databaseUtils.getObjectSurveyByMaxGid(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), DatabaseUtils.tbl_point);
            assertEquals(kind[2], row.getName());
            assertEquals(kind[1], new JSONObject(row.getJson()).getString("FORM_TYPE"));
            assertTrue(row.getJson().contains("Nguyễn Văn B"));
            assertEquals(21.06, row.getLat(), 1e-9);
            assertEquals(kind[2], onMarker(activity, ObjectPoint.class, row.getGid()).getTitle());
        }
        // Three passes give three record markers, one per point kind.
        assertEquals(3, SurveyData.onRecordMarkers(activity).size());
    }

    @Test
    public void pointByPhotosGoesThroughCaptureAndTheForm() throws Exception {
        AppHost.saveAccount(SurveyData.ACCOUNT);
        Activity_Main activity = SurveyData.onOpenMain(AppHost.startFromLauncher(), 0).get();
        onFloatMenu(activity, activity.getResources().getStringArray(R.array.float_menu)[6]);
        // The camera centre is read before the dialog choice, because picking the screen centre
        // uses it as the point's position.
        LatLng centre = activity._googleMap.getCameraPosition().target;
        onDialog().findViewById(R.id.btnWpCenterSrceen).performClick();
        idle();

        Intent capture = onStarted(activity, Activity_Capture.class);
        assertEquals(centre.latitude, capture.getDoubleExtra(Activity_Capture.KEY_LAT, 0), 1e-9);
        assertEquals(centre.longitude, capture.getDoubleExtra(Activity_Capture.KEY_LNG, 0), 1e-9);
        File photo = SurveyData.onPhoto("capture_1.jpg");
        String photos = new JSONArray().put(photo.getAbsolutePath()).toString();
        // The capture result returns the position and a JSON array of photo paths, and that array
        // reaches the wizard config unchanged.
        onResult(activity, capture, Activity_Capture.RESULT_CODE, new Intent()
                .putExtra(Activity_Capture.KEY_LAT, centre.latitude).putExtra(Activity_Capture.KEY_LNG, centre.longitude)
                .putExtra(Activity_Capture.KEY_OUTPUT_PHOTO, photos));

        Intent wizard = onStarted(activity, Activity_Wizard.class);
        JSONObject config = new JSONObject(wizard.getStringExtra("JSON_FORM_CONFIG"));
        assertEquals(photos, config.getString("KEY_CONFIG_INPUT_PHOTO_DATA"));
        assertEquals(centre.latitude, config.getDouble("KEY_CONFIG_INPUT_LAT"), 1e-9);
        MainHost.onWizard(activity, wizard, "Nguyễn Văn B");

        // Only this record exists, so the first record marker is the saved point.
        ObjectPoint saved = (ObjectPoint) SurveyData.onRecordMarkers(activity).get(0);
        assertEquals(Arrays.asList(photo.getAbsolutePath()), saved.getPhotos());
        // A point made from photos is saved under the point-change name.
        assertEquals("Điểm thay đổi", onRow(DatabaseUtils.tbl_point, saved.getGid()).getName());
    }

    @Test
    public void captureKeepsItsPhotosWhenRecreatedWhileTheCameraIsOpen() throws Exception {
        AppHost.startFromLauncher();
        ActivityController<Activity_Capture> capture = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), Activity_Capture.class)
                .putExtra(Activity_Capture.KEY_LAT, 21.0).putExtra(Activity_Capture.KEY_LNG, 105.8));
        List<String> taken = new ArrayList<>();
        // Two rounds; only the second recreates the activity while the camera is out, so the check
        // covers both the plain path and the recreated one.
        for (int i = 0; i < 2; i++) {
            // the camera app is open; the second time the system recreates the screen meanwhile
            capture.get().findViewById(R.id.fabCapturing).performClick();
            // The temporary photo path is read right after the click, before any recreation can
            // replace the activity instance.
            taken.add(capture.get()._trackPhotoPathTemp);
            if (i == 1) capture.recreate();
            // A 2048-byte file stands for the taken photo, so the result handler finds something
            // at the path.
            Files.write(new File(taken.get(i)).toPath(), new byte[2048]);
            // capture.get() is called again here, so after recreate the result goes to the new
            // activity instance.
            shadowOf(capture.get()).callOnActivityResult(1325, Activity.RESULT_OK, null);
            idle();
        }
        // Both paths must be kept in the order taken, including the one recorded before
        // recreation.
        assertEquals(taken, capture.get()._photoList);
    }

    /**
     * These fields are set by onPointSheet and read by the point-sheet tests that call it.
     */
    private Activity_Main activity;
    private File photo;
    private int gid;

    /*
    - Main with one stored site plot (its form answered, one photo); the surveyor taps its marker and picks the
      sheet item `item`
     */
    private void onPointSheet(int item) throws Exception {
        AppHost.saveAccount(SurveyData.ACCOUNT);
        Intent main = AppHost.startFromLauncher();
        photo = SurveyData.onPhoto("point_1.jpg");
        // The site plot is saved with its form, position and one photo before Main opens, and its
        // gid is kept for later lookups.
        gid = SurveyData.onSave(new ObjectPoint(), DatabaseUtils.tbl_point, "Ô điều tra",
                SurveyData.onForm("form_site.json", FormType.POINT_SITE, new LatLng(21.1, 105.9), null, photo), 0).getGid();
        // The 1 tells the opener to expect one drawn record.
        activity = SurveyData.onOpenMain(main, 1).get();
        onTap(activity, ObjectPoint.class, gid);
        onSheet(activity, item);
    }

    @Test
    public void pointEditOpensItsFormOnTheRecordAndSavesTheAnswer() throws Exception {
        onPointSheet(0);
        Intent wizard = onStarted(activity, Activity_Wizard.class);
        // Sheet item 0 opens the wizard on the existing record, identified by its gid in the
        // config.
        assertEquals(gid, new JSONObject(wizard.getStringExtra("JSON_FORM_CONFIG")).getInt("KEY_CONFIG_GID"));
        MainHost.onWizard(activity, wizard, "Lê Thị C");
        assertTrue(onRow(DatabaseUtils.tbl_point, gid).getJson().contains("Lê Thị C"));
        // Editing keeps one marker rather than adding a second.
        assertEquals(1, SurveyData.onRecordMarkers(activity).size());
    }

    @Test
    public void pointRename() throws Exception {
        onPointSheet(4);
        ((EditText) onDialog().findViewById(R.id.txtWpName)).setText("Ô số 7");
        onDialogButton(DialogAction.POSITIVE);
        assertEquals("Ô số 7", onRow(DatabaseUtils.tbl_point, gid).getName());
    }

    @Test
    public void pointSyncTurnedOffThenOnAgain() throws Exception {
        onPointSheet(1);
        // Item 1 followed by the positive button turns sync off, stored as -1; the same steps
        // again set it back to 0.
        onDialogButton(DialogAction.POSITIVE);
        assertEquals(-1, onRow(DatabaseUtils.tbl_point, gid).getSync());
        onTap(activity, ObjectPoint.class, gid);
        onSheet(activity, 1);
        onDialogButton(DialogAction.POSITIVE);
        assertEquals(0, onRow(DatabaseUtils.tbl_point, gid).getSync());
    }

    @Test
    public void pointNavigateTo() throws Exception {
        onPointSheet(2);
        // Item 2 sets the navigation target to the point's stored position.
        assertEquals(new LatLng(21.1, 105.9), activity._navigationTarget);
    }

    @Test
    public void pointZoomTo() throws Exception {
        onPointSheet(3);
        assertEquals(21.1, activity._googleMap.getCameraPosition().target.latitude, 1e-6);
        // Item 3 centres the camera on the point at the map's maximum zoom.
        assertEquals(activity._googleMap.getMaxZoomLevel(), activity._googleMap.getCameraPosition().zoom, 1e-3);
    }

    @Test
    public void pointDeleteTakesTheRowTheMarkerAndThePhoto() throws Exception {
        onPointSheet(5);
        onDelete(activity);
        assertFalse(onRow(DatabaseUtils.tbl_point, gid).getGid() == gid);
        assertNull(onMarker(activity, ObjectPoint.class, gid));
        // Deleting the record also deletes its photo file from disk.
        assertFalse(photo.exists());
    }

    /**
     * Counts the polygons and polylines whose data is a record with this gid; gids are not checked
     * against the table, so a polygon and a polyline with equal gids would both count.
     */
    private static int onShapes(Activity_Main activity, int gid) {
        int shapes = 0;
        for (Polygon polygon : activity._googleMap.getPolygons()) {
            if (polygon.getData() instanceof ObjectSurvey && ((ObjectSurvey) polygon.getData()).getGid() == gid) shapes++;
        }
        for (Polyline polyline : activity._googleMap.getPolylines()) {
            if (polyline.getData() instanceof ObjectSurvey && ((ObjectSurvey) polyline.getData()).getGid() == gid) shapes++;
        }
        return shapes;
    }

    /**
     * Counts every vertex marker on the map, whatever record it belongs to.
     */
    private static int onVertices(Activity_Main activity) {
        int vertices = 0;
        for (Marker marker : activity._googleMap.getMarkers()) {
            if (marker.getData() instanceof ObjectVertex) vertices++;
        }
        return vertices;
    }

    private static void onDelete(Activity_Main activity) {
        ((CheckBox) onDialog().findViewById(R.id.chbConfirm)).performClick();
        onDialog().findViewById(R.id.btnConfirm).performClick();
        idle();
    }

    @Test
    public void polygonAndPolylineMenusShowHideTheirShapesAndDeleteThem() throws Exception {
        AppHost.saveAccount(SurveyData.ACCOUNT);
        Intent main = AppHost.startFromLauncher();
        File photo = SurveyData.onPhoto("polygon_1.jpg");
        // The same three-vertex track serves both records, so the polygon shows three vertex
        // markers when its shape is shown.
        java.util.List<LatLng> track = Arrays.asList(new LatLng(21.20, 105.90), new LatLng(21.21, 105.90), new LatLng(21.21, 105.91));
        ObjectPolygon polygon = SurveyData.onSave(new ObjectPolygon(), DatabaseUtils.tbl_polygon, "Vùng thay đổi",
                SurveyData.onForm("form_change.json", FormType.POLYGON_CHANGE, new LatLng(21.205, 105.905), track, photo), 0);
        ObjectPolyline polyline = SurveyData.onSave(new ObjectPolyline(), DatabaseUtils.tbl_polyline, "Tuyến thay đổi",
                SurveyData.onForm("form_change.json", FormType.POLYLINE_CHANGE, new LatLng(21.5, 106.2), track), 0);
        Activity_Main activity = SurveyData.onOpenMain(main, 2).get();

        // polygon: show (the shape and its vertices), hide, show again, then delete (row, marker, shape, vertices, photo)
        for (int i = 0; i < 3; i++) {
            onTap(activity, ObjectPolygon.class, polygon.getGid());
            onSheet(activity, 2);
            assertEquals(i % 2 == 0 ? 1 : 0, onShapes(activity, polygon.getGid()));
            assertEquals(i % 2 == 0 ? 3 : 0, onVertices(activity));
        }
        // a vertex: its info window opens its menu: navigate to it, zoom to it
        AppHost.onMap(activity).tap(track.get(1));
        idle();
        AppHost.onMap(activity).tapInfoWindow();
        idle();
        // In the vertex's own sheet, item 0 navigates to the vertex.
        onSheet(activity, 0);
        assertEquals(track.get(1), activity._navigationTarget);
        // The camera is first moved away to another vertex at zoom 10, so the later zoom-to is
        // seen to move it.
        activity._googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(track.get(0), 10f));
        AppHost.onMap(activity).tap(track.get(1));
        idle();
        AppHost.onMap(activity).tapInfoWindow();
        idle();
        // Item 2 of the vertex sheet zooms to the vertex.
        onSheet(activity, 2);
        assertEquals(track.get(1).latitude, activity._googleMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(activity._googleMap.getMaxZoomLevel(), activity._googleMap.getCameraPosition().zoom, 1e-3);
        onTap(activity, ObjectPolygon.class, polygon.getGid());
        // Item 6 of the record sheet opens the delete dialog.
        onSheet(activity, 6);
        onDelete(activity);
        assertFalse(onRow(DatabaseUtils.tbl_polygon, polygon.getGid()).getGid() == polygon.getGid());
        assertNull(onMarker(activity, ObjectPolygon.class, polygon.getGid()));
        assertEquals(0, onShapes(activity, polygon.getGid()));
        // The delete removes the vertex markers along with the shape.
        assertEquals(0, onVertices(activity));
        assertFalse(photo.exists());

        // polyline: its track shown, then the record deleted with it
        onTap(activity, ObjectPolyline.class, polyline.getGid());
        onSheet(activity, 2);
        // Item 2 shows the polyline's track as one shape.
        assertEquals(1, onShapes(activity, polyline.getGid()));
        onTap(activity, ObjectPolyline.class, polyline.getGid());
        onSheet(activity, 6);
        // its button said "Delete polygon" before the mend
        assertEquals(activity.getString(R.string.delete_polyline), ((android.widget.TextView) onDialog().findViewById(R.id.btnConfirm)).getText().toString());
        onDelete(activity);
        assertFalse(onRow(DatabaseUtils.tbl_polyline, polyline.getGid()).getGid() == polyline.getGid());
        assertNull(onMarker(activity, ObjectPolyline.class, polyline.getGid()));
        assertEquals(0, onShapes(activity, polyline.getGid()));
    }

    @Test
    public void helpExportUpdateAndHandDrawingOpenFromTheirMenuEntries() {
        AppHost.saveAccount(SurveyData.ACCOUNT);
        Activity_Main activity = SurveyData.onOpenMain(AppHost.startFromLauncher(), 0).get();
        // Entries of the sliding menu are clicked by position: 5 opens the help dialog and 6 and 7
        // start their screens directly.
        ListView menu = (ListView) activity._slidingMenu.findViewById(R.id.lvSlidingMenu);
        // The help dialog closes after each choice, so it is opened again before the second guide.
        menu.performItemClick(null, 5, 5);
        idle();
        onDialog().findViewById(R.id.btnSoftGuide).performClick();
        idle();
        onStarted(activity, Activity_Help.class);
        menu.performItemClick(null, 5, 5);
        idle();
        onDialog().findViewById(R.id.btnFieldGuide).performClick();
        idle();
        onStarted(activity, Activity_How.class);
        menu.performItemClick(null, 6, 6);
        onStarted(activity, Activity_Export.class);
        menu.performItemClick(null, 7, 7);
        onStarted(activity, Activity_Update.class);
        // the float menu's hand-drawn polygon: Activity_Drawing on the visible map area
        onFloatMenu(activity, activity.getResources().getStringArray(R.array.float_menu)[7]);
        Intent drawing = onStarted(activity, Activity_Drawing.class);
        // The drawing screen receives the visible map bounds in its bundle.
        assertTrue(drawing.getBundleExtra(Activity_Surveying.KEY_BUNDLE).containsKey(Activity_Surveying.KEY_BUNDLE_BOUNDING_INIT));
    }
}

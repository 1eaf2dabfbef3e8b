/*
 * Exercises the field-survey flows under Robolectric using simulated GPS fixes. The main screen's
 * float menu starts Activity_Surveying, and a walked 40 m square with corner waypoints and photos
 * is returned to the main screen. The main screen then opens the form wizard and saves a polygon
 * or polyline record. Other tests delete and drag waypoints, check the map controls and projection
 * panel, exit without finishing, and draw a polygon by hand in Activity_Drawing. setUp grants
 * location permissions, saves the account and opens Activity_Main for each test. The Tracking
 * service is built by hand from the intent the screen requests, and its static fields are read to
 * check the recorded track.
 */
package com.velbedex.apps.GeoFormSurvey;

import static com.velbedex.apps.GeoFormSurvey.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.Polygon;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.model.LatLng;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolygon;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectWaypoint;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Services.Tracking;
import com.velbedex.libs.FormWizard.Activity_Wizard;
import com.velbedex.libs.FormWizard.WizardTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/*
- jobs of issue 8: recording a polygon / polyline by walking with GPS from the main screen's float menu to the
  saved record, photos on the walk, waypoint delete/drag, exit without finishing, drawing by hand, map controls
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyingTest {

    /**
     * Start point of every simulated walk; the offsets given to fix are metres from here.
     */
    static final double LAT = 21.0300, LNG = 105.8500;
    Application app;
    Activity_Main main;
    /**
     * Elapsed-realtime clock in nanoseconds; each fix advances it by 5 s, so the fixes arrive in
     * time order.
     */
    long clock = 1_000_000_000L;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Location permissions are granted up front so the screens can take location updates
        // during the tests.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppHost.saveAccount(SurveyData.ACCOUNT);
        // Waits for zero record markers on the map before each test goes on.
        main = SurveyData.onOpenMain(AppHost.startFromLauncher(), 0).get();
    }

    /**
     * Returns the latest dialog shown anywhere; callers read it straight after the action that
     * opened it, since any later dialog replaces it.
     */
    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /* a GPS fix as the platform delivers it, `north` metres north of the start */
    void fix(double north, double east, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // One degree of latitude is taken as 111,320 m, so 40 m north adds about 0.000359°.
        location.setLatitude(LAT + north / 111_320d);
        // Longitude degrees shrink by cos(latitude): at about 21.03° this is about 0.9334, so 40 m
        // east adds about 0.000385°.
        location.setLongitude(LNG + east / (111_320d * Math.cos(Math.toRadians(LAT))));
        location.setAccuracy(accuracy);
        location.setAltitude(12);
        // Elapsed-realtime and wall time both come from the same clock, the latter converted to
        // milliseconds.
        clock += 5_000_000_000L;
        location.setElapsedRealtimeNanos(clock);
        location.setTime(clock / 1_000_000L);
        // simulateLocation hands the fix to the listeners registered on the shadow
        // LocationManager, and idle() lets the main looper deliver it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /* the float-menu entry with this label, then OK on "start tracklog": the intent Main sends */
    Intent onFloatMenu(String label) {
        // Walks the float menu's children and clicks each FloatingActionButton whose label
        // matches; other children are skipped.
        for (int i = 0; i < main._fabMenus.getChildCount(); i++) {
            View child = main._fabMenus.getChildAt(i);
            if (child instanceof FloatingActionButton && label.equals(((FloatingActionButton) child).getLabelText())) child.performClick();
        }
        idle();
        // The entry asks for confirmation before starting a tracklog; OK sends the request, which
        // is read back as a for-result intent so the caller can replay its answer.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /* the camera app writes `bytes` bytes to the file the screen asked for and returns OK */
    static void onCamera(Activity activity, int bytes) throws Exception {
        // The screen must have asked for an image capture with an output URI; the file is then
        // written at the screen's own temp path, which must lie under the app's temp folder.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        String path = activity instanceof Activity_Surveying ? ((Activity_Surveying) activity)._trackPhotoPathTemp
                : ((Activity_Drawing) activity)._trackPhotoPathTemp;
        assertTrue(path.startsWith(new File(Global.pathDirTemp).getAbsolutePath()));
        // Only the file's size matters here: 1100 × 1024 bytes is over the 1 MB limit the walk
        // checks, while 2048 bytes is under it.
        Files.write(new File(path).toPath(), new byte[bytes]);
        // A null data intent is returned with RESULT_OK, so the screen has to find the photo by
        // its own saved path.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    static void onConfirm(Activity activity) {
        MaterialDialog confirm = dialog();
        assertTrue(confirm.isShowing());
        View button = confirm.findViewById(R.id.btnConfirm);
        // The confirm button starts disabled; without ticking the checkbox the click below does
        // nothing and the finishing checks fail.
        assertFalse(button.isEnabled());
        ((CheckBox) confirm.findViewById(R.id.chbConfirm)).performClick();
        button.performClick();
        idle();
    }

    /* the gps fixes reach the listener twice (its gps and passive registrations): count the places */
    static int distinct(List<LatLng> points) {
        // Equal LatLng values collapse in the set, so a list like [a, a, b, b] counts 2.
        return new java.util.HashSet<>(points).size();
    }

    static int number(String text) {
        // Keeps the first run of digits after "label: ", so "label: 160.3 (m)" gives 160; text
        // without that pattern is left unchanged and parseInt throws.
        return Integer.parseInt(text.replaceAll("^[^:]*: ([0-9]+).*$", "$1"));
    }

    /* Activity_Surveying from Main's intent: GPS wait, Tracking, a walked 40 m square with a waypoint at each corner,
       two photos (one too large), Done. Returns the result intent and leaves the taken photo in `photos` */
    Intent onWalk(Intent request, String title, List<String> photos) throws Exception {
        // setup() runs create, start and resume, so the GPS wait dialog is already showing.
        org.robolectric.android.controller.ActivityController<Activity_Surveying> controller =
                Robolectric.buildActivity(Activity_Surveying.class, request).setup();
        Activity_Surveying surveying = controller.get();
        assertEquals(title, text(surveying, R.id.txtTitle));
        MaterialDialog wait = dialog();
        assertTrue(wait.isShowing());
        fix(-20, 0, 45);           // too coarse: still waiting
        assertTrue(wait.isShowing());
        fix(-10, 0, 25);           // better than 30 m: the wait ends, Tracking starts in the foreground
        assertFalse(String.valueOf(surveying._googleMap.getMyLocation()), wait.isShowing());
        // The screen only requests the Tracking service; the test builds the service from the
        // captured intent and delivers a start command itself.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(Tracking.class.getName(), start.getComponent().getClassName());
        ServiceController<Tracking> service = Robolectric.buildService(Tracking.class, start).create().startCommand(0, 1);
        // The service must post a foreground notification on the channel the splash defines, and
        // that channel must already be registered.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(Activity_Splash.APP_NOTIFY_CHANNEL_ID, notification.getChannelId());
        assertNotNull(((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(notification.getChannelId()));
        assertTrue(Tracking._isTracking);

        // Corners are (north, east) metres of a 40 m square; the first fix uses 20 m accuracy and
        // the rest use 8 m.
        double[][] corners = {{0, 0}, {40, 0}, {40, 40}, {0, 40}};
        for (int i = 0; i < corners.length; i++) {
            fix(corners[i][0], corners[i][1], i == 0 ? 20 : 8);
            surveying.findViewById(R.id.fabMarking).performClick();
            idle();
            // settleCamera completes any pending camera move before the markers are counted.
            AppHost.onMap(surveying).settleCamera();
            idle();
            assertEquals(i + 1, waypoints(surveying).size());
            // Done shows only from the third waypoint on: i = 0 and 1 expect GONE, i = 2 and 3
            // expect VISIBLE.
            assertEquals(i >= 2 ? View.VISIBLE : View.GONE, surveying.findViewById(R.id.fabDone).getVisibility());
            if (i == 1) {
                fix(40, 20, 25);     // shown, but not good enough for the track
                // Still 2 places: the 25 m side fix moved the shown position but added no track
                // point.
                assertEquals(2, distinct(Tracking._trackDataAll));
            }
        }
        // One track place per corner; none of the 45 m, 25 m or side fixes are in it.
        assertEquals(4, distinct(Tracking._trackDataAll));
        // Three sides are walked, 40 m north, 40 m east and 40 m south: 40 + 40 + 40 = 120 m,
        // within 1 m.
        assertEquals(120, number(text(surveying, R.id.txtTrackLarge)), 1);
                List<LatLng> line = surveying._trackLog.getPoints();
        // Compared as sets, so order and the doubled deliveries don't matter.
        assertEquals(new java.util.HashSet<>(Tracking._tracklogSegment), new java.util.HashSet<>(line));
        for (int i = 0; i < 4; i++) {
            Marker waypoint = waypoints(surveying).get(i);
            // Waypoints are titled #1 to #4, and the gid of their ObjectWaypoint data follows the
            // marking order from 1.
            assertEquals("#" + (i + 1), waypoint.getTitle());
            assertEquals(i + 1, ((ObjectWaypoint) waypoint.getData()).getGid());
        }
        // The track line has one point per waypoint, while the plot outline reports one more than
        // there are waypoints: 4 gives 5 here, and 3 gives 4 in the drawing test.
        assertEquals(4, surveying._trackDraw.getPoints().size());
        assertEquals(5, surveying._plotDraw.getPoints().size());
        // The square is 40 m a side: perimeter 4 × 40 = 160 m (within 1 m) and area 40 × 40 = 1600
        // m² (within 10 m²).
        assertEquals(160, number(text(surveying, R.id.txtPerimeterDraw)), 1);
        assertEquals(1600, number(text(surveying, R.id.txtAreaDraw)), 10);

        // photos: one over 1 MB is refused and deleted, a small one is kept
        surveying.findViewById(R.id.fabCapturing).performClick();
        // 1100 × 1024 = 1,126,400 bytes, above 1,048,576; the OK below dismisses the refusal
        // message.
        onCamera(surveying, 1100 * 1024);
        assertFalse(new File(surveying._trackPhotoPathTemp).exists());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        surveying.findViewById(R.id.fabCapturing).performClick();
        onCamera(surveying, 2048);
        // Only the small photo counts, giving a total of 1.
        assertEquals(app.getString(R.string.total_photo) + ": 1", text(surveying, R.id.txtPhotoCount));
        // The kept path goes back to onRecord so the wizard's photo data can be checked against
        // it.
        photos.add(surveying._trackPhotoPathTemp);

        surveying.findViewById(R.id.fabDone).performClick();
        idle();
        onConfirm(surveying);
        assertTrue(surveying.isFinishing());
        // The screen answers with its own RESULT_CODE, not RESULT_OK, and onRecord replays that
        // code to Main.
        assertEquals(Activity_Surveying.RESULT_CODE, shadowOf(surveying).getResultCode());
        Intent result = shadowOf(surveying).getResultIntent();
        // Waypoints come back as an encoded polyline in marking order; longitudes are compared to
        // 1e-5° because polyline encoding rounds to that precision.
        List<LatLng> marked = Global.polyUtils.decode(result.getStringExtra(Activity_Surveying.KEY_OUTPUT_WAYPOINT));
        assertEquals(4, marked.size());
        for (int i = 0; i < 4; i++) assertEquals(waypoints(surveying).get(i).getPosition().longitude, marked.get(i).longitude, 1e-5);
        // Destroying the screen must stop Tracking; the test then destroys the service it built
        // itself.
        controller.pause().stop().destroy();
        assertEquals(Tracking.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(Tracking._isTracking);
        assertEquals(4, distinct(Tracking._tracklogData));   // the walked track is kept when tracking stops
        return result;
    }

    static List<Marker> waypoints(Activity_Surveying activity) {
        // The screen's own list of waypoint markers, in marking order.
        return activity._waypointMarkings;
    }

    /* the wizard Main started: its form type, the data handed to it; filled and finished, Main gets its result */
    void onWizard(Intent request, String formType, String photo, int vertices) throws Exception {
        // After Main receives the surveying result it starts the form wizard for a result, and
        // that wizard must be the next started activity.
        Intent wizard = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Activity_Wizard.class.getName(), wizard.getComponent().getClassName());
        assertEquals(formType, new JSONObject(wizard.getStringExtra("KEY_JSON_FORM_INPUT")).getString("FORM_TYPE"));
        JSONObject config = new JSONObject(wizard.getStringExtra("JSON_FORM_CONFIG"));
        // The config carries the photo paths as a JSON array holding exactly the kept photo, and
        // the track as an encoded polyline.
        assertEquals(new JSONArray().put(photo).toString(), config.getString("KEY_CONFIG_INPUT_PHOTO_DATA"));
        List<LatLng> track = Global.polyUtils.decode(config.getString("KEY_CONFIG_INPUT_TRACKLOG_DATA"));
        // Distinct places are counted because the track may repeat points that were delivered
        // twice.
        assertEquals(vertices, distinct(track));
        Activity_Wizard form = MainHost.onFillWizard(wizard, "Nguyễn Văn B");
        if (formType.equals("POLYGON_CHANGE")) {
            // past its first step the changed area (ha) is filled from the track and locked
            TextView area = WizardTestBase.field(form, "change_area");
            // computeArea gives m², and dividing by 10000 turns it into hectares before onDround
            // is applied with 1: about 1600 m² gives about 0.16 before that step.
            assertEquals(String.valueOf(Global.mathUtils.onDround(Global.sphericalUtils.computeArea(track) / 10000, 1)), area.getText().toString());
            assertFalse(area.isEnabled());
        }
        // Finishing hands the wizard result back to Main, which saves the record.
        MainHost.onFinishWizard(main, wizard, form);
    }

    /* Main's float menu -> Activity_Surveying -> the wizard -> the record Main saved */
    void onRecord(int menu, int title, String formType) throws Exception {
        // Labels are looked up by index in float_menu, following the current string resources; the
        // callers pass 1 for the polygon entry and 2 for the polyline entry.
        Intent request = onFloatMenu(app.getResources().getStringArray(R.array.float_menu)[menu]);
        assertEquals(Activity_Surveying.class.getName(), request.getComponent().getClassName());
        List<String> photos = new ArrayList<>();
        Intent result = onWalk(request, app.getString(title), photos);
        // Main gets the surveying result under the screen's RESULT_CODE, as onActivityResult would
        // receive it.
        shadowOf(main).receiveResult(request, Activity_Surveying.RESULT_CODE, result);
        idle();
        // 4 is the number of corners of the walked square.
        onWizard(request, formType, photos.get(0), 4);
    }

    @Test
    public void recordPolygonByWalkingWithPhotosSavesPolygon() throws Exception {
        onRecord(1, R.string.app_create_polygon, "POLYGON_CHANGE");
        List<ObjectPolygon> saved = Global.databaseUtils.getAllRecordObjectPolygon(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));
        assertEquals(1, saved.size());
        // The saved JSON keeps the walked track under DATA_TRACKLOG, with four distinct corners.
        assertEquals(4, distinct(Global.polyUtils.decode(new JSONObject(saved.get(0).getJson()).getString("DATA_TRACKLOG"))));
        Marker marker = null;
        // Keeps the last marker carrying ObjectPolygon data; with a single saved record that is
        // the record's marker.
        for (Marker m : main._googleMap.getMarkers()) if (m.getData() instanceof ObjectPolygon) marker = m;
        assertEquals(saved.get(0).getGid(), ((ObjectPolygon) marker.getData()).getGid());
        // its menu: "polygon shape"
        AppHost.onMap(main).tap(marker.getPosition());
        idle();
        // find returns the first ListView in the bottom sheet, and position 2 is clicked through
        // its adapter view.
        ListView menu = find(main._bottomSheetLayout, ListView.class);
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        idle();
        Polygon shape = null;
        for (Polygon p : main._googleMap.getPolygons()) if (p.getData() instanceof ObjectPolygon) shape = p;
        // The shape drawn for the record holds the four walked corners.
        assertEquals(4, distinct(shape.getPoints()));
    }

    @Test
    public void recordPolylineByWalkingSavesPolyline() throws Exception {
        onRecord(2, R.string.app_create_polyline, "POLYLINE_CHANGE");
        List<com.velbedex.apps.GeoFormSurvey.Database.ObjectPolyline> saved =
                Global.databaseUtils.getAllRecordObjectPolyline(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));
        assertEquals(1, saved.size());
        // A polyline recording must not also create a polygon record.
        assertEquals(0, Global.databaseUtils.getAllRecordObjectPolygon(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase)).size());
    }

    /* Options' choices: satellite base map and one active offline MBTiles layer */
    static void onOptions() throws Exception {
        File mbtiles = new File(Global.pathDirTemp, "forest.mbtiles");
        // Creates an MBTiles database that has only the tiles table and no rows; the control
        // checks only count the tile overlays.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(mbtiles, null);
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        db.close();
        JSONArray layers = new JSONArray().put(new JSONObject().put(com.velbedex.apps.GeoFormSurvey.Utility.Titles.ObjectLayer.KEY_LAYER_ACTIVE, true)
                .put(com.velbedex.apps.GeoFormSurvey.Utility.Titles.ObjectLayer.KEY_LAYER_NAME, "forest")
                .put(com.velbedex.apps.GeoFormSurvey.Utility.Titles.ObjectLayer.KEY_LAYER_PATH, mbtiles.getAbsolutePath()));
        // Base map and offline layers are read from the global preferences, so this runs before
        // the surveying or drawing screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("INBAR_BAMBOO_GLOBAL", 0).edit()
                .putInt("PRE_KEY_BASE_MAP", com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE)
                .putString("PRE_KEY_OFFLINE_MAP", layers.toString()).commit();
    }

    /* zoom in/out, my location, reset rotation, GPS panel in UTM; base map and offline layer from Options */
    static void onMapControls(Activity activity, com.androidmapsextensions.GoogleMap googleMap) {
        com.google.android.gms.maps.GoogleMap map = AppHost.onMap(activity);
        assertEquals(com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE, googleMap.getMapType());
        assertEquals(1, googleMap.getTileOverlays().size());
        float zoom = googleMap.getCameraPosition().zoom;
        activity.findViewById(R.id.imgZoomIn).performClick();
        idle();
        // Each zoom button steps exactly one level; the tolerance only covers float rounding.
        assertEquals(zoom + 1, googleMap.getCameraPosition().zoom, 1e-3);
        activity.findViewById(R.id.imgZoomOut).performClick();
        idle();
        assertEquals(zoom, googleMap.getCameraPosition().zoom, 1e-3);
        activity.findViewById(R.id.imgLocation).performClick();
        map.settleCamera();
        idle();
        Location here = googleMap.getMyLocation();
        assertEquals(here.getLatitude(), googleMap.getCameraPosition().target.latitude, 1e-6);
        // The my-location button centres on the map's location at zoom 18 or more.
        assertTrue(googleMap.getCameraPosition().zoom >= 18);
        // the user turns the map: the reset button appears and turns it back north
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
                new com.google.android.gms.maps.model.CameraPosition(googleMap.getCameraPosition().target, 18, 0, 40)));
        map.settleCamera();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgRotate).getVisibility());
        activity.findViewById(R.id.imgRotate).performClick();
        map.settleCamera();
        idle();
        assertEquals(0, googleMap.getCameraPosition().bearing, 1e-3);
        assertEquals(View.GONE, activity.findViewById(R.id.imgRotate).getVisibility());
        // the GPS panel in the chosen projection, hidden and shown again
        String[] utm = Global.mapProjection.toWGS84UTM(here);
        assertEquals(activity.getString(R.string.prj_x) + ": " + utm[0] + " (m)", text(activity, R.id.txtX));
        assertEquals(activity.getString(R.string.prj_y) + ": " + utm[1] + " (m)", text(activity, R.id.txtY));
        // The label must end with the projection name with ": " removed.
        assertTrue(text(activity, R.id.txtProjection).endsWith(Global.mapProjection.getF_name().replace(": ", "")));
        activity.findViewById(R.id.imgInfo).performClick();
        // imgInfo toggles the info panel: the first click hides it and the second shows it again.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutInfo).getVisibility());
        activity.findViewById(R.id.imgInfo).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutInfo).getVisibility());
    }

    static void onUtmProjection() {
        // The last entry of type WGS84 UTM wins; the check confirms the global now has that type.
        for (com.velbedex.libs.FormWizard.Projection.ObjectProjection p : new com.velbedex.libs.FormWizard.Projection.ObjectProjection().getListProjections())
            if (p.getF_type() == com.velbedex.libs.FormWizard.Projection.ObjectProjection.TYPE_WGS84UTM) Global.mapProjection = p;
        assertEquals(com.velbedex.libs.FormWizard.Projection.ObjectProjection.TYPE_WGS84UTM, Global.mapProjection.getF_type());
    }

    @Test
    public void waypointsDeleteAndDragMapControlsAndExitDeletesPhotos() throws Exception {
        onOptions();
        onUtmProjection();
        Intent request = onFloatMenu(app.getResources().getStringArray(R.array.float_menu)[1]);
        org.robolectric.android.controller.ActivityController<Activity_Surveying> controller =
                Robolectric.buildActivity(Activity_Surveying.class, request).setup();
        Activity_Surveying surveying = controller.get();
        // A 25 m fix ends the GPS wait, so Tracking has been requested and can be built right
        // after.
        fix(-20, 0, 25);
        ServiceController<Tracking> service = Robolectric.buildService(Tracking.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        for (int i = 0; i < 3; i++) {
            // Three waypoints 20 m apart going north, at 0, 20 and 40 m.
            fix(i * 20, 0, 8);
            surveying.findViewById(R.id.fabMarking).performClick();
            AppHost.onMap(surveying).settleCamera();
            idle();
        }
        // delete the last waypoint from its info window
        Marker last = waypoints(surveying).get(2);
        AppHost.onMap(surveying).tap(last.getPosition());
        idle();
        // Tapping the marker opens its info window, and tapping the window asks to delete; OK
        // confirms.
        AppHost.onMap(surveying).tapInfoWindow();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(2, waypoints(surveying).size());
        assertFalse(surveying._googleMap.getMarkers().contains(last));
        assertEquals(app.getString(R.string.total_waypoint) + ": 2", text(surveying, R.id.txtWaypointCount));
        assertEquals(View.GONE, surveying.findViewById(R.id.fabDone).getVisibility());
        // With two waypoints left, Done hides and the plot outline is gone.
        assertNull(surveying._plotDraw);

        // drag the second 30 m north: distance and azimuth are shown while dragging
        final List<String> shown = new ArrayList<>();
        ((TextView) surveying.findViewById(R.id.txtOffsetInfo)).addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(android.text.Editable s) { shown.add(s.toString()); }
        });
        LatLng from = waypoints(surveying).get(1).getPosition();
        // 30 m north at 111,320 m per degree is about 0.000269°.
        LatLng to = new LatLng(from.latitude + 30 / 111_320d, from.longitude);
        // The drag goes from the marker through a point 15 m north to the target.
        assertTrue(AppHost.onMap(surveying).drag(from, new LatLng(from.latitude + 15 / 111_320d, from.longitude), to));
        idle();
        // A pure northward move gives azimuth 0° and a distance of 30.0 m, shown to one decimal.
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.distance) + ": 30.0 (m), " + app.getString(R.string.azimuth) + ": 0°"));
        assertEquals(View.GONE, surveying.findViewById(R.id.txtOffsetInfo).getVisibility());
        // Both the marker and the matching track vertex move to the drop point.
        assertEquals(to.latitude, waypoints(surveying).get(1).getPosition().latitude, 1e-9);
        assertEquals(to.latitude, surveying._trackDraw.getPoints().get(1).latitude, 1e-9);

        // The Options and UTM settings made at the start are what the control checks expect.
        onMapControls(surveying, surveying._googleMap);

        // a photo, then exit without finishing: confirmed, the photo is deleted and nothing is returned
        surveying.findViewById(R.id.fabCapturing).performClick();
        onCamera(surveying, 2048);
        File photo = new File(surveying._trackPhotoPathTemp);
        assertTrue(photo.exists());
        surveying.findViewById(R.id.imgBack).performClick();
        idle();
        onConfirm(surveying);
        assertTrue(surveying.isFinishing());
        // Once the exit is confirmed, the taken photo is deleted and the screen finishes cancelled
        // with no result intent.
        assertFalse(photo.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(surveying).getResultCode());
        assertNull(shadowOf(surveying).getResultIntent());
        controller.pause().stop().destroy();
        service.destroy();
    }

    @Test
    public void drawPolygonByHandSavesPolygon() throws Exception {
        onOptions();
        onUtmProjection();
        main.onPolygonManualCreate();
        // Main starts the drawing screen for a result, and its intent is used to build that
        // screen.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        org.robolectric.android.controller.ActivityController<Activity_Drawing> controller =
                Robolectric.buildActivity(Activity_Drawing.class, request).setup();
        Activity_Drawing drawing = controller.get();
        AppHost.onMap(drawing).settleCamera();
        idle();
        assertEquals(app.getString(R.string.app_name_drawing), text(drawing, R.id.txtTitle));
        // This fix gives the map a location for the later my-location check.
        fix(0, 0, 8);
        // the user pans the map; each tap on the add button puts a vertex at the centre
        LatLng[] corners = {new LatLng(21.030, 105.850), new LatLng(21.031, 105.850), new LatLng(21.031, 105.851)};
        for (LatLng corner : corners) {
            // The camera centre is where the add button places a vertex; the corners are 0.001°
            // apart, about 111 m in latitude.
            drawing._googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(corner, 17));
            idle();
            drawing.findViewById(R.id.fabMarking).performClick();
            AppHost.onMap(drawing).settleCamera();
            idle();
        }
        assertEquals(3, drawing._waypointMarkings.size());
        // Vertices land exactly on the centres, compared with LatLng equality.
        for (int i = 0; i < 3; i++) assertEquals(corners[i], drawing._waypointMarkings.get(i).getPosition());
        assertEquals(4, drawing._plotDraw.getPoints().size());
        assertEquals(View.VISIBLE, drawing.findViewById(R.id.fabDone).getVisibility());
        onMapControls(drawing, drawing._googleMap);

        // Done needs a photo
        drawing.findViewById(R.id.fabDone).performClick();
        idle();
        // Done without a photo is refused with the minimum-photo message.
        assertEquals(app.getString(R.string.min_photo_requirement), ((TextView) dialog().findViewById(R.id.msd_description)).getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        drawing.findViewById(R.id.fabCapturing).performClick();
        idle();
        // The capture button first shows a dialog that must be accepted before the camera is asked
        // for.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        onCamera(drawing, 2048);
        String photo = drawing._trackPhotoPathTemp;
        drawing.findViewById(R.id.fabDone).performClick();
        idle();
        onConfirm(drawing);
        assertEquals(Activity_Drawing.RESULT_CODE, shadowOf(drawing).getResultCode());
        // The drawing result is replayed to Main in the same way as a walked one.
        shadowOf(main).receiveResult(request, Activity_Drawing.RESULT_CODE, shadowOf(drawing).getResultIntent());
        idle();
        // 3 is the number of vertices of the hand-drawn triangle.
        onWizard(request, "POLYGON_CHANGE", photo, 3);
        List<ObjectPolygon> saved = Global.databaseUtils.getAllRecordObjectPolygon(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));
        assertEquals(1, saved.size());
        List<LatLng> outline = Global.polyUtils.decode(new JSONObject(saved.get(0).getJson()).getString("DATA_TRACKLOG"));
        assertEquals(3, outline.size());
        // The saved outline keeps the drawn corners in order within 1 cm; they are multiples of
        // 0.001°, so the 1e-5° rounding of polyline encoding leaves them unchanged.
        for (int i = 0; i < 3; i++) assertEquals(0, Global.sphericalUtils.computeDistanceBetween(corners[i], outline.get(i)), 0.01);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that returns the first view of the type, checking the view itself
        // first; returns null when none is found.
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}

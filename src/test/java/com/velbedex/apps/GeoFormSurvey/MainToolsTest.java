/*
 * Robolectric tests of the map tools on Main: info windows with computed measures, the tools sheet
 * opened from the action button, GeoJSON overlays loaded through the file picker, and the layer
 * manager's fallback when no offline layer exists. onTools opens the tools sheet and picks an item
 * by index, so the indices used below follow the sheet's order. The first test runs in one
 * session, so each step starts from the map state the steps before it left, such as clustering
 * turned on and then off again. The other two tests open Main with no records.
 */
package com.velbedex.apps.GeoFormSurvey;

import static com.velbedex.apps.GeoFormSurvey.AppHost.idle;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onFix;
import static com.velbedex.apps.GeoFormSurvey.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.Polygon;
import com.androidmapsextensions.Polyline;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPoint;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolygon;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolyline;
import com.velbedex.libs.FormWizard.Activity_File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainToolsTest {

    private static void onTools(Activity_Main main, int itemId) {
        // The sheet is opened first and idle() lets it show before an item is picked.
        main.findViewById(R.id.imgAction).performClick();
        idle();
        MainHost.onSheet(main, itemId);
    }

    private static Marker onShown(Activity_Main main, Object data) {
        // Finds a marker by equal data, which the tests use for the string tags of the direction
        // marker.
        for (Marker m : main._googleMap.getMarkers()) if (data.equals(m.getData())) return m;
        return null;
    }

    private static View infoRow(Activity_Main main, int id) {
        // Looks the row up in the info window shown at call time, so it reflects the most recent
        // tap.
        return AppHost.onMap(main).getInfoWindowView().findViewById(id);
    }

    @Test
    public void infoWindowsAndTheMapToolsSheet() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer and a magnetic sensor are added before Main opens, so the screen finds
        // them when it starts.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        LatLng polygonAt = new LatLng(21.026, 105.846);
        LatLng lineAt = new LatLng(21.034, 105.854);
        Activity_Main main = onOpen(() -> {
            try {
                for (int i = 0; i < 3; i++) {
                    // Each point is 0.0001° from the last, close enough for clustering to merge
                    // all three.
                    SurveyData.onSave(new ObjectPoint(), DatabaseUtils.tbl_point, "Ô " + (i + 1), json(21.03 + i * 0.0001, 105.85 + i * 0.0001), 0);
                }
                SurveyData.onSave(new ObjectPolygon(), DatabaseUtils.tbl_polygon, "Vùng", SurveyData.onForm("form_change.json", "POLYGON_CHANGE", polygonAt,
                        Arrays.asList(polygonAt, new LatLng(21.027, 105.846), new LatLng(21.026, 105.847))), 0);
                SurveyData.onSave(new ObjectPolyline(), DatabaseUtils.tbl_polyline, "Tuyến", SurveyData.onForm("form_change.json", "POLYLINE_CHANGE", lineAt,
                        Arrays.asList(lineAt, new LatLng(21.035, 105.854))), 0);
            } catch (Exception e) {
                // onForm throws checked exceptions and a Runnable cannot, so they are wrapped.
                throw new IllegalStateException(e);
            }
        }, 5).get();
        onFix(21.03, 105.85, 5, -1);

        // info windows: a polygon's area and perimeter, a two-vertex polyline's length
        AppHost.onMap(main).tap(polygonAt);
        idle();
        assertEquals(View.VISIBLE, infoRow(main, R.id.info_title_cal_1).getVisibility());
        // The polygon is a right triangle with legs of 0.001° of latitude (about 111 m) and 0.001°
        // of longitude (about 104 m at 21°N), so about 0.5 × 111 × 104 ≈ 5770 m², shown as 0.6 ha.
        assertEquals("Area: 0.6 (ha)", ((TextView) infoRow(main, R.id.info_title_cal_1)).getText().toString());
        // The perimeter is about 111 + 104 + 152 ≈ 367 m, so only the first two digits are pinned.
        assertTrue(((TextView) infoRow(main, R.id.info_title_cal_2)).getText().toString().matches("Perimeter: 36\\d\\.\\d \\(m\\)"));
        assertEquals(View.VISIBLE, infoRow(main, R.id.info_title_cal_2).getVisibility());
        AppHost.onMap(main).tap(lineAt);
        idle();
        assertEquals(View.VISIBLE, infoRow(main, R.id.info_title_cal_1).getVisibility());
        // The two vertices are 0.001° of latitude apart, which is about 111.2 m.
        assertEquals("Length: 111.2 (m)", ((TextView) infoRow(main, R.id.info_title_cal_1)).getText().toString());
        AppHost.onMap(main).settleCamera();

        // clustering on: the three points become one cluster whose info window lists their names; its tap zooms in
        onTools(main, 5);
        Marker cluster = null;
        for (Marker m : main._googleMap.getDisplayedMarkers()) if (m.isCluster()) cluster = m;
        assertNotNull(cluster);
        // The three points saved above make up this cluster.
        assertEquals(3, cluster.getMarkers().size());
        AppHost.onMap(main).tap(cluster.getPosition());
        idle();
        assertEquals("Ô 1\nÔ 2\nÔ 3", ((TextView) AppHost.onMap(main).getInfoWindowView()).getText().toString());
        // The zoom is noted before the info window tap, so the zoom-in can be seen as a rise.
        float zoom = main._googleMap.getCameraPosition().zoom;
        AppHost.onMap(main).tapInfoWindow();
        AppHost.onMap(main).settleCamera();
        idle();
        assertTrue(main._googleMap.getCameraPosition().zoom > zoom);
        onTools(main, 5);
        for (Marker m : main._googleMap.getDisplayedMarkers()) assertFalse(m.isCluster());

        // location circle off; zoom buttons off and on again, then zoom in; scale bar toggled; direction marker on
        onTools(main, 7);
        assertFalse(main._locationCircle.isVisible());
        assertEquals(View.GONE, main.findViewById(R.id.txtRadius).getVisibility());
        // Item 8 toggles the zoom buttons: the first call hides them and the second shows them
        // again.
        onTools(main, 8);
        assertEquals(View.GONE, main.findViewById(R.id.imgZoomIn).getVisibility());
        onTools(main, 8);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgZoomOut).getVisibility());
        zoom = main._googleMap.getCameraPosition().zoom;
        main.findViewById(R.id.imgZoomOut).performClick();
        AppHost.onMap(main).settleCamera();
        // Each zoom-out click lowers the zoom by exactly one level.
        assertEquals(zoom - 1, main._googleMap.getCameraPosition().zoom, 1e-3);
        // The scale bar's visibility is read first, because item 9 flips it from whatever state it
        // is in.
        int scale = main.findViewById(R.id.layoutScale).getVisibility();
        onTools(main, 9);
        assertTrue(main.findViewById(R.id.layoutScale).getVisibility() != scale);
        // The direction marker starts hidden, and item 3 shows it.
        assertFalse(onShown(main, "DIRECTION_VIEW").isVisible());
        onTools(main, 3);
        assertTrue(onShown(main, "DIRECTION_VIEW").isVisible());

        // the satellite chart shown, then closed from its own button
        onTools(main, 6);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutSatellite).getVisibility());
        main.findViewById(R.id.imgSatelliteClose).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.layoutSatellite).getVisibility());

        // a rotated map: reset rotation
        AppHost.onMap(main).moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(HANOI, 15, 20, 40)));
        idle();
        onTools(main, 2);
        AppHost.onMap(main).settleCamera();
        assertEquals(0f, main._googleMap.getCameraPosition().bearing, 1e-3);
        assertEquals(0f, main._googleMap.getCameraPosition().tilt, 1e-3);

        // location and Wi-Fi settings
        while (shadowOf(main).getNextStartedActivity() != null) { }
        onTools(main, 10);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        onTools(main, 11);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void geoJsonFilesAreDrawnAndCleared() throws Exception {
        Activity_Main main = onOpen(() -> { }, 0).get();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plots.geojson");
        // GeoJSON coordinates are in longitude, latitude order, so [105.86, 21.04] is read as
        // LatLng(21.04, 105.86).
        Files.write(file.toPath(), ("{\"type\":\"FeatureCollection\",\"features\":["
                + "{\"type\":\"Feature\",\"properties\":{},\"geometry\":{\"type\":\"Point\",\"coordinates\":[105.85,21.03]}},"
                + "{\"type\":\"Feature\",\"properties\":{},\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[105.85,21.03],[105.86,21.04]]}},"
                + "{\"type\":\"Feature\",\"properties\":{},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[105.84,21.02],[105.845,21.02],[105.845,21.025],[105.84,21.02]]]}}"
                + "]}").getBytes(StandardCharsets.UTF_8));

        main.findViewById(R.id.imgGeoJSON).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("com.velbedex.libs.FormWizard.Activity_File", open.getComponent().getClassName());
        assertEquals("geojson", open.getStringExtra("KEY_TYPE"));
        // The picker's result returns the chosen file path in a list.
        shadowOf(main).receiveResult(open, Activity_File.REQUEST_CODE_OUTPUT, new Intent().putStringArrayListExtra("KEY_OUTPUT", new ArrayList<>(Arrays.asList(file.getPath()))));
        // Waits for the polygon, since the file is drawn after the result arrives rather than
        // within the call.
        SurveyData.waitFor(() -> main._googleMap.getPolygons().size() == 1);
        int points = 0;
        for (Marker m : main._googleMap.getMarkers()) if (m.getData() instanceof com.cocoahero.android.geojson.Point) points++;
        assertEquals(1, points);
        assertEquals(1, main._googleMap.getPolylines().size());
        assertEquals(new LatLng(21.04, 105.86), main._googleMap.getPolylines().get(0).getPoints().get(1));
        Polygon polygon = main._googleMap.getPolygons().get(0);
        // The polygon's third ring point, [105.845, 21.025], comes back as the third map point.
        assertEquals(new LatLng(21.025, 105.845), polygon.getPoints().get(2));

        // Item 1 clears every GeoJSON feature drawn above.
        onTools(main, 1); // clear GeoJSON
        for (Marker m : main._googleMap.getMarkers()) assertFalse(m.getData() instanceof com.cocoahero.android.geojson.Point);
        for (Polyline p : main._googleMap.getPolylines()) assertFalse(p.getData() instanceof com.cocoahero.android.geojson.LineString);
        assertEquals(0, main._googleMap.getPolygons().size());
    }

    @Test
    public void withoutOfflineLayersTheLayerManagerLeadsToOptions() {
        Activity_Main main = onOpen(() -> { }, 0).get();
        main.findViewById(R.id.imgManager).performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With no offline layer the manager shows a layer_not_available message instead of its
        // list.
        assertEquals(main.getString(R.string.layer_not_available), ((TextView) dialog.findViewById(R.id.msd_description)).getText().toString());
        // Drains earlier started intents, so the next read returns the screen started by the
        // dialog's positive button.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(Activity_Options.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

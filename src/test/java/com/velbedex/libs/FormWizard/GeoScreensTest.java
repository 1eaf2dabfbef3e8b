/*
 * Robolectric tests of the point, polyline and polygon fields, each run through a one-step form
 * built by startForm. Each field test taps the field's record button, opens the capture screen
 * from the intent the form sent, feeds a GPS fix at A through onGps, places vertices by map taps
 * and drags one, saves, hands the result back with backToForm, then checks the field's info text
 * and the value that reviewAndFinish returns. The shared points tie the tests together: B is
 * always the vertex dragged to MOVED, so a saved point is MOVED and a saved shape is A, MOVED, C.
 * pointLeftUnsavedAsksBeforeClosing starts Activity_Point directly instead, with an existing
 * point.
 */
package com.velbedex.libs.FormWizard;

import static com.velbedex.apps.GeoFormSurvey.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.shawnlin.preferencesmanager.PreferencesManager;
import com.velbedex.libs.FormWizard.Projection.ObjectProjection;
import com.velbedex.libs.FormWizard.Projection.Transformers.GeoTransformer;
import com.velbedex.libs.FormWizard.Utility.MathUtils;
import com.velbedex.libs.FormWizard.Utility.PolyUtils;
import com.velbedex.libs.FormWizard.Utility.SphericalUtils;
import com.velbedex.libs.FormWizard.Widget.GeoView.GeoObject;
import com.velbedex.libs.FormWizard.Widget.GeoView.PointView;
import com.velbedex.libs.FormWizard.Widget.GeoView.PolygonView;
import com.velbedex.libs.FormWizard.Widget.GeoView.PolylineView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoScreensTest extends ScreensTestBase {
    /**
     * A is the position newConfig gives the form. B lies 0.001° north and east of A, and C lies
     * 0.002° east of A, so the three taps land on separate spots.
     */
    static final LatLng A = new LatLng(LAT, LNG), B = new LatLng(LAT + 0.001, LNG + 0.001), C = new LatLng(LAT, LNG + 0.002);
    static final LatLng MOVED = new LatLng(LAT + 0.0015, LNG + 0.0008);
    /**
     * def parses this with org.json, which accepts the unquoted keys and the single-quoted string.
     */
    static final String MANUAL = "{MANUAL:true,REQUIRED:false,ERROR:''}";

    @Test
    public void pointPlacedThenDraggedIsSavedAndTheGpsShowsInTheChosenProjection() throws Exception {
        ObjectProjection vn2000 = new ObjectProjection().getListProjections().get(2); // as Activity_Projection saves it
        // Stored under the preference key before the form or the point screen starts.
        PreferencesManager.putObject("PRE_KEY_PROJECTION", vn2000);
        startForm(def("plot_point", "GeoPoint", 30, MANUAL, ""));
        PointView field = field("plot_point");
        Activity_Point screen = open(field.getBtnRecord(), Activity_Point.class, 30);
        GoogleMap map = onGps(screen);
        // The expected plane coordinates come from the same transformer with central meridian 105°
        // and scale 0.9996, the zone 48 values the screen's label names.
        double[] xy = new GeoTransformer().Trans_WGS84_LL_To_VN2000_UTM(LAT, LNG, 105.0, 0.9996);
        assertEquals("System: VN-2000 Zone 48", text(screen.findViewById(R.id.txtProjection)));
        // The screen shows whole numbers, so the expectation truncates with an int cast: an X of
        // 588761.587 would read "X: 588761".
        assertEquals("X: " + (int) xy[0], text(screen.findViewById(R.id.txtX)));
        assertEquals("Y: " + (int) xy[1], text(screen.findViewById(R.id.txtY)));

        map.tap(B);
        idle();
        // The drag starts at B, where the tap put the point, and must report success.
        assertTrue(map.drag(B, MOVED));
        tap(screen.findViewById(R.id.imgSave));
        // Read from the shadow, so the test sees the result extra exactly as the form will receive
        // it in backToForm.
        GeoObject saved = (GeoObject) shadowOf(screen).getResultIntent().getSerializableExtra(Activity_Point.RESULT_POINT_OUTPUT);
        assertEquals(Activity_Point.RESULT_CODE_GEOPOINT, shadowOf(screen).getResultCode());
        assertEquals(MOVED, new LatLng(saved.getLat(), saved.getLng()));
        backToForm(screen);
        // Only the first two lines of the info text are compared.
        assertTrue(text(field.getTxtInfo()).startsWith("Lat: " + MOVED.latitude + "\nLng: " + MOVED.longitude));
        // The stored field value is JSON text whose LAT key must match MOVED to within 1e-8
        // degrees.
        assertEquals(MOVED.latitude, new JSONObject(value(reviewAndFinish(), "STEP_1", 0)).getDouble("LAT"), 1e-8);
    }

    @Test
    public void pointLeftUnsavedAsksBeforeClosing() {
        Intent intent = new Intent(app, Activity_Point.class).putExtra("POINT_INPUT", new GeoObject(LAT, LNG, 0))
                .putExtra("MANUAL", true).putExtra("TITLE", "Điểm"); // as PointView sends an existing point
        // Started without going through the form, so no request intent is set and backToForm is
        // not used here.
        Activity_Point screen = Robolectric.buildActivity(Activity_Point.class, intent).setup().get();
        idle();
        tap(screen.findViewById(R.id.imgBack));
        // Back on a screen holding a point raises the exit confirmation, and the positive button
        // then finishes the screen.
        assertEquals(app.getString(R.string.form_exit_confirm), text(latestDialog().findViewById(R.id.msd_description)));
        press(DialogAction.POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void polylineAndPolygonDrawnAndMovedAreSavedAsEncodedShapes() throws Exception {
        startForm(def("change_line", "GeoPolyline", 40, MANUAL, ""), def("change_area", "GeoPolygon", 50, MANUAL, ""));
        SphericalUtils spherical = new SphericalUtils();
        MathUtils math = new MathUtils();
        // The expected encoding of the shape that draw leaves: A, then B moved to MOVED, then C.
        String drawn = new PolyUtils().encode(Arrays.asList(A, MOVED, C));

        PolylineView line = field("change_line");
        Activity_Polyline polyline = open(line.getBtnRecord(), Activity_Polyline.class, 40);
        draw(onGps(polyline));
        tap(polyline.findViewById(R.id.imgSave));
        assertEquals(Activity_Polyline.RESULT_CODE_GEOPOLYLINE, shadowOf(polyline).getResultCode());
        assertEquals(drawn, shadowOf(polyline).getResultIntent().getStringExtra("DATA_OUTPUT"));
        backToForm(polyline);
        // The field recomputes the length from its own decoded vertices, in km rounded by onDround
        // to one decimal.
        assertEquals("Length: " + math.onDround(spherical.computeLength(line.toLatLngs()) / 1000, 1) + " (Km)\nVertices: 3", text(line.getTxtInfo()));

        PolygonView area = field("change_area");
        Activity_Polygon polygon = open(area.getBtnRecord(), Activity_Polygon.class, 50);
        draw(onGps(polygon));
        tap(polygon.findViewById(R.id.imgSave));
        assertEquals(Activity_Polygon.RESULT_CODE_GEOPOLYGON, shadowOf(polygon).getResultCode());
        backToForm(polygon);
        // The polygon is stored as the same three-point encoding, so its first vertex is not
        // repeated at the end.
        assertEquals(drawn, area.getData());
        List<LatLng> shape = area.toLatLngs();
        // Area in m² divided by 10000 gives hectares. The perimeter expected here is computeLength
        // over the three listed vertices.
        assertEquals("Area: " + math.onDround(spherical.computeArea(shape) / 10000, 1) + " (Ha)\nPerimeter: "
                + math.onDround(spherical.computeLength(shape) / 1000, 1) + " (Km)\nVertices: 3", text(area.getTxtInfo()));

        JSONObject output = reviewAndFinish();
        // The fields sit in STEP_1 in the order startForm received them, so index 0 is the line
        // and index 1 is the area.
        assertEquals(drawn, value(output, "STEP_1", 0));
        assertEquals(drawn, value(output, "STEP_1", 1));
    }

    /** Three taps place the vertices, the middle one is dragged elsewhere. */
    static void draw(GoogleMap map) {
        // idle() runs after each tap, before the next vertex is placed.
        for (LatLng vertex : new LatLng[]{A, B, C}) {
            map.tap(vertex);
            idle();
        }
        assertTrue(map.drag(B, MOVED));
        idle();
    }

    @Before
    public void grantLocation() {
        // JUnit runs the superclass @Before methods first, so this grant follows app start-up and
        // the media store setup, and comes before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A GPS fix at A: the map follows the position, the info panel shows it. */
    static GoogleMap onGps(Activity screen) {
        // The map comes from the screen's MapFragment with the mapView id.
        GoogleMap map = ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.mapView)).getMap();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setAccuracy(4);
        fix.setTime(System.currentTimeMillis());
        // Robolectric's shadow LocationManager hands the fix to the listeners registered for the
        // GPS provider.
        shadowOf(screen.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
        // The camera is settled after the fix and the UI idled again, so the taps that follow act
        // on a steady map.
        map.settleCamera();
        idle();
        return map;
    }
}

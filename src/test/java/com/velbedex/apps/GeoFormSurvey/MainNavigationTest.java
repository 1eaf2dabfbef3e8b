/*
 * Robolectric tests of the main map's navigation overlay and of its position and compass panel,
 * driven by GPS fixes fed through MainHost.onFix and by sensor events sent through the shadow
 * SensorManager. Each test opens Activity_Main with MainScreen.onOpen, which stores the account
 * and a map state centred on Hanoi before the screen starts. After each fix the tests read the
 * map's polylines, circles and markers and the panel's text views. The first test starts
 * navigation to a stored waypoint and stops it again. The second switches Global.mapProjection
 * between fixes and checks the coordinate text and the colour picked from the fix accuracy.
 */
package com.velbedex.apps.GeoFormSurvey;

import static com.velbedex.apps.GeoFormSurvey.AppHost.idle;
import static com.velbedex.apps.GeoFormSurvey.MainHost.onFix;
import static com.velbedex.apps.GeoFormSurvey.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidmapsextensions.Circle;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.Polyline;
import com.google.android.gms.maps.model.LatLng;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectWaypoint;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.libs.FormWizard.Projection.ObjectProjection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest {

    private static List<Polyline> lines(Activity_Main main) {
        // Copies the map's polylines into a new list, so indexing and counting work on a snapshot
        // taken at call time.
        return new ArrayList<>(main._googleMap.getPolylines());
    }

    private static String text(Activity_Main main, int id) {
        // Returns the whole label text, prefix included, so callers strip or match the part after
        // the colon.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void navigationLineCircleDistanceAndHeadingFollowEachFixUntilStopped() {
        LatLng target = new LatLng(21.033, 105.85);
        // One waypoint is saved before Main opens, and the second argument tells the opener to
        // expect one drawn record.
        Activity_Main main = onOpen(() -> SurveyData.onSave(new ObjectWaypoint(), DatabaseUtils.tbl_waypoint, "Mốc 1", json(21.033, 105.85), 0), 1).get();
        // Tapping the waypoint's own position selects it, so the sheet that follows belongs to
        // this record.
        AppHost.onMap(main).tap(target);
        idle();
        MainHost.onSheet(main, 3); // navigate to

        // heading north, the waypoint 333 m due north
        onFix(21.03, 105.85, 5, 0);
        // Exactly one polyline means the navigation line is the only line on the map, which lets
        // get(0) below stand for it.
        assertEquals(1, lines(main).size());
        Polyline line = lines(main).get(0);
        assertEquals(ContextCompat.getColor(main, R.color.green_a400), line.getColor());
        // The line's first point is the current fix and its second point is the target.
        assertEquals(21.03, line.getPoints().get(0).latitude, 1e-9);
        assertEquals(target, line.getPoints().get(1));
        Circle pulse = null;
        // The pulse is found by its centre rather than by index, because the map may hold other
        // circles, such as the location circle.
        for (Circle c : main._googleMap.getCircles()) if (target.equals(c.getCenter())) pulse = c;
        assertTrue(pulse != null);
        // The fix is 0.003° of latitude south of the target, and at about 111 km per degree that
        // gives the 333 m shown.
        assertEquals("333 (m)", text(main, R.id.txtNavigation).replaceAll(".*: ", ""));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgNavigation).getVisibility());

        // closer, heading east: the line follows, the distance drops, the heading icon turns by -90°
        onFix(21.0315, 105.85, 5, 90);
        line = lines(main).get(0);
        assertEquals(21.0315, line.getPoints().get(0).latitude, 1e-9);
        assertEquals("166 (m)", text(main, R.id.txtNavigation).replaceAll(".*: ", ""));
        // The target lies due north, at bearing 0, and the device now heads east, at 90, so the
        // icon turns 0 - 90 = -90°.
        assertEquals(-90f, main.findViewById(R.id.imgNavigation).getRotation(), 0.5f);
        boolean arrow = false;
        // The arrow marker is tagged with the string NAVIGATION_VIEW and must sit at the new fix,
        // not at the earlier one.
        for (Marker m : main._googleMap.getMarkers()) arrow |= "NAVIGATION_VIEW".equals(m.getData()) && m.getPosition().latitude == 21.0315;
        assertTrue(arrow);

        // stop: the next fix clears line, circle, arrow and distance
        main.findViewById(R.id.imgNavigation).performClick();
        // Stopping takes effect on the next fix, which is why a fresh fix comes before the checks
        // that everything is gone.
        onFix(21.032, 105.85, 5, 90);
        assertEquals(0, lines(main).size());
        for (Circle c : main._googleMap.getCircles()) assertTrue(!target.equals(c.getCenter()));
        for (Marker m : main._googleMap.getMarkers()) assertTrue(!"NAVIGATION_VIEW".equals(m.getData()));
        assertEquals(View.GONE, main.findViewById(R.id.txtNavigation).getVisibility());
    }

    @Test
    public void positionPanelFollowsTheProjectionAndAccuracyAndTheCompassTheSensors() {
        // Both sensors are added before Main opens, so the screen finds them when it registers its
        // listeners.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetic);
        Activity_Main main = onOpen(() -> { }, 0).get();

        // the default projection (UTM), a good fix: white
        onFix(21.03, 105.85, 8, -1);
        // At 105.85°E the fix falls in UTM zone 48, band Q; it is 0.85° east of the zone's 105°
        // central meridian, about 88 km, which gives an easting of 500000 + 88xxx, that is 58xxxx.
        assertTrue(text(main, R.id.txtX), text(main, R.id.txtX).matches(".*: 48 Q 58\\d{4} \\(m\\)"));
        assertTrue(text(main, R.id.txtY), text(main, R.id.txtY).matches(".*: 232\\d{4} \\(m\\)"));
        assertTrue(text(main, R.id.txtAccuracy).endsWith(": 8 (m)"));
        // An 8 m accuracy gives white text; the next two steps show 20 m giving yellow and 45 m
        // giving red.
        assertEquals(ContextCompat.getColor(main, R.color.white), ((TextView) main.findViewById(R.id.txtX)).getCurrentTextColor());

        // VN-2000 zone 48 (as the projection screen sets it), a fair fix: yellow
        Global.mapProjection = new ObjectProjection().getListProjections().get(2);
        onFix(21.0301, 105.85, 20, -1);
        // In this projection the X label holds the northing-sized value and the Y label the
        // easting-sized one, the reverse of the UTM case above.
        assertTrue(text(main, R.id.txtX), text(main, R.id.txtX).matches(".*: 232\\d{4} \\(m\\)"));
        assertTrue(text(main, R.id.txtY), text(main, R.id.txtY).matches(".*: 58\\d{4} \\(m\\)"));
        assertEquals(ContextCompat.getColor(main, R.color.yellow_500), ((TextView) main.findViewById(R.id.txtX)).getCurrentTextColor());

        // WGS84 Lat/Lng, a poor fix: red
        Global.mapProjection = new ObjectProjection().getListProjections().get(0);
        // Index 0 is the latitude/longitude projection, whose labels end in degrees instead of
        // metres.
        onFix(21.0302, 105.85, 45, -1);
        assertTrue(text(main, R.id.txtX), text(main, R.id.txtX).endsWith(": 21.0302°"));
        assertTrue(text(main, R.id.txtY), text(main, R.id.txtY).endsWith(": 105.85°"));
        assertEquals(ContextCompat.getColor(main, R.color.red_500), ((TextView) main.findViewById(R.id.txtX)).getCurrentTextColor());

        // the compass: device flat, magnetic north to its left -> 90°
        for (int i = 0; i < 30; i++) {
            // Gravity along +z means the device lies flat, screen up.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).build());
            // Thirty identical pairs are sent, so the reading does not rest on a single event.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[]{-30, 0, -40}).build());
        }
        // Lets queued UI work run before the compass label is read.
        idle();
        assertEquals("90°", text(main, R.id.txtCompass));
    }
}

package com.velbedex.apps.GeoFormSurvey;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/*
- what the main screen's job tests stand on: Main opened at Hanoi by a surveyor who logged in before, with the
  records a test saves once the splash has set up the database; a GPS fix with a heading (sheets and the map's
  hooks: MainHost)
 */
public final class MainScreen {

    public static final LatLng HANOI = new LatLng(21.03, 105.85);
    private static long _fixTime = 1_000_000L;

    private MainScreen() {
    }

    public static ActivityController<Activity_Main> onOpen(Runnable saveRecords, int records) {
        AppHost.saveAccount(SurveyData.ACCOUNT);
        RuntimeEnvironment.getApplication().getSharedPreferences("INBAR_BAMBOO_GLOBAL", 0).edit()
                .putString("PRE_KEY_MAP_STATE", "{\"latitude\":21.03,\"longitude\":105.85,\"bearing\":0,\"tilt\":0,\"zoom\":15}")
                .commit();
        Intent main = AppHost.startFromLauncher();
        saveRecords.run();
        return SurveyData.onOpenMain(main, records);
    }

    // the wizard's output as far as the map reads it: its position (and a track)
    public static String json(double lat, double lng) {
        return "{\"DATA_LAT\":" + lat + ",\"DATA_LNG\":" + lng + "}";
    }

    // a GPS fix (a few seconds after the last one; bearing < 0: none), as the platform's location service delivers it
    public static void onFix(double lat, double lng, float accuracy, float bearing) {
        _fixTime += 5_000;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setAltitude(25);
        location.setSpeed(1);
        if (bearing >= 0) location.setBearing(bearing);
        location.setTime(_fixTime);
        location.setElapsedRealtimeNanos(_fixTime * 1_000_000L);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        idle(2);
    }

    public static void idle(int steps) {
        for (int i = 0; i < steps; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}

package com.velbedex.apps.GeoFormSurvey;

import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/*
- what the main screen's job tests stand on: Main opened at Hanoi by a surveyor who logged in before, with the
  records a test saves once the splash has set up the database (GPS fixes, sheets and the map's hooks: MainHost)
 */
public final class MainScreen {

    public static final LatLng HANOI = new LatLng(21.03, 105.85);

    private MainScreen() {
    }

    public static ActivityController<Activity_Main> onOpen(Runnable saveRecords, int records) {
        AppHost.saveAccount(SurveyData.ACCOUNT);
        // Saved as the map's last state, so Main opens at Hanoi at zoom 15.
        RuntimeEnvironment.getApplication().getSharedPreferences("INBAR_BAMBOO_GLOBAL", 0).edit()
                .putString("PRE_KEY_MAP_STATE", "{\"latitude\":21.03,\"longitude\":105.85,\"bearing\":0,\"tilt\":0,\"zoom\":15}")
                .commit();
        Intent main = AppHost.startFromLauncher();
        // Records are saved after the launcher has set up the database and before Main opens, so
        // Main draws them.
        saveRecords.run();
        // records is the number of record markers Main is expected to show.
        return SurveyData.onOpenMain(main, records);
    }

    // the wizard's output as far as the map reads it: its position (and a track)
    public static String json(double lat, double lng) {
        // Only the position keys are written; a test that needs a track adds its own.
        return "{\"DATA_LAT\":" + lat + ",\"DATA_LNG\":" + lng + "}";
    }
}

package com.velbedex.apps.GeoFormSurvey;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidmapsextensions.Marker;

import com.google.android.gms.maps.model.LatLng;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectSurvey;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import surveyserver.SurveyServer;

/*
- what the sync, export and update tests stand on: the server stand-in in this process with the app's server
  setting (the domain and port the login screen's server dialog saves) pointed at it, and survey records saved
  the way Activity_Main saves the wizard's output (a form of assets/forms filled as KEY_JSON_FORM_OUTPUT holds it)
 */
public final class SurveyData {

    /**
     * the surveyor. The server's copy of it gets a password, and Main's header shows it.
     */
    public static final String ACCOUNT = "{\"f_account\":\"nva\",\"f_name\":\"Nguyễn Văn A\",\"f_organ\":\"FIPI\",\"f_manager\":\"Trần B\"}";

    private SurveyData() {
    }

    /*
    - the server with the surveyor's account, and the app's server setting pointing at it
     */
    public static SurveyServer onStartServer(File dataDir) throws Exception {
        // adds the password by putting it right after the opening brace. This works because
        // ACCOUNT holds exactly one "{", giving [{"password":"123","f_account":"nva",...}].
        Files.write(new File(dataDir, "accounts.json").toPath(),
                ("[" + ACCOUNT.replace("{", "{\"password\":\"123\",") + "]").getBytes(StandardCharsets.UTF_8));
        SurveyServer server = SurveyServer.start(0, dataDir);
        // the port is read from the running server, not assumed. commit writes at once, so the
        // setting is there before any screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("INBAR_BAMBOO_GLOBAL", 0).edit()
                .putString("PRE_KEY_SERVER_DOMAIN", "127.0.0.1")
                .putString("PRE_KEY_SERVER_PORT", String.valueOf(server.getPort())).commit();
        return server;
    }

    /*
    - a photo the camera left in the temp folder
     */
    public static File onPhoto(String name) throws Exception {
        File photo = new File(Global.pathDirTemp, name);
        // only a text marker, not real image data. Tests that use it must not decode it.
        Files.write(photo.toPath(), ("JPEG " + name).getBytes(StandardCharsets.UTF_8));
        return photo;
    }

    /*
    - the wizard's output for a form of the assets: the fields filled in, the data Main handed it (DATA_*)
     */
    public static String onForm(String asset, String formType, LatLng at, List<LatLng> track, File... photos) throws Exception {
        String text;
        // try-with-resources closes the asset stream even when reading fails.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("forms/" + asset)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject form = new JSONObject(text);
        form.put("FORM_TYPE", formType);
        onField(form, "STEP_1", "survey_type", "Điều tra lần đầu");
        onField(form, "STEP_1", "country", "Vietnam");
        onField(form, "STEP_1", "province", "{\"province_id\":1,\"province_name\":\"Hà Nội\",\"province_code\":\"01\",\"province_code_formis\":\"01\",\"other\":false}");
        onField(form, "STEP_1", "district", "{\"district_id\":2,\"district_name\":\"Ba Vì\",\"district_code\":\"271\",\"province_code\":\"01\",\"district_code_formis\":\"271\"}");
        onField(form, "STEP_1", "commune", "{\"commune_id\":3,\"commune_name\":\"Ba Trại\",\"commune_code\":\"9904\",\"district_code\":\"271\",\"province_code\":\"01\",\"commune_code_formis\":\"9904\"}");
        onField(form, "STEP_2", "owner_name", "Nguyễn Văn B");
        onField(form, "STEP_3", "species", "Luồng");
        onField(form, "STEP_4", "survey_time", "08:30");
        onField(form, "STEP_4", "survey_date", "2026-12-10");
        // photos go in as a JSON array of absolute paths. The field is left untouched when there
        // are none.
        JSONArray paths = new JSONArray();
        for (File photo : photos) paths.put(photo.getAbsolutePath());
        if (photos.length > 0) onField(form, "STEP_4", "survey_photo", paths);
        // the track goes in polyUtils' encoded form, and only when one is given.
        if (track != null) form.put("DATA_TRACKLOG", Global.polyUtils.encode(track));
        form.put("DATA_LAT", at.latitude);
        form.put("DATA_LNG", at.longitude);
        form.put("DATA_GID", -1);
        return form.toString();
    }

    /**
     * sets every field of that step whose F_NAME matches. A name no field has changes nothing, but
     * a missing step throws.
     */
    private static void onField(JSONObject form, String step, String name, Object value) throws Exception {
        JSONArray fields = form.getJSONObject(step).getJSONArray("FIELDS");
        for (int i = 0; i < fields.length(); i++) {
            if (fields.getJSONObject(i).getString("F_NAME").equals(name)) fields.getJSONObject(i).put("F_VALUE", value);
        }
    }

    /*
    - Main.onXxxMarkerSave for a new record: insert, then read the new GID back
     */
    public static <T extends ObjectSurvey> T onSave(T record, String table, String name, String json, int sync) {
        JSONObject form;
        try {
            // with no form JSON, the record sits at the fixed point 21.0, 105.8.
            form = json == null ? null : new JSONObject(json);
            record.setLat(form == null ? 21.0 : form.getDouble("DATA_LAT"));
            record.setLng(form == null ? 105.8 : form.getDouble("DATA_LNG"));
        } catch (Exception e) {
            // the checked JSON exceptions are rethrown unchecked, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
        record.setName(name);
        record.setDate("10-12-2026 08:30:00");
        record.setJson(json);
        record.setSync(sync);
        assertTrue(Global.databaseUtils.onInsertObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), record, table));
        // the new GID is taken as the table's highest. This holds only while nothing else inserts
        // in between.
        record.setGid(Global.databaseUtils.getObjectSurveyByMaxGid(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), table).getGid());
        return record;
    }

    public static int onSyncState(String table, int gid) {
        return Global.databaseUtils.getObjectSurveyByGid(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), table, gid).getSync();
    }

    /*
    - Activity_Main from the splash's intent, its "ready" message answered, the saved records on the map
     */
    public static ActivityController<Activity_Main> onOpenMain(Intent main, int records) {
        ActivityController<Activity_Main> controller = AppHost.start(main);
        // waits for the "ready" dialog to show, then answers OK.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // waits until the map shows exactly `records` survey markers, not at least that many.
        waitFor(() -> onRecordMarkers(controller.get()).size() == records);
        return controller;
    }

    public static List<ObjectSurvey> onRecordMarkers(Activity_Main activity) {
        List<ObjectSurvey> records = new ArrayList<>();
        // only markers carrying an ObjectSurvey count. Other markers on the map are skipped.
        for (Marker marker : activity._googleMap.getMarkers()) {
            if (marker.getData() instanceof ObjectSurvey) records.add((ObjectSurvey) marker.getData());
        }
        return records;
    }

    /*
    - background tasks and http answers come back through the main looper: run it until done (at most 20 s)
     */
    public static void waitFor(BooleanSupplier done) {
        // each round moves the looper's clock 100 ms and sleeps 20 ms of real time. This lets
        // background threads post their results.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // keeps the interrupt flag set. The loop still runs until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // checked once more after the loop, so a condition met in the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }
}

/*
 * Covers the three ways the splash screen ends. On a first start it creates the app's storage
 * folders and databases and hands over to login. With a saved account it hands over to main. On a
 * denied permission it closes the app. The first two cases go through AppHost.startFromLauncher,
 * which answers every permission prompt with allow; the third drives the prompt by hand, with
 * every permission denied.
 */
package com.velbedex.apps.GeoFormSurvey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Activity_SplashTest {

    @Test
    public void firstStartPreparesStorageAndOpensLogin() throws Exception {
        Intent next = AppHost.startFromLauncher();
        assertEquals(Activity_Login.class.getName(), next.getComponent().getClassName());

        // The app's storage sits under WB_SURVEY on external storage, with four subfolders checked
        // here.
        File root = new File(Environment.getExternalStorageDirectory(), "WB_SURVEY");
        for (String dir : new String[]{"TEMP", "DATA", "CACHE", "EXPORT"}) {
            assertTrue(dir, new File(root, dir).isDirectory());
        }
        // Opened read-only, so the check cannot change the database the splash made.
        SQLiteDatabase survey = SQLiteDatabase.openDatabase(new File(root, "DATA/dbForestSurvey.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> tables = new ArrayList<>();
        // Only tables named like tbl_ are listed, in name order, so the four survey tables compare
        // as one sorted list.
        try (Cursor cursor = survey.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'tbl_%' ORDER BY name", null)) {
            while (cursor.moveToNext()) tables.add(cursor.getString(0));
        }
        survey.close();
        assertEquals(Arrays.asList("tbl_point", "tbl_polygon", "tbl_polyline", "tbl_waypoint"), tables);

        byte[] asset;
        // The info database is not built by the app; it must equal the bundled asset datas/info.db
        // byte for byte.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("datas/info.db")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            asset = out.toByteArray();
        }
        // Compares the whole contents, so a partial copy fails this check.
        assertArrayEquals(asset, Files.readAllBytes(new File(root, "DATA/dbInfoSurvey.db").toPath()));
    }

    @Test
    public void savedLoginOpensMain() {
        AppHost.saveAccount("{\"f_account\":\"nva\",\"f_name\":\"Nguyễn Văn A\",\"f_organ\":\"FIPI\",\"f_manager\":\"Trần B\"}");
        assertEquals(Activity_Main.class.getName(), AppHost.startFromLauncher().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionClosesTheApp() {
        // Started directly rather than through startFromLauncher, which would allow every
        // permission.
        ActivityController<Activity> splash = AppHost.start(AppHost.launcherIntent());
        // The splash's permission request appears as a started activity, built here the same way
        // as any other screen.
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity permissions = AppHost.start(prompt).get();
        ShadowActivity.PermissionsRequest request = AppHost.onTakePermissionPrompt(permissions);
        // One result per requested permission, every one of them denied.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // the denied message's close button
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the close button's posted work so the splash can finish.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(splash.get().isFinishing());
        // No screen follows, and the survey database does not exist, so storage is not prepared
        // after a denial.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "WB_SURVEY/DATA/dbForestSurvey.db").exists());
    }
}

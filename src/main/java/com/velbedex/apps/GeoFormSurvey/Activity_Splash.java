/*
 * Serves as the launch screen. It fills the shared static fields in Global (preferences, icon
 * fonts, typefaces, utility objects and the saved map projection), creates a notification channel,
 * and then asks for location, storage and camera permissions. If permissions are granted,
 * onRunApplication calls onInitDatabase to build the folder tree on external storage and the
 * survey database. It then waits SPLASH_DURATION, copying the info database from assets through
 * TaskInitData if needed, and onCheckAndContinue opens the main or login screen. If permissions
 * are denied, the activity just finishes.
 */
package com.velbedex.apps.GeoFormSurvey;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.libs.FormWizard.Projection.ObjectProjection;
import com.velbedex.libs.FormWizard.Projection.Transformers.GeoTransformer;
import com.velbedex.libs.FormWizard.Utility.Fonts.FontManager;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomModule;
import com.velbedex.libs.FormWizard.Utility.MathUtils;
import com.velbedex.libs.FormWizard.Utility.PolyUtils;
import com.velbedex.libs.FormWizard.Utility.SphericalUtils;
import com.velbedex.libs.FormWizard.Utility.WizardUtils;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialModule;
import com.shawnlin.preferencesmanager.PreferencesManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Splash extends Activity {

    /**
     * Wait in milliseconds before leaving the splash screen. Every delayed runnable below uses it,
     * so the copy path waits twice: 3000 ms before TaskInitData starts and another 3000 ms after
     * the copy ends.
     */
    private static final int SPLASH_DURATION = 3000;
    /**
     * Set by onBackPressed and read by each delayed runnable, so pressing back during the wait
     * cancels navigation or the data copy instead of reopening screens after the activity has
     * closed.
     */
    private boolean isBackButtonPressed = false;
    /**
     * The channel id and the user-visible channel name are only used on API 26 and above, where
     * notifications must name a channel.
     */
    public static final String APP_NOTIFY_CHANNEL_ID = "Notify Channel";
    public static final String APP_NOTIFY_CHANNEL_NAME = "for Survey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The store must be named and initialised here, before the static
        // PreferencesManager.getObject and getString calls below and in onCheckLogin read from it.
        PreferencesManager pref =  new PreferencesManager(this);
        pref.setName("INBAR_BAMBOO_GLOBAL")
                .setMode(Context.MODE_PRIVATE).init();

        // Init Iconify
        Iconify.with(new MaterialModule())
                .with(new MaterialCommunityModule())
                .with(new MaterialCustomModule());

        // Typeface Global
        Global.fontManagerApp = new FontManager();
        Global.typefaceApp = Global.fontManagerApp.getTypeface(this, "fonts/RobotoCondensed-Regular.ttf");
        Global.typefaceAppThin = Global.fontManagerApp.getTypeface(this, "fonts/Roboto-Thin.ttf");

        // Applies the regular typeface to the whole view tree first; the title is then set to the
        // thin face, overriding it for that one view.
        Global.fontManagerApp.markAsIconContainer(getWindow().getDecorView().getRootView(), Global.typefaceApp);

        View title = findViewById(R.id.txtAppNameTitle);
        Global.fontManagerApp.markAsIconContainer(title, Global.typefaceAppThin);

        // Initialization Global Object
        Global.mathUtils        = new MathUtils();
        Global.sphericalUtils   = new SphericalUtils();
        Global.polyUtils        = new PolyUtils();
        Global.wizardUtils      = new WizardUtils();
        Global.geoTransformer   = new GeoTransformer();
        Global.databaseUtils    = new DatabaseUtils();

        // Restores the saved projection. On first launch nothing is stored, so the default is
        // built and saved, and later launches read the same object back.
        Global.mapProjection = PreferencesManager.getObject("PRE_KEY_PROJECTION", ObjectProjection.class);
        if (Global.mapProjection == null) {
            Global.mapProjection = new ObjectProjection().getDefault();
            PreferencesManager.putObject("PRE_KEY_PROJECTION", Global.mapProjection);
        }

        // create Notification Channel for Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every launch; creating a channel with an id that already exists does not add
            // a second channel.
            NotificationChannel nc = new NotificationChannel(APP_NOTIFY_CHANNEL_ID, APP_NOTIFY_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannel(nc);
            }
        }
        // request runtime permissions
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("The app does not have enough permissions to access the device. Please select \"Settings\" to open access for the app!")
                .setDeniedCloseButtonText("Exit")
                .setRationaleMessage("Before using, you need to allow the app to access location (GPS), Memory, and Camera !")
                .setRationaleConfirmText("Allow")
                .setGotoSettingButton(true)
                .setGotoSettingButtonText("Settings")
                .setPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                )
                .check();

    }

    @Override
    public void onBackPressed() {
        // Raised before super.onBackPressed() finishes the activity, so pending delayed callbacks
        // see it when they fire.
        isBackButtonPressed = true;
        super.onBackPressed();
    }

    /**
     * Passed to TedPermission in onCreate. All three permissions must be granted to reach
     * onRunApplication; any denial finishes the splash screen.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            onRunApplication();
        }
        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            finish();
        }
    };

    /**
     * onInitDatabase deletes any existing info database just before this check. The first branch
     * is therefore taken only if that delete failed; otherwise the else branch copies the file
     * again from assets.
     */
    public void onRunApplication() {
        // Initialization Database for Application
        onInitDatabase();
        if (new File(Global.pathInfoDatabase).exists()
                && new File(Global.pathVietnamMap).exists()) {
            // The Handler is created inside runOnUiThread so that it binds to the main thread's
            // Looper, whatever thread delivers the permission callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            // Skipping here leaves the user on no further screen once back has
                            // been pressed during the wait.
                            if (!isBackButtonPressed)
                                onCheckAndContinue();
                        }
                    }, SPLASH_DURATION);
                }
            });
        }
        else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            if (!isBackButtonPressed)
                                new TaskInitData().execute();
                        }
                    }, SPLASH_DURATION);
                }
            });
        }
    }

    /**
     * Finishing after startActivity removes the splash screen from the back stack, so back from
     * Main or Login does not return here.
     */
    public void onCheckAndContinue() {
        if (onCheckLogin()) {
            startActivity(new Intent(Activity_Splash.this, Activity_Main.class));
        }
        else {
            startActivity(new Intent(Activity_Splash.this, Activity_Login.class));
        }
        finish();
    }

    public boolean onCheckLogin() {
        boolean isLogin = false;
        try {
            // With the default empty string the JSONObject constructor throws, and the catch
            // leaves isLogin false. Any stored JSON that has an f_account key counts as logged in,
            // whatever the key's value.
            JSONObject jsonObject = new JSONObject(PreferencesManager.getString("PRE_KEY_ACCOUNT_INFO", ""));
            isLogin = jsonObject.has("f_account");
        }
        catch (JSONException e) {}

        return isLogin;
    }

    /**
     * Folders are created in a fixed order: root, then TEMP, DATA, CACHE and EXPORT. The first
     * failure shows an alert and returns, so the later path fields, including the database paths,
     * are not assigned on that run.
     */
    public void onInitDatabase() {
        // PATH DIRECTORY
        String root = Environment.getExternalStorageDirectory().getPath();
        // Unlike the other folder paths, this one is relative and carries no external-storage
        // prefix.
        Global.pathDirMaps  = "/WB_SURVEY/" + "MAPS/";
        Global.pathDirRoot  = root + "/WB_SURVEY/";

        // initDirectory is an instance method, so a throwaway Global is created just to call it.
        Global global = new Global();
        // init DIRECTORY ROOT
        if (!global.initDirectory(Global.pathDirRoot)) {
            onAlert(getResources().getString(R.string.error_access_sdcard), R.color.alert_danger, false);
            return;
        }
        // init DIRECTORY TEMP FOLDER
        Global.pathDirTemp = Global.pathDirRoot + "TEMP/";
        if (!global.initDirectory(Global.pathDirTemp)) {
            onAlert(getResources().getString(R.string.error_access_sdcard), R.color.alert_danger, false);
            return;
        }
        // init DIRECTORY DATA FOLDER
        Global.pathDirData  = Global.pathDirRoot + "DATA/";
        if (!global.initDirectory(Global.pathDirData)) {
            onAlert(getResources().getString(R.string.error_access_sdcard), R.color.alert_danger, false);
            return;
        }
        // init DIRECTORY CACHE FOLDER
        Global.pathDirCache = Global.pathDirRoot + "CACHE/";
        if (!global.initDirectory(Global.pathDirCache)) {
            onAlert(getResources().getString(R.string.error_access_sdcard), R.color.alert_danger, false);
            return;
        }
        // init DIRECTORY EXPORT FOLDER
        Global.pathDirExport = Global.pathDirRoot + "EXPORT/";
        if (!global.initDirectory(Global.pathDirExport)) {
            onAlert(getResources().getString(R.string.error_access_sdcard), R.color.alert_danger, false);
            return;
        }

        SQLiteDatabase database;
        // A local instance, separate from Global.databaseUtils, used only for this setup.
        DatabaseUtils databaseUtils = new DatabaseUtils();

        // SURVEY DATABASE
        Global.pathSurveyDatabase = Global.pathDirData + "dbForestSurvey.db";
        // For a new file, the four survey tables are created in order. The || chain stops at the
        // first failed create, so the tables after it are skipped, and the database is closed
        // either way.
        if (!new File(Global.pathSurveyDatabase).exists()) {
            database = databaseUtils.initDatabase(this, Global.pathSurveyDatabase);
            if (database != null) {
                // create survey tables in database
                if (!databaseUtils.onCreateTableSurvey(database, DatabaseUtils.tbl_point) ||
                        !databaseUtils.onCreateTableSurvey(database, DatabaseUtils.tbl_polygon) ||
                        !databaseUtils.onCreateTableSurvey(database, DatabaseUtils.tbl_polyline) ||
                        !databaseUtils.onCreateTableSurvey(database, DatabaseUtils.tbl_waypoint)) {
                    onAlert("Khởi tạo dữ liệu thất bại !", R.color.alert_danger, false);
                }
                database.close();
            }
            else {
                onAlert("Khởi tạo dữ liệu thất bại !", R.color.alert_danger, false);
            }
        }
        else {
            // An existing database is only opened to prove it is readable and is closed again
            // straight away.
            database =  databaseUtils.getDatabase(Global.pathSurveyDatabase);
            if (database == null) {
                onAlert("Kết nối dữ liệu thất bại !", R.color.alert_danger, false);
            }
            else {
                database.close();
            }
        }

        // INFO DATABASE
        Global.pathInfoDatabase = Global.pathDirData + "dbInfoSurvey.db";
        // Only the paths are set here; the map file is not created in this class, and
        // onRunApplication checks that it exists.
        Global.pathVietnamMap   = Global.pathDirData + "VietNamOSM.map";
        Global.pathDocument     = Global.pathDirData + "document.pdf";

        // Removing the info database here makes TaskInitData copy a fresh one from assets on each
        // launch that gets this far.
        File infoDatabaseFile = new File(Global.pathInfoDatabase);
        if (infoDatabaseFile.exists()) {
            infoDatabaseFile.delete();
        }
    }

    /**
     * Shows a non-cancelable dialog with a single OK button that finishes the activity only when
     * isFinish is true. Every call in this class passes false, so start-up carries on behind the
     * dialog.
     */
    public void onAlert(String content, int color, boolean isFinish) {
        new MaterialStyledDialog(Activity_Splash.this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(color)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(content)
                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        if (isFinish)
                            finish();
                    }
                })
                .build()
                .show();
    }

    /**
     * Copies the info database off the main thread. onPreExecute shows a blocking progress dialog,
     * doInBackground copies the asset, and onPostExecute dismisses the dialog and schedules the
     * same delayed hand-off as the direct path.
     */
    public class TaskInitData extends AsyncTask<Void, Void, Void> {

        MaterialStyledDialog dialog;

        @Override
        protected Void doInBackground(Void... voids) {
            // Copies only when the target is absent; in the usual flow it has just been deleted,
            // so the copy runs.
            if (!new File(Global.pathInfoDatabase).exists()) {
                String pathsrc = "datas/info.db";
                new Global().copyAssetToSdcard(Activity_Splash.this, pathsrc, Global.pathInfoDatabase);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The dialog_logging layout is inflated without a parent because the dialog hosts it
            // as its custom view.
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity_Splash.this.LAYOUT_INFLATER_SERVICE);
            View dialogView = layoutInflater.inflate(R.layout.dialog_logging, null);
            dialog = new MaterialStyledDialog(Activity_Splash.this)
                    .setIcon(R.drawable.ic_geosurvey)
                    .setCancelable(false)
                    .withDialogAnimation(true, Duration.FAST)
                    .withDivider(true)
                    .setHeaderColor(R.color.alert_success)
                    .setTitle(getResources().getString(R.string.app_alert))
                    .setDescription("Initializing system data. Please wait...")
                    .setCustomView(dialogView)
                    .build();
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void unused) {
            // The dialog is dismissed before the wait, so the bare splash screen shows for another
            // SPLASH_DURATION after the copy finishes.
            dialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Same back-press guard as in onRunApplication, so backing out during
                            // this second wait also stops the move to Main or Login.
                            if (!isBackButtonPressed)
                                onCheckAndContinue();
                        }
                    }, SPLASH_DURATION);
                }
            });
        }
    }


}

/*
 * Lets the user pick survey records and export them as a zip file they can share. TaskLoadData
 * starts from onCreate. It reads the point, polygon, polyline and waypoint records from the survey
 * database into markerAdapter, a selectable list grouped under sticky headers. The export button
 * opens a confirmation dialog, and its OK button starts TaskExportData. That task writes the
 * selected points, polygons and polylines as one GeoJSON file per table, copies each record's
 * photos, zips the folder and offers to share the zip. TaskExportData reads markerAdapter in its
 * constructor, so it depends on TaskLoadData having finished.
 */
package com.velbedex.apps.GeoFormSurvey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.IntentPickerSheetView;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPoint;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolygon;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolyline;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectSurvey;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectWaypoint;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Marker.AnimationExecutor;
import com.velbedex.apps.GeoFormSurvey.Utility.Marker.MarkerAdapter;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class Activity_Export extends Activity {
    BottomSheetLayout bottomSheetLayout;
    ExpandableStickyListHeadersListView lvExportItem;
    /**
     * Null until TaskLoadData.doInBackground assigns it on the worker thread. It is attached to
     * the list only in onPostExecute, and TaskExportData reads its selection.
     */
    MarkerAdapter markerAdapter;
    AnimCheckBox chbCheckAll;
    TextView txtSyncItemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);

        Global.fontManagerApp.markAsIconContainer(getWindow().getDecorView()
                .getRootView(), Global.typefaceApp);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setImageDrawable(new IconDrawable(this, MaterialIcons.md_arrow_back)
                .colorRes(R.color.white)
                .sizeDp(50));
        // The back icon only closes this screen and does not stop a running task.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RippleView btnExportStart = (RippleView) findViewById(R.id.btnExportStart);
        btnExportStart.setCompoundDrawables(null,
                new IconDrawable(this, MaterialCommunityIcons.mdi_export)
                        .colorRes(R.color.blue_500)
                        .sizeDp(30), null, null);

        btnExportStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartExporting();
            }
        });

        bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bottomsheet);

        lvExportItem = (ExpandableStickyListHeadersListView) findViewById(R.id.lvExportItem);
        lvExportItem.setAnimExecutor(new AnimationExecutor());
        lvExportItem.setDrawingListUnderStickyHeader(false);
        // A header tap toggles its section. After a collapse the list scrolls to the tapped
        // position, because the rows below that section have moved up.
        lvExportItem.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                if (lvExportItem.isHeaderCollapsed(headerId)) {
                    lvExportItem.expand(headerId);
                } else {
                    lvExportItem.collapse(headerId);
                    lvExportItem.smoothScrollToPosition(itemPosition);
                }
            }
        });

        chbCheckAll = (AnimCheckBox) findViewById(R.id.chbCheckAll);
        txtSyncItemCount = (TextView) findViewById(R.id.txtSyncItemCount);

        // Loading starts right away. Its dialog cannot be cancelled, so the list stays covered
        // until the adapter exists.
        new TaskLoadData(Activity_Export.this).execute();
    }

    /**
     * Asks for confirmation first. Cancel only dismisses the dialog, and only the OK button
     * creates and runs TaskExportData.
     */
    public void onStartExporting() {
        new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(R.color.alert_warning)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription("Exporting data can take a long time.\nPlease do not exit the app !")
                .setNeutral(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        new TaskExportData(Activity_Export.this).execute();
                    }
                })
                .build()
                .show();
    }

    /**
     * result starts true and is cleared only when the export folder cannot be created or zipping
     * fails. outputPath keeps the text "null" until a zip has been written. onPostExecute reads
     * both fields on the UI thread to choose which dialog to show.
     */
    public class TaskExportData extends AsyncTask<Void, Void, Void> {
        ArrayList<ObjectSurvey> surveys;
        Global global;
        MaterialStyledDialog dialog;
        boolean result = true;
        String outputPath = "null";

        Context context;

        /**
         * Runs on the UI thread when the OK button is pressed. The selection is captured at that
         * moment, so later changes to the checkboxes do not affect this export.
         */
        public TaskExportData(Context context) {
            this.context = context;

            surveys = markerAdapter.getSelectedItems();
            global = new Global();
        }

        @Override
        protected void onPreExecute() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vw = inflater.inflate(R.layout.dialog_logging, null);

            // The progress dialog cannot be cancelled and uses the logging layout as its body. It
            // stays up until onPostExecute dismisses it.
            dialog = new MaterialStyledDialog(context)
                    .setIcon(R.drawable.ic_geosurvey)
                    .setCancelable(false)
                    .withDialogAnimation(true, Duration.FAST)
                    .withDivider(true)
                    .setHeaderColor(R.color.alert_success)
                    .setTitle(getResources().getString(R.string.app_alert))
                    .setDescription("Exporting. Please wait...")
                    .setCustomView(vw)
                    .build();

            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            File file;
            String pathExport;
            ArrayList<ObjectPoint> pointsExport = new ArrayList<ObjectPoint>();
            ArrayList<ObjectPolygon> polygonsExport = new ArrayList<ObjectPolygon>();
            ArrayList<ObjectPolyline> polylinesExport = new ArrayList<ObjectPolyline>();

            // Splits the selection by runtime type into three lists, one per output table. A
            // selected item of any other type is not written to the export.
            for (ObjectSurvey survey : surveys) {
                if (survey instanceof ObjectPoint) {
                    pointsExport.add((ObjectPoint) survey);
                } else if (survey instanceof ObjectPolygon) {
                    polygonsExport.add((ObjectPolygon) survey);
                } else if (survey instanceof ObjectPolyline) {
                    polylinesExport.add((ObjectPolyline) survey);
                }
            }

            // deleteItemInDirectory is called on the export root before anything is written. This
            // clears output left there by earlier runs, including earlier zips.
            global.deleteItemInDirectory(new File(Global.pathDirExport));
            // The folder name is "Export_" plus getNameNow(). The trailing slash makes later
            // concatenations such as pathExport + "tbl_points" name children of this folder.
            pathExport = Global.pathDirExport + "Export_" + global.getNameNow() + "/";

            // Only a failure to create this top-level folder aborts the export. The return values
            // of the later initDirectory calls for table and photo folders are not checked.
            if (!global.initDirectory(pathExport)) {
                result = false;
                return null;
            }

            String pathTableDir = pathExport + "tbl_points";
            global.initDirectory(pathTableDir);
            file = new File(pathExport, "tbl_points.geojson");
            // Opens a GeoJSON FeatureCollection that declares the CRS84 coordinate system and
            // leaves the features array open. Features are then appended one per write, and the
            // array and object are closed after the loop.
            String geojsonHeader = "{\n" +
                    "\"type\":\"FeatureCollection\",\n" +
                    "\"crs\":{\"type\":\"name\",\"properties\":{\"name\":\"urn:ogc:def:crs:OGC:1.3:CRS84\"}},\n" +
                    "\"features\":\n[\n";
            global.writeAppendToFile(geojsonHeader, file.getAbsolutePath());

            for (int i = 0; i < pointsExport.size(); i++) {
                try {
                    // Every feature except the last gets a trailing comma. For example, 3 points
                    // are written as f0 with ",\n", f1 with ",\n", then f2 with "\n".
                    if (i == pointsExport.size() - 1)
                        global.writeAppendToFile(pointsExport.get(i).getPointFeature().toJSON().toString() + "\n", file.getAbsolutePath());
                    else
                        global.writeAppendToFile(pointsExport.get(i).getPointFeature().toJSON().toString() + ",\n", file.getAbsolutePath());
                } catch (JSONException ignored) {
                }

                //Export Photos
                String pathPhotoDir = pathTableDir + "/" + pointsExport.get(i).getGid();
                // Each record gets its own photo folder named by its gid under the table folder,
                // and copied files keep their original names. Photo paths that no longer exist on
                // disk are skipped.
                global.initDirectory(pathPhotoDir);
                for (String path : pointsExport.get(i).getPhotos()) {
                    File photoFile = new File(path);
                    if (photoFile.exists()) {
                        global.copyFile(photoFile.getAbsolutePath(), pathPhotoDir + "/" + photoFile.getName());
                    }
                }
            }
            // Closes the features array and the collection. With no selected points the file still
            // holds a valid empty FeatureCollection.
            global.writeAppendToFile("]\n}", file.getAbsolutePath());

            pathTableDir = pathExport + "tbl_polygons";
            global.initDirectory(pathTableDir);
            file = new File(pathExport, "tbl_polygons.geojson");
            // Deletes any existing file so that the appends below start from an empty file.
            if (file.exists()) file.delete();
            geojsonHeader = "{\n" +
                    "\"type\":\"FeatureCollection\",\n" +
                    "\"crs\":{\"type\":\"name\",\"properties\":{\"name\":\"urn:ogc:def:crs:OGC:1.3:CRS84\"}},\n" +
                    "\"features\":\n[\n";
            global.writeAppendToFile(geojsonHeader, file.getAbsolutePath());

            // Same pattern as the points table: a comma after every feature except the last, and
            // photos copied per gid into tbl_polygons.
            for (int i = 0; i < polygonsExport.size(); i++) {
                try {
                    if (i == polygonsExport.size() - 1)
                        global.writeAppendToFile(polygonsExport.get(i).getPolygonFeature().toJSON().toString() + "\n", file.getAbsolutePath());
                    else
                        global.writeAppendToFile(polygonsExport.get(i).getPolygonFeature().toJSON().toString() + ",\n", file.getAbsolutePath());
                } catch (JSONException ignored) {
                }

                //Export Photos
                String pathPhotoDir = pathTableDir + "/" + polygonsExport.get(i).getGid();
                global.initDirectory(pathPhotoDir);
                for (String path : polygonsExport.get(i).getPhotos()) {
                    File photoFile = new File(path);
                    if (photoFile.exists()) {
                        global.copyFile(photoFile.getAbsolutePath(), pathPhotoDir + "/" + photoFile.getName());
                    }
                }
            }
            // Closes the polygon collection, which may be empty.
            global.writeAppendToFile("]\n}", file.getAbsolutePath());

            pathTableDir = pathExport + "tbl_polylines";
            global.initDirectory(pathTableDir);
            file = new File(pathExport, "tbl_polylines.geojson");
            // Deletes any existing polyline file so that the appends start from an empty file.
            if (file.exists()) file.delete();
            geojsonHeader = "{\n" +
                    "\"type\":\"FeatureCollection\",\n" +
                    "\"crs\":{\"type\":\"name\",\"properties\":{\"name\":\"urn:ogc:def:crs:OGC:1.3:CRS84\"}},\n" +
                    "\"features\":\n[\n";
            global.writeAppendToFile(geojsonHeader, file.getAbsolutePath());

            // Same pattern again for polylines, which go into tbl_polylines.geojson and the
            // tbl_polylines photo folders.
            for (int i = 0; i < polylinesExport.size(); i++) {
                try {
                    if (i == polylinesExport.size() - 1)
                        global.writeAppendToFile(polylinesExport.get(i).getPolylineFeature().toJSON().toString() + "\n", file.getAbsolutePath());
                    else
                        global.writeAppendToFile(polylinesExport.get(i).getPolylineFeature().toJSON().toString() + ",\n", file.getAbsolutePath());
                } catch (JSONException ignored) {
                }

                //Export Photos
                String pathPhotoDir = pathTableDir + "/" + polylinesExport.get(i).getGid();
                global.initDirectory(pathPhotoDir);
                for (String path : polylinesExport.get(i).getPhotos()) {
                    File photoFile = new File(path);
                    if (photoFile.exists()) {
                        global.copyFile(photoFile.getAbsolutePath(), pathPhotoDir + "/" + photoFile.getName());
                    }
                }
            }
            global.writeAppendToFile("]\n}", file.getAbsolutePath());

            // The zip goes into the export root and is named after the folder, giving
            // "Export_<name>.zip" next to the removed folder.
            String zipName = Global.pathDirExport + new File(pathExport).getName() + ".zip";
            // On success the unzipped folder is deleted, so only the zip remains. On failure the
            // whole export root is cleared and result becomes false, which shows the error dialog.
            if (global.zipAtPath(pathExport, zipName)) {
                global.deleteItemInDirectory(new File(pathExport));
                outputPath = zipName;
            } else {
                result = false;
                global.deleteItemInDirectory(new File(Global.pathDirExport));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The progress dialog is closed before either result dialog opens.
            dialog.dismiss();
            if (result) {
                new MaterialStyledDialog(context)
                        .setIcon(R.drawable.ic_geosurvey)
                        .setCancelable(false)
                        .withDialogAnimation(true, Duration.FAST)
                        .withDivider(true)
                        .setHeaderColor(R.color.alert_success)
                        .setTitle(getResources().getString(R.string.app_alert))
                        .setDescription("Data exported successfully. Path: \n" + outputPath + "\n Would you like to share to other services ?")
                        .setNeutral(getResources().getString(R.string.app_cancel), null)
                        .setPositive("Share", new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The zip is shared through a FileProvider content URI instead of
                                // a file path. The authority, package name plus ".MyFileProvider",
                                // must match a provider declared for the app, and outputPath must
                                // lie under a path that provider exposes.
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        FileProvider.getUriForFile(Activity_Export.this.getApplicationContext(),
                                                Activity_Export.this.getApplicationContext().getPackageName() + ".MyFileProvider",
                                                new File(outputPath)));
                                shareIntent.setType("application/zip");
                                // This flag gives the chosen app temporary read access to the
                                // content URI.
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // The sheet lists the apps that can handle this send intent.
                                // getConcreteIntent aims shareIntent at the activity the user
                                // picked.
                                IntentPickerSheetView intentPickerSheet = new IntentPickerSheetView(Activity_Export.this, shareIntent, "Share with...", new IntentPickerSheetView.OnIntentPickedListener() {
                                    @Override
                                    public void onIntentPicked(IntentPickerSheetView.ActivityInfo activityInfo) {
                                        startActivity(activityInfo.getConcreteIntent(shareIntent));
                                    }
                                });

                                // The picker appears inside this screen's bottom sheet layout.
                                bottomSheetLayout.showWithSheetView(intentPickerSheet);
                            }
                        })
                        .build()
                        .show();
            } else {
                new MaterialStyledDialog(context)
                        .setIcon(R.drawable.ic_geosurvey)
                        .setCancelable(false)
                        .withDialogAnimation(true, Duration.FAST)
                        .withDivider(true)
                        .setHeaderColor(R.color.alert_danger)
                        .setTitle(getResources().getString(R.string.app_alert))
                        .setDescription("Failed to export data. Please check the free space in the memory or restart the device !")
                        .setPositive(getResources().getString(R.string.app_ok), null)
                        .build()
                        .show();
            }
        }
    }

    /**
     * Builds markerAdapter off the UI thread behind a dialog that cannot be cancelled. It must
     * finish before an export can use the adapter.
     */
    public class TaskLoadData extends AsyncTask<Void, Void, Void> {

        MaterialStyledDialog dialog;

        Context context;

        public TaskLoadData(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vw = inflater.inflate(R.layout.dialog_logging, null);

            dialog = new MaterialStyledDialog(context)
                    .setIcon(R.drawable.ic_geosurvey)
                    .setCancelable(false)
                    .withDialogAnimation(true, Duration.FAST)
                    .withDivider(true)
                    .setHeaderColor(R.color.alert_success)
                    .setTitle(getResources().getString(R.string.app_alert))
                    .setDescription("Please wait...")
                    .setCustomView(vw)
                    .build();

            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... parameters) {
            // Four queries, one per record type, each given its own getDatabase result for the
            // same survey database path.
            ArrayList<ObjectPoint> points = Global.databaseUtils.getAllRecordObjectPoint(
                    Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));
            ArrayList<ObjectPolygon> polygons = Global.databaseUtils.getAllRecordObjectPolygon(
                    Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));
            ArrayList<ObjectPolyline> polylines = Global.databaseUtils.getAllRecordObjectPolyline(
                    Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));
            ArrayList<ObjectWaypoint> waypoints = Global.databaseUtils.getAllRecordObjectWaypoint(
                    Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));

            // The adapter is created here on the worker thread. It is attached to the list view
            // only in onPostExecute, because views may be touched only on the UI thread.
            markerAdapter = new MarkerAdapter(context, polygons, points, polylines, waypoints);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
            // Turns on selection and hands the adapter the check-all box and the item count label.
            // The box's starting state is copied from isCheckAll before the adapter is attached to
            // the list.
            markerAdapter.setAllowSelectItem(true);
            markerAdapter.setAnimCheckBoxAll(chbCheckAll);
            markerAdapter.setTxtTtemCount(txtSyncItemCount);
            chbCheckAll.setChecked(markerAdapter.isCheckAll());
            lvExportItem.setAdapter(markerAdapter);
        }
    }
}

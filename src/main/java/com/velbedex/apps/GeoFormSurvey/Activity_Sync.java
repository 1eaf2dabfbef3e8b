/*
 * Lists the survey objects (points, polygons, polylines and waypoints) still marked as unsynced,
 * lets the user select some of them, and uploads each selection to a sync server. TaskLoadData
 * reads the unsynced records on a worker thread into the shared markerAdapter field and binds it
 * to the list. TaskSyncData takes the adapter's selected items and posts each one with its JSON
 * and existing photo files. On each positive server reply it marks the record synced in the
 * database, then reloads the list. Syncing therefore needs a completed load first, and each reload
 * that finds nothing left shows the success dialog.
 */
package com.velbedex.apps.GeoFormSurvey;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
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
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.shawnlin.preferencesmanager.PreferencesManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class Activity_Sync extends Activity {
    /**
     * Created by TaskLoadData on its worker thread and read by TaskSyncData for the current
     * selection; it is replaced on each reload.
     */
    MarkerAdapter markerAdapter;
    ExpandableStickyListHeadersListView lvSyncItem;
    AnimCheckBox chbCheckAll;
    TextView txtSyncItemCount;

    /**
     * Server host and port read from preferences in onCreate; TaskSyncData joins them into the
     * upload URL when it is constructed.
     */
    String domain, port;

    /**
     * Wires the back and sync buttons and the expandable list, then starts loading unsynced
     * records. The server settings are read after that load starts, but they are only used once
     * the user confirms a sync.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        Global.fontManagerApp.markAsIconContainer(getWindow().getDecorView().getRootView(), Global.typefaceApp);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setImageDrawable(new IconDrawable(this, MaterialIcons.md_arrow_back).colorRes(R.color.white).sizeDp(50));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RippleView btnSyncStart = (RippleView) findViewById(R.id.btnSyncStart);
        btnSyncStart.setCompoundDrawables(null, new IconDrawable(this, MaterialIcons.md_cloud_upload).colorRes(R.color.red_500).sizeDp(30), null, null);
        btnSyncStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartSyncing();
            }
        });

        lvSyncItem = (ExpandableStickyListHeadersListView) findViewById(R.id.lvSyncItem);
        lvSyncItem.setAnimExecutor(new AnimationExecutor());
        lvSyncItem.setDrawingListUnderStickyHeader(false);
        // Tapping a header toggles its group. On collapse the list scrolls to the tapped position
        // so the header stays in view after its rows vanish.
        lvSyncItem.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                if (lvSyncItem.isHeaderCollapsed(headerId)) {
                    lvSyncItem.expand(headerId);
                } else {
                    lvSyncItem.collapse(headerId);
                    lvSyncItem.smoothScrollToPosition(itemPosition);
                }
            }
        });

        chbCheckAll = (AnimCheckBox) findViewById(R.id.chbCheckAll);
        txtSyncItemCount = (TextView) findViewById(R.id.txtSyncItemCount);

        new TaskLoadData(this).execute();

        domain = PreferencesManager.getString("PRE_KEY_SERVER_DOMAIN", Global.domain_default);
        port = PreferencesManager.getString("PRE_KEY_SERVER_PORT", Global.port_default);
    }

    /**
     * Asks for confirmation before uploading, because the upload can be long and synced objects
     * can no longer be edited. Only the positive button starts TaskSyncData; the neutral button
     * just closes the dialog.
     */
    public void onStartSyncing() {
        new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(R.color.alert_warning)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription("Việc đồng bộ hóa có thể mất nhiều thời gian, tuy thuộc vào kết nối của bạn. Vui lòng kết nối với mạng Internet tốt nhất có thể trước khi đồng bộ.\nLưu ý: Các thông tin đối tượng sẽ không thể sửa sau khi đã đồng bộ.")
                .setNeutral(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        new TaskSyncData(Activity_Sync.this).execute();
                    }
                })
                .build()
                .show();
    }

    /**
     * Reached from TaskLoadData when no unsynced records remain, including right after a sync that
     * cleared them all. Its only button closes the activity.
     */
    public void onSyncSuccess() {
        new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(R.color.alert_success)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription("Tất cả dữ liệu đã được đồng bộ !")
                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .build()
                .show();
    }

    /**
     * Load all non sync record into listview
     */
    public class TaskLoadData extends AsyncTask<Void, Void, Void> {
        /**
         * Activity context used to inflate and show the loading dialog and to build the adapter.
         */
        Context context;
        MaterialStyledDialog dialog;

        public TaskLoadData(Context context) {
            this.context = context;
        }

        /**
         * Runs four separate queries, one per geometry type, each with a fresh getDatabase call on
         * the survey database path. The four result lists go into a new MarkerAdapter, which
         * overwrites any previous adapter held by the activity.
         */
        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<ObjectPoint> listNonSyncPoint = Global.databaseUtils.getAllRecordObjectPointNotSync(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));
            ArrayList<ObjectPolygon> listNonSyncPolygon = Global.databaseUtils.getAllRecordObjectPolygonNotSync(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));
            ArrayList<ObjectPolyline> listNonSyncPolyline = Global.databaseUtils.getAllRecordObjectPolylineNotSync(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));
            ArrayList<ObjectWaypoint> listNonSyncWaypoint = Global.databaseUtils.getAllRecordObjectWaypointNotSync(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));

            markerAdapter = new MarkerAdapter(context, listNonSyncPolygon, listNonSyncPoint, listNonSyncPolyline, listNonSyncWaypoint);
            return null;
        }

        /**
         * Shows a non-cancelable loading dialog on the UI thread before the queries start;
         * onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_logging, null);
            dialog = new MaterialStyledDialog(context)
                    .setIcon(R.drawable.ic_geosurvey)
                    .setCancelable(false)
                    .withDialogAnimation(true, Duration.FAST)
                    .withDivider(true)
                    .setHeaderColor(R.color.alert_success)
                    .setTitle(getResources().getString(R.string.app_alert))
                    .setDescription("Loading data. Please wait...")
                    .setCustomView(dialogView)
                    .build();
            dialog.show();

        }

        /**
         * Runs on the UI thread once markerAdapter exists. It enables selection and gives the
         * adapter the check-all box and count label to update, then syncs the check-all state with
         * the adapter before attaching it to the list.
         */
        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
            markerAdapter.setAllowSelectItem(true);
            markerAdapter.setAnimCheckBoxAll(chbCheckAll);
            markerAdapter.setTxtTtemCount(txtSyncItemCount);
            chbCheckAll.setChecked(markerAdapter.isCheckAll());
            lvSyncItem.setAdapter(markerAdapter);

            // Nếu ko có điểm nào chưa đồng bộ
            if(markerAdapter.getCount()==0){
                onSyncSuccess();
            }
        }
    }

    /**
     * Sync each selected objects with server
     */
    public class TaskSyncData extends AsyncTask<Void, Integer, Void> {
        /**
         * Context used only for dialogs and for the reload started when syncing ends.
         */
        Context context;
        MaterialStyledDialog mDialog;
        TextView txtSyncStatus;
        String url, account;
        ArrayList<ObjectSurvey> surveys;
        /**
         * Count of objects whose upload failed or was rejected. It is raised inside the HTTP
         * callbacks, which SyncHttpClient runs before post returns, so it is current when progress
         * is published.
         */
        int failed = 0;

        public TaskSyncData(Context context) {
            this.context = context;
            url = "http://" + domain + ":" + port + "/sync";
            surveys = markerAdapter.getSelectedItems();
            try {
                account = new JSONObject(PreferencesManager.getString("PRE_KEY_ACCOUNT_INFO", "")).getString("f_account");
            } catch (JSONException e) {
                account = "N/A";
            }
        }

        /**
         * Gives the worker thread a Looper if it has none before any response handler is created
         * on it. Objects are then uploaded one at a time in selection order.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            int progress = 0;

            for (final ObjectSurvey survey : surveys) {
                // Exactly one flag is set for a known subclass. They decide which subclass
                // supplies the photo list further down.
                boolean type_point = false, type_polygon = false, type_polyline = false, type_waypoint = false;
                if (survey instanceof ObjectPoint) {
                    type_point = true;
                    Log.i("XXX", "Type: Point - GID: " + survey.getGid());
                } else if (survey instanceof ObjectPolygon) {
                    type_polygon = true;
                    Log.i("XXX", "Type: Polygon - GID: " + survey.getGid());
                } else if (survey instanceof ObjectPolyline) {
                    type_polyline = true;
                    Log.i("XXX", "Type: Polyline - GID: " + survey.getGid());
                } else if (survey instanceof ObjectWaypoint) {
                    type_waypoint = true;
                    Log.i("XXX", "Type: Waypoint - GID: " + survey.getGid());
                }

                RequestParams rqParams = new RequestParams();

                // JSON path
                if (survey.getJson() != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(survey.getJson());
                        jsonObj.put("SURVEY_ACCOUNT", account);
                        rqParams.put("json", jsonObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Photo path
                ArrayList<String> photo_paths = new ArrayList<>();
                // Only polygons, points and polylines supply photo paths. A waypoint matches none
                // of these branches and keeps the empty list.
                if (type_polygon) {
                    photo_paths = ((ObjectPolygon) survey).getPhotos();
                } else if (type_point) {
                    photo_paths = ((ObjectPoint) survey).getPhotos();
                } else if (type_polyline) {
                    photo_paths = ((ObjectPolyline) survey).getPhotos();
                }

                ArrayList<File> files = new ArrayList<>();
                // Paths whose file no longer exists on the device are dropped, so pics holds only
                // files that can be read.
                for (String path : photo_paths) {
                    File file = new File(path);
                    if (file.exists()) {
                        files.add(file);
                    }
                }

                try {
                    // The existing files are sent as an array under the pics field. An empty array
                    // is still put when there are no photos.
                    rqParams.put("pics", files.toArray(new File[0]));
                } catch (FileNotFoundException e) {
                    e.fillInStackTrace();
                }

                // SyncHttpClient blocks until the request finishes, so the callbacks below run
                // before the loop moves on. Uploads never overlap.
                SyncHttpClient client = new SyncHttpClient();
                client.post(url, rqParams, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.i("XXX", new String(responseBody));

                        try {
                            JSONObject jsonObject = new JSONObject(new String(responseBody));
                            boolean success = jsonObject.getBoolean("sync_result");
                            if (success) {
                                survey.setSync(ObjectSurvey.FLAG_SYNCED);
                                if (survey instanceof ObjectPoint) {
                                    Global.databaseUtils.onUpdateObjectSurvey(
                                            Global.databaseUtils.getDatabase(Global.pathSurveyDatabase),
                                            survey, DatabaseUtils.tbl_point);
                                } else if (survey instanceof ObjectPolygon) {
                                    Global.databaseUtils.onUpdateObjectSurvey(
                                            Global.databaseUtils.getDatabase(Global.pathSurveyDatabase),
                                            survey, DatabaseUtils.tbl_polygon);
                                } else if (survey instanceof ObjectPolyline) {
                                    Global.databaseUtils.onUpdateObjectSurvey(
                                            Global.databaseUtils.getDatabase(Global.pathSurveyDatabase),
                                            survey, DatabaseUtils.tbl_polyline);
                                } else if (survey instanceof ObjectWaypoint) {
                                    Global.databaseUtils.onUpdateObjectSurvey(
                                            Global.databaseUtils.getDatabase(Global.pathSurveyDatabase),
                                            survey, DatabaseUtils.tbl_waypoint);
                                }
                            } else {
                                failed += 1;
                            }
                        } catch (JSONException e) {
                            failed += 1;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        failed += 1;
                    }
                });

                // The published value counts successes so far. With 5 objects where the second
                // fails, after the third it is 3 - 1 = 2, shown as Synced 2/5.
                progress += 1;
                publishProgress(progress - failed);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_syncing, null);
            txtSyncStatus = (TextView) dialogView.findViewById(R.id.txtSyncStatus);
            txtSyncStatus.setText("Synced 0/" + surveys.size());
            mDialog =
                    new MaterialStyledDialog(context)
                            .setIcon(R.drawable.ic_geosurvey)
                            .setCancelable(false)
                            .withDialogAnimation(true, Duration.FAST)
                            .withDivider(true)
                            .setHeaderColor(R.color.alert_success)
                            .setTitle(getResources().getString(R.string.app_alert_wait))
                            .setDescription("Syncing to server...")
                            .setCustomView(dialogView)
                            .build();
            mDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            txtSyncStatus.setText("Synced " + values[0] + "/" + surveys.size());
        }

        @Override
        protected void onPostExecute(Void result) {
            mDialog.dismiss();
            new TaskLoadData(context).execute();
            PreferencesManager.putBoolean("PRE_KEY_SYNCED_FLAG", true);
            if (failed > 0) {
                new MaterialStyledDialog(context)
                        .setIcon(R.drawable.ic_geosurvey)
                        .setCancelable(false)
                        .withDialogAnimation(true, Duration.FAST)
                        .withDivider(true)
                        .setHeaderColor(R.color.alert_danger)
                        .setTitle(getResources().getString(R.string.app_alert))
                        .setDescription("Chưa đồng bộ được " + failed + "/" + surveys.size() + " đối tượng. Vui lòng kiểm tra kết nối tới máy chủ và thử lại !")
                        .setPositive(getResources().getString(R.string.app_ok), null)
                        .build()
                        .show();
            }
        }
    }

}

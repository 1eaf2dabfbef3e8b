/*
 * Checks a configured server for a newer app build and, if there is one, downloads and installs
 * it. onCreate reads the server host and port from preferences and connects the check button to
 * onCheckVersion. That method sends an HTTP GET; if the JSON reply's new_version flag is true, it
 * calls onUpdateAlert. Confirming that alert runs onUpdateProcess, which queues a DownloadManager
 * request and registers a receiver for completion. The static isActived flag, set by onResume and
 * cleared by onPause, decides whether network callbacks show dialogs, and the single
 * _materialStyledDialog field holds whichever dialog is current, so each step dismisses or
 * replaces the one before it.
 */
package com.velbedex.apps.GeoFormSurvey;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.shawnlin.preferencesmanager.PreferencesManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Update extends Activity {
    /**
     * Static, so every instance shares it; it is true between onResume and onPause, and the HTTP
     * callbacks read it to skip their follow-up dialogs once this page is no longer in front.
     */
    public static boolean isActived; // Active Page

    /**
     * Server host and port, read once in onCreate and used to build both the check URL and the
     * download URL.
     */
    String _ipDomain;
    String _port;

    /**
     * Holds the dialog currently on screen; the progress dialog stored here is later dismissed by
     * the HTTP callbacks or the download receiver, so it must be assigned before those callbacks
     * can run.
     */
    MaterialStyledDialog _materialStyledDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        // Each falls back to the Global default when the preference is unset; they are read before
        // the check button is wired, so the URLs built later use these values.
        _ipDomain = PreferencesManager.getString("PRE_KEY_SERVER_DOMAIN", Global.domain_default);
        _port = PreferencesManager.getString("PRE_KEY_SERVER_PORT", Global.port_default);

        // Applies the app typeface to the whole view tree first; the two calls below run
        // afterwards so the thin Roboto face is the one left on the title and version views.
        Global.fontManagerApp.markAsIconContainer(getWindow().getDecorView().getRootView(), Global.typefaceApp);

        Global.fontManagerApp.markAsIconContainer(findViewById(R.id.txtAppNameTitle), Global.fontManagerApp.getTypeface(this, "fonts/Roboto-Thin.ttf"));
        Global.fontManagerApp.markAsIconContainer(findViewById(R.id.txtAppVersion), Global.fontManagerApp.getTypeface(this, "fonts/Roboto-Thin.ttf"));

        // Back
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setImageDrawable(new IconDrawable(this, MaterialIcons.md_arrow_back)
                .colorRes(R.color.white)
                .sizeDp(50));
        // The back arrow only closes this screen.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //- Version Check
        final RippleView btnUpdateCheck = (RippleView) findViewById(R.id.btnUpdateCheck);
        btnUpdateCheck.setCompoundDrawables(null, new IconDrawable(this, MaterialCommunityIcons.mdi_autorenew)
                .colorRes(R.color.blue_500)
                .sizeDp(30), null, null);
        btnUpdateCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCheckVersion();
            }
        });
    }

    @Override
    protected void onResume() {
        isActived = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isActived = false;
        super.onPause();
    }

    // Check Version
    public void onCheckVersion() {
        // A non-cancelable progress dialog with the logging layout stays up while the request
        // runs; only onSuccess or onFailure below closes it.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View _viewInfo = layoutInflater.inflate(R.layout.dialog_logging, null);
        _materialStyledDialog = new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(R.color.alert_success)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription("Đang kiểm tra phiên bản với máy chủ...")
                .setCustomView(_viewInfo)
                .build();
        _materialStyledDialog.show();

        String url = "http://" + _ipDomain + ":" + _port + "/check?ver=1";

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Dismissed before the isActived check so the progress dialog closes even if the
                // user has already left the page; only the follow-up dialogs are skipped.
                _materialStyledDialog.dismiss();

                // Message Not Active
                if (!Activity_Update.isActived) {
                    return;
                }

                try {
                    // The body is decoded with the platform default charset and must be a JSON
                    // object with new_version; a missing key or a value that cannot be read as a
                    // boolean throws JSONException and leads to the warning dialog below.
                    JSONObject resVertion = new JSONObject(new String(response));
                    if (resVertion.getBoolean("new_version")) {
                        onUpdateAlert();
                    } else {
                        // Up-to-date case: the field is replaced by a cancelable dialog whose OK
                        // button has no callback, so pressing it just closes the dialog.
                        _materialStyledDialog = new MaterialStyledDialog(Activity_Update.this)
                                .setIcon(R.drawable.ic_geosurvey)
                                .setCancelable(true)
                                .withDialogAnimation(true, Duration.FAST)
                                .withDivider(true)
                                .setHeaderColor(R.color.alert_success)
                                .setTitle(Activity_Update.this.getResources().getString(R.string.app_alert))
                                .setDescription("Ứng dụng đã được cập nhật phiên bản mới nhất !")
                                .setPositive(Activity_Update.this.getResources().getString(R.string.app_ok), null)
                                .build();
                        _materialStyledDialog.show();
                    }
                } catch (JSONException e) {
                    // Reached for replies that are not valid JSON or lack a usable flag; the
                    // warning header color sets this apart from the connection-failure dialog.
                    _materialStyledDialog = new MaterialStyledDialog(Activity_Update.this)
                            .setIcon(R.drawable.ic_geosurvey)
                            .setCancelable(true)
                            .withDialogAnimation(true, Duration.FAST)
                            .withDivider(true)
                            .setHeaderColor(R.color.alert_warning)
                            .setTitle(Activity_Update.this.getResources().getString(R.string.app_alert))
                            .setDescription("Không thể kiểm tra được phiên bản với máy chủ. Vui lòng thử lại sau !")
                            .setPositive(Activity_Update.this.getResources().getString(R.string.app_ok), null)
                            .build();
                    _materialStyledDialog.show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                // Network errors and non-2xx statuses arrive here; as in onSuccess, the progress
                // dialog is closed before the activity check.
                _materialStyledDialog.dismiss();

                // Message Not Active
                if (!Activity_Update.isActived) {
                    return;
                }

                _materialStyledDialog = new MaterialStyledDialog(Activity_Update.this)
                        .setIcon(R.drawable.ic_geosurvey)
                        .setCancelable(true)
                        .withDialogAnimation(true, Duration.FAST)
                        .withDivider(true)
                        .setHeaderColor(R.color.alert_danger)
                        .setTitle(Activity_Update.this.getResources().getString(R.string.app_alert))
                        .setDescription("Lỗi khi kết nối tới máy chủ. Vui lòng thử lại sau !")
                        .setPositive(Activity_Update.this.getResources().getString(R.string.app_ok), null)
                        .build();
                _materialStyledDialog.show();
            }
        });

    }

    // Update Alert
    public void onUpdateAlert() {
        // Not stored in _materialStyledDialog, so the field keeps its previous dialog; the
        // positive button starts the download, and the neutral button's empty callback leaves the
        // alert to close by itself.
        new MaterialStyledDialog(Activity_Update.this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(true)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(R.color.alert_warning)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription("Đã có phiên bản mới. Bạn có muốn cập nhật ngay lúc này ?")
                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        onUpdateProcess();
                    }
                }).setNeutral(getResources().getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

            }
        }).build().show();
    }

    // Update Process
    public void onUpdateProcess() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View _viewInfo = layoutInflater.inflate(R.layout.dialog_logging, null);
        // Progress dialog for the download; its positive button calls finish() on the whole
        // activity rather than acting on the queued download.
        _materialStyledDialog = new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(R.color.alert_success)
                .setTitle(getResources().getString(R.string.app_alert_wait))
                .setDescription("Đang tải bản cập nhật xuống. Vui lòng chờ ít phút !")
                .setCustomView(_viewInfo)
                .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .build();
        _materialStyledDialog.show();

        // Same host and port as the check, with the path /update; the system download service
        // saves the response, not the app's HTTP client.
        String url = "http://" + _ipDomain + ":" + _port + "/update";

        final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));
        // Wi-Fi and mobile data are allowed but roaming is not; the file is placed in the public
        // Downloads directory under a fixed name, and the receiver later reads the actual location
        // from COLUMN_LOCAL_URI instead of rebuilding the path.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle("FRMS Mobile");
        request.setDescription("FRMS_Mobile_release_latest.apk");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "FRMS_Mobile_release_latest.apk");
        // The id returned by enqueue is captured so the receiver can query only this download,
        // because ACTION_DOWNLOAD_COMPLETE is also broadcast for other downloads.
        final long idDownload = downloadManager.enqueue(request);

        // Registered after enqueue; it unregisters itself only when this download's status is
        // successful or failed, so any other status leaves it waiting for a later broadcast.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(idDownload);
                    // Filtering by id returns at most one row; an empty cursor skips all handling,
                    // and the cursor is still closed afterwards.
                    Cursor c = downloadManager.query(query);
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = c.getInt(columnIndex);
                        if (DownloadManager.STATUS_SUCCESSFUL == status) {
                            _materialStyledDialog.dismiss();
                            new Global().onSound(Activity_Update.this, R.raw.sound_message);
                            onMessage("Đã tải xong bản cập nhật. Bắt đầu cập nhật phiên bản mới từ file *.apk", AppMsg.STYLE_PRIMARY_LONG);

                            // The local URI string is converted to a File through java.net.URI; a
                            // string with invalid URI syntax ends up in the URISyntaxException
                            // branch and shows the error message.
                            String strUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)); // Uri.toString()
                            File fileApk;
                            try {
                                fileApk = new File(new URI(strUri));
                                // Installation is offered only when the file exists and
                                // hasSameSigner finds its certificates match this app's; otherwise
                                // the same error message as a failed download is shown.
                                if (fileApk.exists() && hasSameSigner(fileApk)) {
                                    Intent intent_install = new Intent(Intent.ACTION_VIEW);
                                    // NEW_TASK is set because the install intent is started from
                                    // the base context rather than from the activity.
                                    intent_install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent_install.setDataAndType(Uri.fromFile(fileApk), "application/vnd.android.package-archive");
                                    getBaseContext().startActivity(intent_install);
                                } else {
                                    onMessage("Lỗi khi tải bản cập nhật !", AppMsg.STYLE_DANGER_LONG);
                                }
                            } catch (URISyntaxException e) {
                                onMessage("Lỗi khi tải bản cập nhật !", AppMsg.STYLE_DANGER_LONG);
                            }
                            // On the success path the receiver removes itself whatever the install
                            // check decided.
                            unregisterReceiver(this);
                        } else if (DownloadManager.STATUS_FAILED == status) {
                            _materialStyledDialog.dismiss();
                            onMessage("Lỗi khi tải bản cập nhật !", AppMsg.STYLE_DANGER_LONG);
                            unregisterReceiver(this);
                        }
                    }
                    // Closed on each completion broadcast, whether or not a row was found.
                    c.close();
                }

            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }


    // Compare the signing certificates of the downloaded package with those of this app
    private boolean hasSameSigner(File apk) {
        try {
            PackageManager pm = getPackageManager();
            // GET_SIGNATURES reads the archive's certificates without installing it; a null
            // PackageInfo, a null signature array or an empty one counts as a mismatch.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element in order, so the
            // count, the contents and the order of certificates must all match; if this app's own
            // package cannot be found, the catch returns false.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // App Message
    public void onMessage(String msg, AppMsg.Style _style) {
        // Clears any queued or visible AppMsg first, so the new message replaces earlier ones
        // instead of waiting behind them.
        AppMsg.cancelAll();
        AppMsg.makeText(this, msg, _style).show();
    }

}

/*
 * Runs the update screen against a local survey server rooted in a temporary folder, where
 * version.txt holds the published version and update.apk the package. onAcceptNewVersion walks the
 * shared path. With version 1 published, a check reports the app up to date; version 2 is then
 * published and the offered update is accepted. One test reads the download request that
 * Robolectric's DownloadManager kept. The other plays the download host by hand and expects an
 * unsigned package to be refused, with no activity started.
 */
package com.velbedex.apps.GeoFormSurvey;

import static com.velbedex.apps.GeoFormSurvey.SurveyData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import surveyserver.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by onAcceptNewVersion and stopped after each test.
     */
    SurveyServer server;

    @After
    public void onStopServer() {
        if (server != null) server.stop();
    }

    private static boolean onShowing(String description) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        return dialog.isShowing() && description.equals(((TextView) dialog.findViewById(R.id.msd_description)).getText().toString());
    }

    private void onPublish(String version) throws Exception {
        // Rewritten in place; the second check sees the new value without restarting the server.
        Files.write(new File(tmp.getRoot(), "version.txt").toPath(), version.getBytes(StandardCharsets.UTF_8));
    }

    /*
    - the update screen; its check finds the server's version (the one published) newer, and the user accepts
     */
    private Activity onAcceptNewVersion() throws Exception {
        server = SurveyData.onStartServer(tmp.getRoot());
        // Plain text rather than a package, which the second test expects the app to refuse.
        Files.write(new File(tmp.getRoot(), "update.apk").toPath(), "not a signed package".getBytes(StandardCharsets.UTF_8));
        onPublish("1");
        AppHost.startFromLauncher();
        Activity update = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), Activity_Update.class)).get();

        update.findViewById(R.id.btnUpdateCheck).performClick();
        // Published version 1 against the app's own version 1 gives the up-to-date message.
        waitFor(() -> onShowing("Ứng dụng đã được cập nhật phiên bản mới nhất !"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // Published 2 is newer than 1, so this check offers the update.
        onPublish("2");
        update.findViewById(R.id.btnUpdateCheck).performClick();
        waitFor(() -> onShowing("Đã có phiên bản mới. Bạn có muốn cập nhật ngay lúc này ?"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Idles so the accepted update has enqueued its download before the tests read it.
        shadowOf(Looper.getMainLooper()).idle();
        return update;
    }

    @Test
    public void checkSaysUpToDateThenOffersTheNewVersionAndDownloadsIt() throws Exception {
        Activity update = onAcceptNewVersion();
        // Both checks send ver=1, the app's own version, not the published one.
        assertEquals("[GET /check?ver=1, GET /check?ver=1]", server.getRequests().toString());

        // Robolectric's DownloadManager takes the request and keeps it: it fetches nothing
        DownloadManager downloads = (DownloadManager) update.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager host = shadowOf(downloads);
        assertEquals(1, host.getRequestCount());
        // Closed by try-with-resources; moveToFirst reads the single row counted above.
        try (Cursor c = downloads.query(new DownloadManager.Query())) {
            c.moveToFirst();
            assertEquals("http://127.0.0.1:" + server.getPort() + "/update", c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
            // The row's id leads back to the shadow's stored request, whose title and destination
            // are checked.
            DownloadManager.Request request = host.getRequest(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
            assertEquals("FRMS Mobile", shadowOf(request).getTitle().toString());
            assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "FRMS_Mobile_release_latest.apk").getPath(), shadowOf(request).getDestination().getPath());
        }
    }

    @Test
    public void aDownloadedPackageNotSignedLikeTheAppIsNotInstalled() throws Exception {
        Activity update = onAcceptNewVersion();
        // the host's part, by hand: fetch /update into the request's file, then announce the completion
        DownloadManager downloads = (DownloadManager) update.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request;
        try (Cursor c = downloads.query(new DownloadManager.Query())) {
            c.moveToFirst();
            request = shadowOf(downloads).getRequest(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        File apk = new File(shadowOf(request).getDestination().getPath());
        // The destination's directory may not exist under Robolectric, so it is made before
        // writing.
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/update").openStream()) {
            Files.write(apk.toPath(), in.readAllBytes());
        }
        // Marked successful so a query made on completion sees a finished download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        update.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Delivers the broadcast and lets the screen handle it before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Lỗi khi tải bản cập nhật !", ((TextView) update.findViewById(R.id.txtAppMsg)).getText().toString());
        // No activity was started, so nothing was handed on for install.
        assertNull(shadowOf(update).getNextStartedActivity());
    }
}

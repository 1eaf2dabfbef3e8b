/*
 * Tests the map download screen against a local SurveyServer that serves a small folder tree from
 * a temporary folder. onOpenDownload writes the files and starts the server, stopping it again for
 * the offline case. It then runs the launcher start and reaches Activity_Download from the offline
 * layers tab of Activity_Options, returning the controller so a test can pause and resume the
 * screen. Listings and fetches go over the network off the main thread, so the tests wait on
 * conditions. The platform's DownloadManager only records requests, so the test fetches the file
 * itself and then sends the completion broadcast. PlatformEnvironment replaces one Environment
 * method for the whole class.
 */
package com.velbedex.apps.GeoFormSurvey;

import static com.velbedex.apps.GeoFormSurvey.AppHost.idle;
import static com.velbedex.apps.GeoFormSurvey.SurveyData.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import surveyserver.SurveyServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadTest.PlatformEnvironment.class)
public class DownloadTest {

    // the platform's public folder is <external storage>/<type>; Robolectric's resolves Download's "/WB_SURVEY/MAPS/"
    // from the root of this machine's file system
    @Implements(Environment.class)
    public static class PlatformEnvironment extends ShadowEnvironment {
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            // Puts the public folder for a type under external storage: for the type
            // "/WB_SURVEY/MAPS/" this gives <external>/WB_SURVEY/MAPS, where the first test
            // expects hanoi.mbtiles.
            return new File(Environment.getExternalStorageDirectory(), type);
        }
    }

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Set in onOpenDownload; it stays null if a test fails before that point, which onStop allows
     * for.
     */
    private SurveyServer _server;

    @After
    public void onStop() {
        if (_server != null) _server.stop();
    }

    // the server offers maps/Ba Vì/bavi.mbtiles and maps/hanoi.mbtiles (a quarter MB), or is down; Download opened from the offline layers tab
    private ActivityController<Activity_Download> onOpenDownload(boolean serverUp) throws Exception {
        // The folder name holds a space and a non-ASCII letter; the second test opens it and
        // fetches its file by that full name.
        new File(data.getRoot(), "maps/Ba Vì").mkdirs();
        Files.write(new File(data.getRoot(), "maps/Ba Vì/bavi.mbtiles").toPath(), new byte[1024]);
        // 256 × 1024 bytes is exactly 0.25 MB, the size its row must show; the 1024-byte file
        // shows as 0.00 MB at two decimals.
        Files.write(new File(data.getRoot(), "maps/hanoi.mbtiles").toPath(), new byte[256 * 1024]);
        _server = SurveyData.onStartServer(data.getRoot());
        // Stopped right after starting, so the screen's requests find no server.
        if (!serverUp) _server.stop();
        AppHost.startFromLauncher();
        Activity_Options options = AppHost.<Activity_Options>start(new Intent(RuntimeEnvironment.getApplication(), Activity_Options.class)).get();
        ((TabLayout) options.findViewById(R.id.tab_layout)).getTabAt(1).select();
        options.findViewById(R.id.btnDownloadFile).performClick();
        // Returns the controller rather than the activity, so a test can pause and resume the
        // screen.
        return AppHost.start(shadowOf(options).getNextStartedActivity());
    }

    private static String onRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView size = row.findViewById(R.id.txtContentSize);
        // Row text is the name, plus the size only when the size view is visible, so a folder
        // reads as its bare name.
        return ((TextView) row.findViewById(R.id.txtContentName)).getText() + (size.getVisibility() == View.VISIBLE ? " " + size.getText() : "");
    }

    @Test
    public void listingBrowsesFoldersRefreshesAndDownloadsAFileAfterConfirmation() throws Exception {
        Activity_Download download = onOpenDownload(true).get();
        ListView list = download.findViewById(R.id.swipeList);
        TextView path = download.findViewById(R.id.txtContentPath);
        // The adapter is set once the first listing has come back from the server.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("/maps/", path.getText().toString());
        // Two entries: the folder first, then the file.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ba Vì", onRow(list, 0));
        assertEquals("hanoi.mbtiles 0.25 MB", onRow(list, 1));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Clicking a folder lists it, and the path label shows the folder with slashes around it.
        waitFor(() -> path.getText().toString().equals("/maps/Ba Vì/"));
        assertEquals("bavi.mbtiles 0.00 MB", onRow(list, 0));
        // The up arrow returns to the parent listing, with its two entries.
        download.findViewById(R.id.imgContentUp).performClick();
        waitFor(() -> path.getText().toString().equals("/maps/") && list.getAdapter().getCount() == 2);

        // pull to refresh: the folder is asked for again
        View swipe = download.findViewById(R.id.swipeLayout);
        // The requests made so far; the refresh must add one more after this count.
        int asked = _server.getRequests().size();
        long t = SystemClock.uptimeMillis();
        // One down event, then ten 60-pixel moves from y=10 to y=610 over 200 ms, then the
        // release.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 10; i++) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, 10 + i * 60, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 610, 0));
        // Robolectric draws no frames: the spinner's animation ends (and calls onRefresh) in a frame drawn at its frame time
        View screen = download.getWindow().getDecorView();
        // The drawn pixels are never checked; the canvas only gives draw a target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            // Setting the attach info's drawing time to now on each round lets the spinner's
            // animation advance as if a frame were due.
            ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            screen.draw(canvas);
            return _server.getRequests().size() > asked;
        });
        // The request right after the earlier ones asks for the root folder again.
        assertEquals("GET /maps/", _server.getRequests().get(asked));

        // a file: confirmed, then handed to the DownloadManager for WB_SURVEY/MAPS/
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The confirmation names the file in capitals.
        assertTrue(((TextView) confirm.findViewById(R.id.msd_description)).getText().toString().contains("HANOI.MBTILES"));
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        DownloadManager manager = download.getSystemService(DownloadManager.class);
        // Confirming queues exactly one request, aimed at the server's download endpoint with the
        // file's path as the map parameter.
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("http://127.0.0.1:" + _server.getPort() + "/download?map=/maps/hanoi.mbtiles", shadowOf(request).getUri().toString());
        File target = new File(Environment.getExternalStorageDirectory(), "WB_SURVEY/MAPS/hanoi.mbtiles");
        // The destination is WB_SURVEY/MAPS under external storage, as PlatformEnvironment
        // resolves it.
        assertEquals(target.getPath(), shadowOf(request).getDestination().getPath());

        // the host's DownloadManager only records the request: the test fetches it, then reports it done
        target.getParentFile().mkdirs();
        // Fetched over HTTP from the same URI the app handed to DownloadManager, so the served
        // bytes must equal the source file.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.write(target.toPath(), in.readAllBytes());
        }
        assertArrayEquals(Files.readAllBytes(new File(data.getRoot(), "maps/hanoi.mbtiles").toPath()), Files.readAllBytes(target.toPath()));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Id 0 is the id of the first request the shadow DownloadManager recorded.
        download.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle();
        // The completion message names the downloaded file.
        assertEquals("Đã tải xong: hanoi.mbtiles", ((TextView) download.findViewById(R.id.txtAppMsg)).getText().toString());
        // No receiver for the completion action remains once the download is reported done.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void aFolderOpenedWhilePausedCanBeOpenedAgainAndItsFileIsFetchedByItsName() throws Exception {
        ActivityController<Activity_Download> controller = onOpenDownload(true);
        Activity_Download download = controller.get();
        ListView list = download.findViewById(R.id.swipeList);
        TextView path = download.findViewById(R.id.txtContentPath);
        waitFor(() -> list.getAdapter() != null);

        // the answer for "Ba Vì" comes while the screen is paused: it is dropped, and the folder can be opened again
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Pausing right after the click lets the folder's answer arrive while the screen is
        // paused.
        controller.pause();
        // Two requests mean the first listing plus the folder; the sleep and the idle give the
        // late answer time to be delivered while paused.
        waitFor(() -> _server.getRequests().size() == 2);
        Thread.sleep(500);
        idle();
        controller.resume();
        // A second click on the folder is acted on, so the dropped answer did not block further
        // opening.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> path.getText().toString().equals("/maps/Ba Vì/"));

        // its file: the request names it whole, and the server hands over that file
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        DownloadManager.Request request = shadowOf(download.getSystemService(DownloadManager.class)).getRequest(0);
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            // 1024 bytes is the whole of bavi.mbtiles, so the request reached that file.
            assertEquals(1024, in.readAllBytes().length);
        }
    }

    @Test
    public void withoutNetworkItOffersTheWifiSettingsAndTellsTheServerIsOutOfReach() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the screen first offers the Wi-Fi settings.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity_Download download = onOpenDownload(false).get();
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The offer's positive button starts the system's Wi-Fi settings screen.
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(download).getNextStartedActivity().getAction());
        // The message view appears once the failed server request has been handled.
        waitFor(() -> download.findViewById(R.id.txtAppMsg) != null);
        assertEquals("Xảy ra lỗi kết nối tới máy chủ !", ((TextView) download.findViewById(R.id.txtAppMsg)).getText().toString());
    }
}

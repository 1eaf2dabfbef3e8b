/*
 * Runs the sync screen under Robolectric against a local survey server rooted in a temporary
 * folder. Each result is checked three ways: the requests the server logged, the files it left
 * under its root, and each record's sync state in the database. The first test saves three records
 * and reaches the sync screen from the map's sliding menu. It leaves one record out, syncs in two
 * rounds and returns to the map. The second test shows that a refused record and an unreachable
 * server both leave a record unsynced. The view helpers idle the main looper before reading;
 * onShowing does not, so waitFor can poll it.
 */
package com.velbedex.apps.GeoFormSurvey;

import static com.velbedex.apps.GeoFormSurvey.SurveyData.onForm;
import static com.velbedex.apps.GeoFormSurvey.SurveyData.onPhoto;
import static com.velbedex.apps.GeoFormSurvey.SurveyData.onSave;
import static com.velbedex.apps.GeoFormSurvey.SurveyData.onSyncState;
import static com.velbedex.apps.GeoFormSurvey.SurveyData.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;
import com.google.android.gms.maps.model.LatLng;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
import com.velbedex.apps.GeoFormSurvey.Database.FormType;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPoint;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolygon;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolyline;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectWaypoint;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import surveyserver.SurveyServer;

// a tall screen, so that the whole list is laid out
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class SyncTest {

    /**
     * A fresh folder for each test, used as the server's root; the assertions read the uploads
     * back from under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by each test and stopped after it; it stays null if a test fails before starting the
     * server, which the check below allows for.
     */
    SurveyServer server;

    @After
    public void onStopServer() {
        if (server != null) server.stop();
    }

    /**
     * Depth-first walk that appends matching views to found in tree order and returns that same
     * list. A view is kept only when its own visibility is VISIBLE, but the walk still descends
     * into hidden groups, so a visible child of a GONE parent is collected.
     */
    private static List<View> onViews(View view, int id, List<View> found) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) onViews(((ViewGroup) view).getChildAt(i), id, found);
        }
        return found;
    }

    /**
     * Idles first so adapter and layout work already posted has run. Duplicates are kept, and a
     * view with this id that is not a TextView throws ClassCastException.
     */
    private static List<String> onTexts(View root, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (View view : onViews(root, id, new ArrayList<>())) texts.add(((TextView) view).getText().toString());
        return texts;
    }

    /*
    - the user ticks or unticks the row of a record
     */
    private static void onTickRow(View list, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        // Each visible checkbox's parent is its row. Names are matched with endsWith because rows
        // show a gid prefix: "(#7) Tuyến thay đổi" ends with "Tuyến thay đổi". Only the first
        // match is clicked.
        for (View row : onViews(list, R.id.chbSyncItem, new ArrayList<>())) {
            View item = (View) row.getParent();
            if (((TextView) item.findViewById(R.id.txtInfoName)).getText().toString().endsWith(name)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * The latest dialog must be a MaterialDialog or the cast fails; it is also asserted to be
     * showing.
     */
    private static MaterialDialog onDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Exact match on the description text of the latest dialog; false while that dialog is hidden.
     */
    private static boolean onShowing(String description) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        return dialog.isShowing() && description.equals(((TextView) dialog.findViewById(R.id.msd_description)).getText().toString());
    }

    @Test
    public void syncFromTheMapUploadsTheSelectedRecordsAndTheMapReloads() throws Exception {
        server = SurveyData.onStartServer(tmp.getRoot());
        // A saved login; the assertions below expect its account, nva, in the uploaded record and
        // in the upload paths.
        AppHost.saveAccount(SurveyData.ACCOUNT);
        Intent mainIntent = AppHost.startFromLauncher();
        // The point gets two photos and the polygon one, the counts the upload checks expect; the
        // polyline gets none.
        File photo1 = onPhoto("20261210_083000.jpg"), photo2 = onPhoto("20261210_083100.jpg"), photo3 = onPhoto("20261210_090000.jpg");
        List<LatLng> area = Arrays.asList(new LatLng(21.10, 105.40), new LatLng(21.10, 105.41), new LatLng(21.11, 105.41));
        ObjectPoint point = onSave(new ObjectPoint(), DatabaseUtils.tbl_point, "Ô điều tra",
                onForm("form_site.json", FormType.POINT_SITE, new LatLng(21.03, 105.41), null, photo1, photo2), 0);
        ObjectPolygon polygon = onSave(new ObjectPolygon(), DatabaseUtils.tbl_polygon, "Vùng thay đổi",
                onForm("form_change.json", FormType.POLYGON_CHANGE, new LatLng(21.105, 105.405), area, photo3), 0);
        ObjectPolyline polyline = onSave(new ObjectPolyline(), DatabaseUtils.tbl_polyline, "Tuyến thay đổi",
                onForm("form_change.json", FormType.POLYLINE_CHANGE, new LatLng(21.10, 105.405), area.subList(0, 2)), 0);
        ActivityController<Activity_Main> main = SurveyData.onOpenMain(mainIntent, 3);

        // sliding menu item 2 opens the sync screen
        ListView menu = (ListView) main.get()._slidingMenu.findViewById(R.id.lvSlidingMenu);
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        // Robolectric records the started activity instead of launching it, so the test takes the
        // intent and starts the sync screen itself.
        Intent syncIntent = shadowOf(main.get()).getNextStartedActivity();
        // The map is paused and stopped as if covered by the sync screen; it is restarted at the
        // end to check the reload.
        main.pause().stop();
        Activity_Sync sync = AppHost.<Activity_Sync>start(syncIntent).get();
        StickyListHeadersListView list = sync.findViewById(R.id.lvSyncItem);
        waitFor(() -> list.getAdapter() != null);

        // the unsynced records, grouped by type, all ticked; the user leaves the polyline out
        assertEquals(Arrays.asList("Polygons", "Points", "Polylines"), new ArrayList<>(new LinkedHashSet<>(onTexts(list, R.id.txtHeader))));
        assertEquals(3, onTexts(list, R.id.txtInfoName).size());
        AnimCheckBox all = sync.findViewById(R.id.chbCheckAll);
        TextView count = sync.findViewById(R.id.txtSyncItemCount);
        assertEquals("3", count.getText().toString());
        // The check-all box toggles every row: 3 ticked, then 0, then 3 again; unticking the
        // polyline then leaves 2.
        all.performClick();
        assertEquals("0", count.getText().toString());
        all.performClick();
        assertEquals("3", count.getText().toString());
        onTickRow(list, "Tuyến thay đổi");
        assertEquals("2", count.getText().toString());

        // Start, confirmed: one request per record, with its form, the account and its photos
        sync.findViewById(R.id.btnSyncStart).performClick();
        onDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The progress dialog that follows the confirmation; its status view is kept and read
        // after the round ends.
        TextView progress = (TextView) onDialog().findViewById(R.id.txtSyncStatus);
        // Synced records drop out of the reloaded list, so one row left means the round is over.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Synced count over ticked count: 2 of the 2 ticked records.
        assertEquals("Synced 2/2", progress.getText().toString());
        assertEquals(Arrays.asList("POST /sync", "POST /sync"), server.getRequests());
        // The upload layout this test expects under the server root: sync, then account, form type
        // and new-1.
        File pointDir = new File(tmp.getRoot(), "sync/nva/POINT_SITE/new-1");
        JSONObject sent = new JSONObject(new String(Files.readAllBytes(new File(pointDir, "record.json").toPath()), "UTF-8"));
        assertEquals("nva", sent.getString("SURVEY_ACCOUNT"));
        // The saved STEP_1 must arrive unchanged; it is compared as JSON text, so key order
        // matters too.
        assertEquals(new JSONObject(point.getJson()).getJSONObject("STEP_1").toString(), sent.getJSONObject("STEP_1").toString());
        assertArrayEquals(Files.readAllBytes(photo2.toPath()), Files.readAllBytes(new File(pointDir, "pics/20261210_083100.jpg").toPath()));
        assertEquals(2, new File(pointDir, "pics").list().length);
        assertTrue(new File(tmp.getRoot(), "sync/nva/POLYGON_CHANGE/new-1/pics/20261210_090000.jpg").isFile());
        // Sent records are flagged 1; the unticked polyline stays 0 and is the one row left,
        // labelled with its gid.
        assertEquals(1, onSyncState(DatabaseUtils.tbl_point, point.getGid()));
        assertEquals(1, onSyncState(DatabaseUtils.tbl_polygon, polygon.getGid()));
        assertEquals(0, onSyncState(DatabaseUtils.tbl_polyline, polyline.getGid()));
        assertEquals(Arrays.asList("(#" + polyline.getGid() + ") Tuyến thay đổi"), onTexts(list, R.id.txtInfoName));

        // the last one: nothing is left, the success message closes the screen
        sync.findViewById(R.id.btnSyncStart).performClick();
        onDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Only the polyline is ticked now; once it syncs, the all-synced message shows.
        waitFor(() -> onShowing("Tất cả dữ liệu đã được đồng bộ !"));
        assertEquals(1, onSyncState(DatabaseUtils.tbl_polyline, polyline.getGid()));
        onDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(sync.isFinishing());

        // back on the map, the records are reloaded in their synced state
        main.restart().resume();
        waitFor(() -> SurveyData.onRecordMarkers(main.get()).size() == 3
                && SurveyData.onRecordMarkers(main.get()).stream().allMatch(r -> r.getSync() == 1));
    }

    @Test
    public void aRecordTheServerRefusesStaysUnsynced() throws Exception {
        server = SurveyData.onStartServer(tmp.getRoot());
        AppHost.saveAccount(SurveyData.ACCOUNT);
        AppHost.startFromLauncher();
        // a waypoint carries no form: the server answers sync_result false
        ObjectWaypoint waypoint = onSave(new ObjectWaypoint(), DatabaseUtils.tbl_waypoint, "Mốc 1", null, 0);
        Activity sync = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), Activity_Sync.class)).get();
        StickyListHeadersListView list = sync.findViewById(R.id.lvSyncItem);
        waitFor(() -> list.getAdapter() != null);

        sync.findViewById(R.id.btnSyncStart).performClick();
        onDialog().getActionButton(DialogAction.POSITIVE).performClick();
        TextView progress = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtSyncStatus);
        // the list is loaded again once the sync ends, and the user is told what was not synced
        String failed = "Chưa đồng bộ được 1/1 đối tượng. Vui lòng kiểm tra kết nối tới máy chủ và thử lại !";
        // Waiting on both conditions makes sure the server has logged the request before the
        // progress text is read.
        waitFor(() -> server.getRequests().size() == 1 && onShowing(failed));
        assertEquals("Synced 0/1", progress.getText().toString());

        // Unlike a success, the record stays 0, its row stays in the list and the screen stays
        // open.
        assertEquals(0, onSyncState(DatabaseUtils.tbl_waypoint, waypoint.getGid()));
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(sync.isFinishing());

        // the server is out of reach: the same
        onDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // With the server stopped, no request can reach it, yet the same failure message shows and
        // the state stays 0.
        server.stop();
        sync.findViewById(R.id.btnSyncStart).performClick();
        onDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> onShowing(failed));
        assertEquals(0, onSyncState(DatabaseUtils.tbl_waypoint, waypoint.getGid()));
    }
}

/*
 * Tests the export screen from start to finish under Robolectric. Records are saved through the
 * SurveyData helpers, the export activity is opened, and Start is confirmed. The zip written under
 * Global.pathDirExport is then read back and checked. onOpenExport waits for the record list, and
 * onExport clicks Start, confirms, and polls until the latest dialog shows the closing message.
 * onUnzip and onFeatures turn the zip into a name-sorted map and GeoJSON feature arrays. Each of
 * the three tests saves the account and starts from the launcher before saving records.
 */
package com.velbedex.apps.GeoFormSurvey;

import static com.velbedex.apps.GeoFormSurvey.SurveyData.onForm;
import static com.velbedex.apps.GeoFormSurvey.SurveyData.onPhoto;
import static com.velbedex.apps.GeoFormSurvey.SurveyData.onSave;
import static com.velbedex.apps.GeoFormSurvey.SurveyData.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
import com.velbedex.apps.GeoFormSurvey.Database.FormType;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPoint;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolygon;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolyline;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

// a tall screen, so that the whole list is laid out
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ExportTest {

    /**
     * Searches depth first, parent before children, and returns the first view of the given type
     * whose id matches (0 matches any) and whose text ends with the given suffix (null matches
     * any). A non-null text needs a TextView type, because the match casts the view.
     */
    private static <T extends View> T onFind(View view, Class<T> type, int id, String text) {
        // A ViewGroup that matches is returned at once, so its children are never searched.
        if (type.isInstance(view) && (id == 0 || view.getId() == id)
                && (text == null || ((TextView) view).getText().toString().endsWith(text))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = onFind(((ViewGroup) view).getChildAt(i), type, id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A TreeMap keeps entry names in sorted order, and the layout assertion in the share test
     * depends on that order.
     */
    private static Map<String, byte[]> onUnzip(byte[] zip) throws Exception {
        Map<String, byte[]> entries = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // Directory entries are skipped. readAllBytes reads only the current entry, up to
                // its end.
                if (!entry.isDirectory()) entries.put(entry.getName(), in.readAllBytes());
            }
        }
        return entries;
    }

    private static JSONArray onFeatures(Map<String, byte[]> zip, String name) throws Exception {
        // Decodes the named entry as UTF-8 and returns its top-level "features" array.
        return new JSONObject(new String(zip.get(name), StandardCharsets.UTF_8)).getJSONArray("features");
    }

    /*
    - another app on the device that takes files of this type by ACTION_SEND
     */
    private static void onInstallReceiver(String pkg, String type) throws Exception {
        // The package and class name only need to be registered, not to exist, so the share sheet
        // has a target to resolve.
        ComponentName activity = new ComponentName(pkg, pkg + ".SendActivity");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The activity must be known to the shadow package manager before the filter below can be
        // attached to it.
        shadowOf(pm).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The data type is a MIME type, so only ACTION_SEND intents carrying that type resolve to
        // this activity.
        filter.addDataType(type);
        shadowOf(pm).addIntentFilterForActivity(activity, filter);
    }

    // the export screen, its list of records loaded
    private static Activity onOpenExport() {
        Activity export = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), Activity_Export.class)).get();
        StickyListHeadersListView list = export.findViewById(R.id.lvExportItem);
        // A non-null adapter marks the records as loaded, which the row lookups and the count
        // checks depend on.
        waitFor(() -> list.getAdapter() != null);
        return export;
    }

    // Start, confirmed: the export runs until its closing message shows
    private static void onExport(Activity export, String message) {
        // Start first opens a confirmation dialog, and its positive button runs the export.
        export.findViewById(R.id.btnExportStart).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Polls until the latest dialog, which is by then the result dialog, is showing with a
        // description that starts with the message. A prefix match allows extra text after it.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.msd_description)).getText().toString().startsWith(message));
    }

    @Test
    public void aFailedExportIsToldInADialogTheUserCanClose() throws Exception {
        AppHost.saveAccount(SurveyData.ACCOUNT);
        AppHost.startFromLauncher();
        // One point is saved so that the export has a record to write before it fails on the
        // folder.
        onSave(new ObjectPoint(), DatabaseUtils.tbl_point, "Ô điều tra",
                onForm("form_site.json", FormType.POINT_SITE, new LatLng(21.03, 105.41), null), 0);
        // the export folder cannot be made: a file stands where its parent should be
        Global.pathDirExport = onPhoto("EXPORT").getPath() + "/EXPORT/";
        Activity export = onOpenExport();
        onExport(export, "Failed to export data");
        // After the failure the latest dialog is the message dialog. Its positive button must be
        // visible, and clicking it must close the dialog.
        MaterialDialog failed = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, failed.getActionButton(DialogAction.POSITIVE).getVisibility());
        failed.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(failed.isShowing());
    }

    @Test
    public void selectedRecordsAreExportedAsGeoJsonZipAndShared() throws Exception {
        AppHost.saveAccount(SurveyData.ACCOUNT);
        AppHost.startFromLauncher();
        // The photo file names come back as zip entry names, under a folder named after the owning
        // record's gid.
        File photo1 = onPhoto("20261210_083000.jpg"), photo2 = onPhoto("20261210_090000.jpg");
        // The polygon uses all three vertices and the polyline uses only the first two.
        List<LatLng> area = Arrays.asList(new LatLng(21.10, 105.40), new LatLng(21.10, 105.41), new LatLng(21.11, 105.41));
        ObjectPoint site = onSave(new ObjectPoint(), DatabaseUtils.tbl_point, "Ô điều tra",
                onForm("form_site.json", FormType.POINT_SITE, new LatLng(21.03, 105.41), null, photo1), 1);
        onSave(new ObjectPoint(), DatabaseUtils.tbl_point, "Ô tiêu chuẩn",
                onForm("form_otc.json", FormType.POINT_OTC, new LatLng(21.04, 105.42), null), 0);
        ObjectPolygon polygon = onSave(new ObjectPolygon(), DatabaseUtils.tbl_polygon, "Vùng thay đổi",
                onForm("form_change.json", FormType.POLYGON_CHANGE, new LatLng(21.105, 105.405), area, photo2), 0);
        ObjectPolyline polyline = onSave(new ObjectPolyline(), DatabaseUtils.tbl_polyline, "Tuyến thay đổi",
                onForm("form_change.json", FormType.POLYLINE_CHANGE, new LatLng(21.10, 105.405), area.subList(0, 2)), 0);

        Activity export = onOpenExport();
        StickyListHeadersListView list = export.findViewById(R.id.lvExportItem);
        // Idling the main looper lays out the list rows and updates the selection count.
        shadowOf(Looper.getMainLooper()).idle();
        // every record, synced or not; the user leaves the OTC plot out
        TextView count = export.findViewById(R.id.txtSyncItemCount);
        assertEquals("4", count.getText().toString());
        ((View) onFind(list, TextView.class, R.id.txtInfoName, "Ô tiêu chuẩn").getParent().getParent())
                .findViewById(R.id.chbSyncItem).performClick();
        // The row's checkbox sits two parents above its name text. Unchecking the OTC plot drops
        // the count from 4 to 3, so that record is left out of the export.
        assertEquals("3", count.getText().toString());

        onExport(export, "Data exported successfully");

        // Exactly one file is expected in the folder. Its name is Export_, eight digits, an
        // underscore, six digits and .zip.
        String[] exported = new File(Global.pathDirExport).list();
        assertEquals(1, exported.length);
        assertTrue(exported[0], exported[0].matches("Export_\\d{8}_\\d{6}\\.zip"));
        // The raw bytes are kept so that the size reported by the content provider can be compared
        // later.
        byte[] zipBytes = Files.readAllBytes(new File(Global.pathDirExport, exported[0]).toPath());
        Map<String, byte[]> zip = onUnzip(zipBytes);
        // In sorted order, each table's .geojson comes first, then its photos under table/gid/.
        // The polyline has no photo, so tbl_polylines has no folder.
        assertEquals(Arrays.asList("tbl_points.geojson", "tbl_points/" + site.getGid() + "/20261210_083000.jpg",
                "tbl_polygons.geojson", "tbl_polygons/" + polygon.getGid() + "/20261210_090000.jpg", "tbl_polylines.geojson"),
                Arrays.asList(zip.keySet().toArray()));
        // The site photo is stored in the zip byte for byte.
        assertArrayEquals(Files.readAllBytes(photo1.toPath()), zip.get("tbl_points/" + site.getGid() + "/20261210_083000.jpg"));

        JSONArray points = onFeatures(zip, "tbl_points.geojson");
        // Only the site point is in tbl_points, because the OTC plot was unchecked.
        assertEquals(1, points.length());
        JSONObject point = points.getJSONObject(0);
        // A feature's id is the record's gid written as a string.
        assertEquals(String.valueOf(site.getGid()), point.getString("id"));
        // Coordinates are longitude first, then latitude, then a 0 altitude. For example,
        // LatLng(21.03, 105.41) becomes [105.41,21.03,0].
        assertEquals("[105.41,21.03,0]", point.getJSONObject("geometry").getJSONArray("coordinates").toString());
        JSONObject properties = point.getJSONObject("properties");
        assertEquals("Hà Nội", properties.getString("province"));
        assertEquals("Ba Trại", properties.getString("commune"));
        assertEquals("Nguyễn Văn B", properties.getString("owner_name"));
        assertEquals("Luồng", properties.getString("species_name"));
        assertEquals("2026-12-10", properties.getString("survey_date"));
        // survey_photo holds the record's folder path inside the zip, not a file name.
        assertEquals("/tbl_points/" + site.getGid(), properties.getString("survey_photo"));
        assertEquals("nva", properties.getString("survey_account"));

        JSONArray ring = onFeatures(zip, "tbl_polygons.geojson").getJSONObject(0).getJSONObject("geometry")
                .getJSONArray("coordinates").getJSONArray(0);
        // The ring is closed by repeating the first vertex: three vertices plus the repeat give 4
        // positions.
        assertEquals(4, ring.length());
        assertEquals(ring.getJSONArray(0).toString(), ring.getJSONArray(3).toString());
        JSONObject line = onFeatures(zip, "tbl_polylines.geojson").getJSONObject(0);
        assertEquals("LineString", line.getJSONObject("geometry").getString("type"));
        // The two positions come from area.subList(0, 2).
        assertEquals(2, line.getJSONObject("geometry").getJSONArray("coordinates").length());
        // The polyline gets a folder path in survey_photo even though it has no photo entry in the
        // zip.
        assertEquals("/tbl_polylines/" + polyline.getGid(), line.getJSONObject("properties").getString("survey_photo"));

        // Share: the sheet offers the apps that take a zip; the one picked gets a link the provider resolves to the zip
        onInstallReceiver("com.example.files", "application/zip");
        // A text/plain receiver is registered so the check below can show that the sheet filters
        // out apps that don't take a zip.
        onInstallReceiver("com.example.notes", "text/plain");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The success dialog's positive button opens the share sheet, and idling lets the sheet
        // show.
        shadowOf(Looper.getMainLooper()).idle();
        // An id of 0 and a null text match the first GridView anywhere inside the bottom sheet.
        GridView apps = onFind(export.findViewById(R.id.bottomsheet), GridView.class, 0, null);
        // Only the application/zip receiver is offered.
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        // Picking the entry starts the ACTION_SEND intent aimed at that app's component.
        Intent shared = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.example.files", shared.getComponent().getPackageName());
        // The read grant lets the receiving app open the content URI.
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The stream URI resolves through the content resolver to the zip. Its display name must
        // equal the file name and its size the zip's byte length.
        try (Cursor file = export.getContentResolver().query((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(exported[0], file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(zipBytes.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void polygonWithoutTrackLogIsExportedWithAnEmptyRing() throws Exception {
        AppHost.saveAccount(SurveyData.ACCOUNT);
        AppHost.startFromLauncher();
        // No vertex list is passed, so the polygon has no track log.
        ObjectPolygon polygon = onSave(new ObjectPolygon(), DatabaseUtils.tbl_polygon, "Vùng thay đổi",
                onForm("form_change.json", FormType.POLYGON_CHANGE, new LatLng(21.105, 105.405), null), 0);

        Activity export = onOpenExport();
        onExport(export, "Data exported successfully");

        // The export folder holds only this one zip.
        File zip = new File(Global.pathDirExport, new File(Global.pathDirExport).list()[0]);
        JSONObject feature = onFeatures(onUnzip(Files.readAllBytes(zip.toPath())), "tbl_polygons.geojson").getJSONObject(0);
        assertEquals(String.valueOf(polygon.getGid()), feature.getString("id"));
        // The geometry keeps one ring, and that ring is empty.
        assertEquals("[[]]", feature.getJSONObject("geometry").getJSONArray("coordinates").toString());
    }
}

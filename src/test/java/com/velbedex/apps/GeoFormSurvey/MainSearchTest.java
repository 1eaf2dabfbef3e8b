/*
 * Robolectric test of Main's record search in the secondary sliding menu. Five records of four
 * types are saved before Main opens; the polyline's date is then rewritten so a date keyword
 * matches only it. The test opens the search, types keywords into the input and compares the
 * adapter's items in order, as "Type:name" strings, against the expected list, waiting for the
 * filter to finish. Tapping a hit must close the search, show the record's sheet and zoom the
 * camera to the record.
 */
package com.velbedex.apps.GeoFormSurvey;

import static com.velbedex.apps.GeoFormSurvey.AppHost.idle;
import static com.velbedex.apps.GeoFormSurvey.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.maps.model.CameraPosition;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPoint;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolygon;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolyline;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectWaypoint;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainSearchTest {

    // the hits listed, in the order shown: "Type:name"
    private static void assertHits(String expected, ExpandableStickyListHeadersListView list) {
        // The filter may finish after the text is set, so this waits for the adapter and the
        // expected text before asserting; the assert then reports the difference if the wait ends
        // without a match.
        SurveyData.waitFor(() -> list.getAdapter() != null && expected.equals(onHits(list)));
        assertEquals(expected, onHits(list));
    }

    private static String onHits(ExpandableStickyListHeadersListView list) {
        StickyListHeadersAdapter adapter = list.getAdapter();
        List<String> hits = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // "ObjectPoint" becomes "Point", and so on, so the expected strings stay short; every
            // item is cast to ObjectSurvey.
            hits.add(item.getClass().getSimpleName().replace("Object", "") + ":" + ((com.velbedex.apps.GeoFormSurvey.Database.ObjectSurvey) item).getName());
        }
        return hits.toString();
    }

    @Test
    public void aKeywordListsMatchingRecordsByTypeAndAHitOpensItsMenuAndZoomsToIt() {
        Activity_Main main = onOpen(() -> {
            SurveyData.onSave(new ObjectWaypoint(), DatabaseUtils.tbl_waypoint, "Mốc Đồi Thông", json(21.031, 105.851), 0);
            SurveyData.onSave(new ObjectPoint(), DatabaseUtils.tbl_point, "Ô điều tra", json(21.029, 105.849), 0);
            SurveyData.onSave(new ObjectPoint(), DatabaseUtils.tbl_point, "Ô tiêu chuẩn", json(21.0295, 105.8495), 0);
            SurveyData.onSave(new ObjectPolygon(), DatabaseUtils.tbl_polygon, "Vùng thay đổi", json(21.028, 105.852), 0);
            ObjectPolyline line = SurveyData.onSave(new ObjectPolyline(), DatabaseUtils.tbl_polyline, "Tuyến đường", json(21.032, 105.848), 0);
            // The new date is written back to the polyline row, so the date search below finds
            // only this record.
            line.setDate("09-11-2026 07:00:00");
            Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), line, DatabaseUtils.tbl_polyline);
        }, 5).get();

        // the search menu opens with every record, grouped by type (polygons, points, polylines, waypoints), newest first
        main.findViewById(R.id.imgSearch).performClick();
        idle();
        assertTrue(main._slidingMenu.isSecondaryMenuShowing());
        ExpandableStickyListHeadersListView list = main.findViewById(R.id.lvSlidingSticky);
        // Within the points, "Ô tiêu chuẩn" was saved second and is listed first.
        assertHits("[Polygon:Vùng thay đổi, Point:Ô tiêu chuẩn, Point:Ô điều tra, Polyline:Tuyến đường, Waypoint:Mốc Đồi Thông]", list);

        EditText input = main._slidingMenu.findViewById(R.id.txtSearchInput);
        input.setText("doi thong");   // the name typed without its diacritics
        assertHits("[Waypoint:Mốc Đồi Thông]", list);
        input.setText("#2");          // a GID
        // "#2" matches only the second row saved to the point table.
        assertHits("[Point:Ô tiêu chuẩn]", list);
        input.setText("09-11-2026");  // a date
        assertHits("[Polyline:Tuyến đường]", list);

        // the hit tapped: the search closes, the polyline's menu opens and the map zooms to it
        ListView rows = list.getWrappedList();
        // The click passes the adapter's id for position 0, so the handler gets the same id as a
        // real tap.
        rows.performItemClick(null, 0, ((StickyListHeadersAdapter) list.getAdapter()).getItemId(0));
        idle();
        // Lets the camera animation finish before the camera is read.
        AppHost.onMap(main).settleCamera();
        idle();
        assertFalse(main._slidingMenu.isSecondaryMenuShowing());
        assertTrue(((BottomSheetLayout) main.findViewById(R.id.rootFrame)).isSheetShowing());
        CameraPosition camera = main._googleMap.getCameraPosition();
        assertEquals(21.032, camera.target.latitude, 1e-6);
        assertEquals(105.848, camera.target.longitude, 1e-6);
        assertEquals(main._googleMap.getMaxZoomLevel(), camera.zoom, 1e-3);
    }
}

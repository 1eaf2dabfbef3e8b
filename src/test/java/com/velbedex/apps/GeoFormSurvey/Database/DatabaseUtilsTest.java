package com.velbedex.apps.GeoFormSurvey.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/*
- the survey database as Activity_Splash creates it and Activity_Main writes and reads it: every call gets a fresh
  connection from getDatabase, which the call closes
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    DatabaseUtils utils = new DatabaseUtils();

    private String onCreateSurveyDatabase() {
        String path = new File(tmp.getRoot(), "dbForestSurvey.db").getAbsolutePath();
        SQLiteDatabase database = utils.initDatabase(RuntimeEnvironment.getApplication(), path);
        assertTrue(utils.onCreateTableSurvey(database, DatabaseUtils.tbl_point));
        assertTrue(utils.onCreateTableSurvey(database, DatabaseUtils.tbl_polygon));
        assertTrue(utils.onCreateTableSurvey(database, DatabaseUtils.tbl_polyline));
        assertTrue(utils.onCreateTableSurvey(database, DatabaseUtils.tbl_waypoint));
        database.close();
        return path;
    }

    private ObjectPoint point(String name, double lat, double lng, int sync) {
        ObjectPoint point = new ObjectPoint();
        point.setName(name);
        point.setDate("10-12-2026 08:30:00");
        point.setLat(lat);
        point.setLng(lng);
        point.setJson("{\"FORM_TYPE\":\"POINT_SITE\"}");
        point.setSync(sync);
        return point;
    }

    @Test
    public void pointIsSavedReadBackUpdatedListedAndDeleted() {
        String path = onCreateSurveyDatabase();

        // a new point is saved, then read back by the highest GID to learn its id (Main.onPointMarkerSave)
        assertTrue(utils.onInsertObjectSurvey(utils.getDatabase(path), point("Ô điều tra", 21.0285, 105.8542, 0), DatabaseUtils.tbl_point));
        ObjectSurvey saved = utils.getObjectSurveyByMaxGid(utils.getDatabase(path), DatabaseUtils.tbl_point);
        assertEquals(1, saved.getGid());
        assertEquals("Ô điều tra", saved.getName());
        assertEquals(21.0285, saved.getLat(), 1e-9);
        assertEquals(105.8542, saved.getLng(), 1e-9);
        assertEquals(0, saved.getSync());

        assertTrue(utils.onInsertObjectSurvey(utils.getDatabase(path), point("Điểm thay đổi", 20.5, 105.1, 0), DatabaseUtils.tbl_point));
        assertEquals(2, utils.getObjectSurveyByMaxGid(utils.getDatabase(path), DatabaseUtils.tbl_point).getGid());

        // the first one is synced: it leaves the not-synced list that Activity_Sync uploads
        ObjectPoint first = point("Ô điều tra 1", 21.0285, 105.8542, ObjectSurvey.FLAG_SYNCED);
        first.setGid(1);
        assertTrue(utils.onUpdateObjectSurvey(utils.getDatabase(path), first, DatabaseUtils.tbl_point));
        ArrayList<ObjectPoint> notSynced = utils.getAllRecordObjectPointNotSync(utils.getDatabase(path));
        assertEquals(1, notSynced.size());
        assertEquals(2, notSynced.get(0).getGid());

        // all records, newest first, as the map loads them
        ArrayList<ObjectPoint> all = utils.getAllRecordObjectPoint(utils.getDatabase(path));
        assertEquals(2, all.size());
        assertEquals("Ô điều tra 1", all.get(1).getName());
        assertEquals(ObjectSurvey.FLAG_SYNCED, all.get(1).getSync());

        assertTrue(utils.onDeleteObjectSurvey(utils.getDatabase(path), first, DatabaseUtils.tbl_point));
        assertEquals(1, utils.getAllRecordObjectPoint(utils.getDatabase(path)).size());
        assertTrue(utils.getAllRecordObjectWaypoint(utils.getDatabase(path)).isEmpty());
    }

    @Test
    public void missingRowsAndMissingFileAreReportedNotThrown() {
        String path = onCreateSurveyDatabase();
        // a table that exists already is not created again
        SQLiteDatabase database = utils.getDatabase(path);
        assertFalse(utils.onCreateTableSurvey(database, DatabaseUtils.tbl_point));
        database.close();
        // an empty table reads back as GID 0; updating or deleting a row that is gone reports false
        assertEquals(0, utils.getObjectSurveyByMaxGid(utils.getDatabase(path), DatabaseUtils.tbl_waypoint).getGid());
        ObjectWaypoint gone = new ObjectWaypoint();
        gone.setGid(42);
        assertFalse(utils.onUpdateObjectSurvey(utils.getDatabase(path), gone, DatabaseUtils.tbl_waypoint));
        assertFalse(utils.onDeleteObjectSurvey(utils.getDatabase(path), gone, DatabaseUtils.tbl_waypoint));
        // a survey database that is not there cannot be opened: nothing is written
        String missing = new File(tmp.getRoot(), "none.db").getAbsolutePath();
        assertNull(utils.getDatabase(missing));
        assertFalse(utils.onInsertObjectSurvey(utils.getDatabase(missing), gone, DatabaseUtils.tbl_waypoint));
        assertFalse(new File(missing).exists());
    }
}

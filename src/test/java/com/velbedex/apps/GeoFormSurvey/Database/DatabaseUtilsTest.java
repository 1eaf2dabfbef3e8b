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

/*
- the survey database as Activity_Splash creates it and Activity_Main writes and reads it: every call gets a fresh
  connection from getDatabase, which the call closes
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    DatabaseUtils utils = new DatabaseUtils();

    /**
     * Builds the four tables once and closes the connection, so every later call opens its own
     * from getDatabase.
     */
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
        // getDatabase gives null for a file that is not there.
        assertNull(utils.getDatabase(missing));
        // The insert receives that null connection and reports false instead of throwing.
        assertFalse(utils.onInsertObjectSurvey(utils.getDatabase(missing), gone, DatabaseUtils.tbl_waypoint));
        // Neither the open nor the insert creates the file.
        assertFalse(new File(missing).exists());
    }
}

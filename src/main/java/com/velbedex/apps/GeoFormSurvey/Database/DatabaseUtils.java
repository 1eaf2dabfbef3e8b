/*
 * Reads and writes survey records in SQLite tables that all share one layout: an auto-numbered
 * GID, then NAME, DATE, LAT, LNG, a JSON text payload and a SYNC integer. A caller first gets a
 * handle from initDatabase or getDatabase and creates each table once with onCreateTableSurvey. It
 * then passes a handle and a table name to the insert, update, delete and query methods, which
 * copy fields between the model objects and ContentValues or Cursor rows. Every data method given
 * a non-null handle closes it before returning, so each call needs a freshly opened database. The
 * four fixed table names feed the list readers, which return rows newest first, either all of them
 * or only those whose SYNC is 0.
 */
package com.velbedex.apps.GeoFormSurvey.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Holds no instance state, only the static table names, so any instance behaves the same and may
 * be created per call.
 */
public class DatabaseUtils {
    /**
     * Table names read by the fixed-table list readers below. They are public and not final, so
     * assigning to one changes which table those readers query for every caller.
     */
    public static String tbl_polygon = "tbl_polygon";
    public static String tbl_polyline = "tbl_polyline";
    public static String tbl_point = "tbl_point";
    public static String tbl_waypoint = "tbl_waypoint";

    /**
     * Opens the database at path through the Context, creating the file if it does not exist yet.
     * Any failure returns null instead of throwing; the data methods treat a null handle as "do
     * nothing" and return false or an empty result.
     */
    public SQLiteDatabase initDatabase(Context context, String path) {
        try {
            return context.openOrCreateDatabase(path, SQLiteDatabase.CREATE_IF_NECESSARY, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens an already existing database file read-write without creating it. A missing or
     * unopenable file yields null rather than an exception, so check the result before passing it
     * on.
     */
    public SQLiteDatabase getDatabase(String path) {
        try {
            return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates nameTable with the shared survey layout and returns whether execSQL succeeded. The
     * statement has no IF NOT EXISTS, so calling it for a table that already exists throws inside
     * and returns false; false therefore means "not created by this call", not "table absent".
     * Unlike the data methods, it leaves db open.
     */
    public boolean onCreateTableSurvey(SQLiteDatabase db, String nameTable) {
        try {
            // The name is wrapped in double quotes here, but the query methods insert it unquoted,
            // so table names used across this class must be valid plain SQL identifiers.
            // AUTOINCREMENT stops GIDs from being reused: after rows 1, 2 and 3 are written and
            // row 3 deleted, the next insert gets GID 4, not 3.
            String SQL_CREATE_TABLE = "CREATE TABLE \"" + nameTable + "\" ("
                    + "\"GID\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "\"NAME\"  TEXT,"
                    + "\"DATE\"  TEXT,"
                    + "\"LAT\"  TEXT,"
                    + "\"LNG\"  TEXT,"
                    + "\"JSON\"  TEXT,"
                    + "\"SYNC\"  INTEGER);";
            db.execSQL(SQL_CREATE_TABLE);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Inserts one row built from object and reports success. GID is not put, so SQLite assigns the
     * next value, and the object's own GID is left unchanged; read the row back with
     * getObjectSurveyByMaxGid if the new GID is needed.
     */
    public boolean onInsertObjectSurvey(SQLiteDatabase db, ObjectSurvey object, String nameTable) {
        if (db != null) {
            ContentValues MyCon = new ContentValues();
            MyCon.put("NAME", object.getName());
            MyCon.put("DATE", object.getDate());
            MyCon.put("LAT", object.getLat());
            MyCon.put("LNG", object.getLng());
            MyCon.put("JSON", object.getJson());
            MyCon.put("SYNC", object.getSync());
            // insert returns the new row id, or -1 when the insert fails (for example because the
            // table does not exist), so -1 is the only value mapped to false below.
            long result = db.insert(nameTable, null, MyCon);
            // The handle is closed right after the write, so the caller cannot reuse db for
            // another call and must reopen the file first.
            db.close();
            if (result != -1) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Overwrites every column except GID in the row whose GID equals object.getGid(), so the
     * object must carry the GID of an existing row. Returns true only when at least one row
     * changed: updating GID 7 in a table holding GIDs 1 to 3 affects 0 rows and returns false.
     */
    public boolean onUpdateObjectSurvey(SQLiteDatabase db, ObjectSurvey object, String nameTable) {
        if (db != null) {
            ContentValues MyCon = new ContentValues();
            MyCon.put("NAME", object.getName());
            MyCon.put("DATE", object.getDate());
            MyCon.put("LAT", object.getLat());
            MyCon.put("LNG", object.getLng());
            MyCon.put("JSON", object.getJson());
            MyCon.put("SYNC", object.getSync());
            // The GID is concatenated straight into the WHERE clause with no bind arguments, so
            // only rows with exactly that GID are touched.
            int result = db.update(nameTable, MyCon, "GID = " + object.getGid(), null);
            db.close();
            if (result != 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Deletes the row matching object's GID; no other field of object is read. Returns false when
     * db is null or no row matched, and closes a non-null handle in both cases.
     */
    public boolean onDeleteObjectSurvey(SQLiteDatabase db, ObjectSurvey object, String nameTable) {
        if (db != null) {
            int result = db.delete(nameTable, "GID = " + object.getGid(), null);
            db.close();
            if (result != 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the row with the largest GID, which with AUTOINCREMENT is the most recently inserted
     * row still present. On an empty table MAX(GID) is NULL, no row matches, and a fresh
     * ObjectSurvey with default values comes back rather than null. Null is returned only for a
     * null handle or when the query or a column read throws, such as for an unknown table.
     */
    public ObjectSurvey getObjectSurveyByMaxGid(SQLiteDatabase db, String nametable) {
        Cursor cursor;
        if (db != null) {
            try {
                ObjectSurvey objectSurvey = new ObjectSurvey();
                // The subquery finds the maximum GID and the outer query selects the full row
                // holding it; GID is unique, so at most one row matches.
                String sql = "SELECT * FROM " + nametable + " WHERE GID IN (" + "SELECT MAX(GID) FROM " + nametable + ");";
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    // The do/while(false) body runs exactly once, so only the first row is copied
                    // into objectSurvey.
                    do {
                        objectSurvey.setGid(cursor.getInt(cursor.getColumnIndex("GID")));
                        objectSurvey.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                        objectSurvey.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
                        // LAT and LNG are TEXT columns but are read with getDouble, relying on
                        // SQLite to convert the stored text to a number.
                        objectSurvey.setLat(cursor.getDouble(cursor.getColumnIndex("LAT")));
                        objectSurvey.setLng(cursor.getDouble(cursor.getColumnIndex("LNG")));
                        objectSurvey.setJson(cursor.getString(cursor.getColumnIndex("JSON")));
                        objectSurvey.setSync(cursor.getInt(cursor.getColumnIndex("SYNC")));
                    } while (false);
                }
                cursor.close();
                db.close();
                return objectSurvey;
            } catch (Exception e) {
                // The failure path also closes db, so the handle is closed whichever way the
                // method returns.
                db.close();
                return null;
            }
        }
        return null;
    }

    /**
     * Looks up one row by its GID with the same single-row copy and close behaviour as
     * getObjectSurveyByMaxGid. A GID with no row returns an ObjectSurvey with default values, not
     * null, so absence must be detected from the returned fields; null means a null handle or a
     * failed query.
     */
    public ObjectSurvey getObjectSurveyByGid(SQLiteDatabase db, String nametable, int gid) {
        Cursor cursor;
        if (db != null) {
            try {
                ObjectSurvey objectSurvey = new ObjectSurvey();
                // gid is an int, so concatenating it adds only digits to the statement.
                String sql = "SELECT * FROM " + nametable + " WHERE GID = " + gid + ";";
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        objectSurvey.setGid(cursor.getInt(cursor.getColumnIndex("GID")));
                        objectSurvey.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                        objectSurvey.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
                        objectSurvey.setLat(cursor.getDouble(cursor.getColumnIndex("LAT")));
                        objectSurvey.setLng(cursor.getDouble(cursor.getColumnIndex("LNG")));
                        objectSurvey.setJson(cursor.getString(cursor.getColumnIndex("JSON")));
                        objectSurvey.setSync(cursor.getInt(cursor.getColumnIndex("SYNC")));
                    } while (false);
                }
                cursor.close();
                db.close();
                return objectSurvey;
            } catch (Exception e) {
                db.close();
                return null;
            }
        }
        return null;
    }

    /**
     * Returns every row of nametable newest first: rows with GIDs 1, 2 and 3 come back as 3, 2, 1.
     * A null handle gives an empty list. An exception during the read is swallowed, so the list
     * keeps whatever rows were copied before it, possibly none, and the caller cannot tell a
     * failed read from an empty table.
     */
    public ArrayList<ObjectSurvey> getAllRecordObjectSurvey(SQLiteDatabase db, String nametable) {
        ArrayList<ObjectSurvey> objectSurveys = new ArrayList<>();
        String sql = "SELECT * FROM " + nametable + " ORDER BY GID DESC;";
        Cursor cursor;
        if (db != null) {
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        // A new object is created for each row; reusing one would make every list
                        // entry point to the same object holding the last row.
                        ObjectSurvey objectSurvey = new ObjectSurvey();
                        objectSurvey.setGid(cursor.getInt(cursor.getColumnIndex("GID")));
                        objectSurvey.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                        objectSurvey.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
                        objectSurvey.setLat(cursor.getDouble(cursor.getColumnIndex("LAT")));
                        objectSurvey.setLng(cursor.getDouble(cursor.getColumnIndex("LNG")));
                        objectSurvey.setJson(cursor.getString(cursor.getColumnIndex("JSON")));
                        objectSurvey.setSync(cursor.getInt(cursor.getColumnIndex("SYNC")));
                        objectSurveys.add(objectSurvey);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
            }
            // Closed outside the try so the handle is released whether the read succeeded or
            // threw.
            db.close();
        }
        return objectSurveys;
    }


    /**
     * Same newest-first read and error handling as getAllRecordObjectSurvey, but fixed to the
     * table named by tbl_waypoint and producing ObjectWaypoint items.
     */
    public ArrayList<ObjectWaypoint> getAllRecordObjectWaypoint(SQLiteDatabase db) {
        ArrayList<ObjectWaypoint> objectWaypoints = new ArrayList<>();
        String sql = "SELECT * FROM " + tbl_waypoint + " ORDER BY GID DESC;";
        Cursor cursor;
        if (db != null) {
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        ObjectWaypoint objectWaypoint = new ObjectWaypoint();
                        // Each loaded item starts with selected set to true; selection is not
                        // stored in the table, so it is never restored from earlier state.
                        objectWaypoint.setSelected(true);
                        objectWaypoint.setGid(cursor.getInt(cursor.getColumnIndex("GID")));
                        objectWaypoint.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                        objectWaypoint.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
                        objectWaypoint.setLat(cursor.getDouble(cursor.getColumnIndex("LAT")));
                        objectWaypoint.setLng(cursor.getDouble(cursor.getColumnIndex("LNG")));
                        objectWaypoint.setJson(cursor.getString(cursor.getColumnIndex("JSON")));
                        objectWaypoint.setSync(cursor.getInt(cursor.getColumnIndex("SYNC")));
                        objectWaypoints.add(objectWaypoint);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
            }
            db.close();
        }
        return objectWaypoints;
    }

    /**
     * Reads every row of the tbl_point table newest first into ObjectPoint items, each marked
     * selected; a null handle or failed query gives an empty or partial list.
     */
    public ArrayList<ObjectPoint> getAllRecordObjectPoint(SQLiteDatabase db) {
        ArrayList<ObjectPoint> objectPoints = new ArrayList<>();
        String sql = "SELECT * FROM " + tbl_point + " ORDER BY GID DESC;";
        Cursor cursor;
        if (db != null) {
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        ObjectPoint objectPoint = new ObjectPoint();
                        objectPoint.setSelected(true);
                        objectPoint.setGid(cursor.getInt(cursor.getColumnIndex("GID")));
                        objectPoint.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                        objectPoint.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
                        objectPoint.setLat(cursor.getDouble(cursor.getColumnIndex("LAT")));
                        objectPoint.setLng(cursor.getDouble(cursor.getColumnIndex("LNG")));
                        objectPoint.setJson(cursor.getString(cursor.getColumnIndex("JSON")));
                        objectPoint.setSync(cursor.getInt(cursor.getColumnIndex("SYNC")));
                        objectPoints.add(objectPoint);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
            }
            db.close();
        }
        return objectPoints;
    }

    /**
     * Reads every row of the tbl_polygon table newest first into ObjectPolygon items, each marked
     * selected, closing db afterwards as the other readers do.
     */
    public ArrayList<ObjectPolygon> getAllRecordObjectPolygon(SQLiteDatabase db) {
        ArrayList<ObjectPolygon> objectPolygons = new ArrayList<>();
        String sql = "SELECT * FROM " + tbl_polygon + " ORDER BY GID DESC;";
        Cursor cursor;
        if (db != null) {
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        ObjectPolygon objectPolygon = new ObjectPolygon();
                        objectPolygon.setSelected(true);
                        objectPolygon.setGid(cursor.getInt(cursor.getColumnIndex("GID")));
                        objectPolygon.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                        objectPolygon.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
                        objectPolygon.setLat(cursor.getDouble(cursor.getColumnIndex("LAT")));
                        objectPolygon.setLng(cursor.getDouble(cursor.getColumnIndex("LNG")));
                        objectPolygon.setJson(cursor.getString(cursor.getColumnIndex("JSON")));
                        objectPolygon.setSync(cursor.getInt(cursor.getColumnIndex("SYNC")));
                        objectPolygons.add(objectPolygon);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
            }
            db.close();
        }
        return objectPolygons;
    }

    /**
     * Reads every row of the tbl_polyline table newest first into ObjectPolyline items, each
     * marked selected, with the same swallow-and-close error handling.
     */
    public ArrayList<ObjectPolyline> getAllRecordObjectPolyline(SQLiteDatabase db) {
        ArrayList<ObjectPolyline> objectPolylines = new ArrayList<>();
        String sql = "SELECT * FROM " + tbl_polyline + " ORDER BY GID DESC;";
        Cursor cursor;
        if (db != null) {
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        ObjectPolyline objectPolyline = new ObjectPolyline();
                        objectPolyline.setSelected(true);
                        objectPolyline.setGid(cursor.getInt(cursor.getColumnIndex("GID")));
                        objectPolyline.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                        objectPolyline.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
                        objectPolyline.setLat(cursor.getDouble(cursor.getColumnIndex("LAT")));
                        objectPolyline.setLng(cursor.getDouble(cursor.getColumnIndex("LNG")));
                        objectPolyline.setJson(cursor.getString(cursor.getColumnIndex("JSON")));
                        objectPolyline.setSync(cursor.getInt(cursor.getColumnIndex("SYNC")));
                        objectPolylines.add(objectPolyline);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
            }
            db.close();
        }
        return objectPolylines;
    }

    /**
     * Like getAllRecordObjectPolygon but limited to rows whose SYNC is 0. For rows with SYNC
     * values 0, 1, 0 at GIDs 1, 2, 3 it returns GIDs 3 and 1.
     */
    public ArrayList<ObjectPolygon> getAllRecordObjectPolygonNotSync(SQLiteDatabase db) {
        ArrayList<ObjectPolygon> objectPolygons = new ArrayList<>();
        // SQLite accepts == as equality. A row whose SYNC is NULL is excluded as well, since NULL
        // == 0 is not true.
        String sql = "SELECT * FROM " + tbl_polygon + " WHERE SYNC == 0" + " ORDER BY GID DESC;";
        Cursor cursor;
        if (db != null) {
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        ObjectPolygon objectPolygon = new ObjectPolygon();
                        objectPolygon.setSelected(true);
                        objectPolygon.setGid(cursor.getInt(cursor.getColumnIndex("GID")));
                        objectPolygon.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                        objectPolygon.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
                        objectPolygon.setLat(cursor.getDouble(cursor.getColumnIndex("LAT")));
                        objectPolygon.setLng(cursor.getDouble(cursor.getColumnIndex("LNG")));
                        objectPolygon.setJson(cursor.getString(cursor.getColumnIndex("JSON")));
                        objectPolygon.setSync(cursor.getInt(cursor.getColumnIndex("SYNC")));
                        objectPolygons.add(objectPolygon);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
            }
            db.close();
        }
        return objectPolygons;
    }

    /**
     * Returns only polyline rows whose SYNC is 0, newest first, each marked selected; errors yield
     * an empty or partial list and db is closed afterwards.
     */
    public ArrayList<ObjectPolyline> getAllRecordObjectPolylineNotSync(SQLiteDatabase db) {
        ArrayList<ObjectPolyline> objectPolylines = new ArrayList<>();
        String sql = "SELECT * FROM " + tbl_polyline + " WHERE SYNC == 0" + " ORDER BY GID DESC;";
        Cursor cursor;
        if (db != null) {
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        ObjectPolyline objectPolyline = new ObjectPolyline();
                        objectPolyline.setSelected(true);
                        objectPolyline.setGid(cursor.getInt(cursor.getColumnIndex("GID")));
                        objectPolyline.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                        objectPolyline.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
                        objectPolyline.setLat(cursor.getDouble(cursor.getColumnIndex("LAT")));
                        objectPolyline.setLng(cursor.getDouble(cursor.getColumnIndex("LNG")));
                        objectPolyline.setJson(cursor.getString(cursor.getColumnIndex("JSON")));
                        objectPolyline.setSync(cursor.getInt(cursor.getColumnIndex("SYNC")));
                        objectPolylines.add(objectPolyline);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
            }
            db.close();
        }
        return objectPolylines;
    }

    /**
     * Returns only point rows whose SYNC is 0, newest first, each marked selected; errors yield an
     * empty or partial list and db is closed afterwards.
     */
    public ArrayList<ObjectPoint> getAllRecordObjectPointNotSync(SQLiteDatabase db) {
        ArrayList<ObjectPoint> objectPoints = new ArrayList<>();
        String sql = "SELECT * FROM " + tbl_point + " WHERE SYNC == 0" + " ORDER BY GID DESC;";
        Cursor cursor;
        if (db != null) {
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        ObjectPoint objectPoint = new ObjectPoint();
                        objectPoint.setSelected(true);
                        objectPoint.setGid(cursor.getInt(cursor.getColumnIndex("GID")));
                        objectPoint.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                        objectPoint.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
                        objectPoint.setLat(cursor.getDouble(cursor.getColumnIndex("LAT")));
                        objectPoint.setLng(cursor.getDouble(cursor.getColumnIndex("LNG")));
                        objectPoint.setJson(cursor.getString(cursor.getColumnIndex("JSON")));
                        objectPoint.setSync(cursor.getInt(cursor.getColumnIndex("SYNC")));
                        objectPoints.add(objectPoint);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
            }
            db.close();
        }
        return objectPoints;
    }

    /**
     * Returns only waypoint rows whose SYNC is 0, newest first, each marked selected; errors yield
     * an empty or partial list and db is closed afterwards.
     */
    public ArrayList<ObjectWaypoint> getAllRecordObjectWaypointNotSync(SQLiteDatabase db) {
        ArrayList<ObjectWaypoint> objectWaypoints = new ArrayList<>();
        String sql = "SELECT * FROM " + tbl_waypoint + " WHERE SYNC == 0" + " ORDER BY GID DESC;";
        Cursor cursor;
        if (db != null) {
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        ObjectWaypoint objectWaypoint = new ObjectWaypoint();
                        objectWaypoint.setSelected(true);
                        objectWaypoint.setGid(cursor.getInt(cursor.getColumnIndex("GID")));
                        objectWaypoint.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                        objectWaypoint.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
                        objectWaypoint.setLat(cursor.getDouble(cursor.getColumnIndex("LAT")));
                        objectWaypoint.setLng(cursor.getDouble(cursor.getColumnIndex("LNG")));
                        objectWaypoint.setJson(cursor.getString(cursor.getColumnIndex("JSON")));
                        objectWaypoint.setSync(cursor.getInt(cursor.getColumnIndex("SYNC")));
                        objectWaypoints.add(objectWaypoint);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
            }
            db.close();
        }
        return objectWaypoints;
    }

}

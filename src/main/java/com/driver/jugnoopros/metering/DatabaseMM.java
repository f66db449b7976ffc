/*
 * Stores metering data for a ride in a local SQLite database through one shared instance: a
 * single-row running total distance, a single-row on/off metering state, and a table of recorded
 * path segments with start and end coordinates, displacement, location quality and device
 * readings. Callers get the instance from getInstance, which reopens it after close. Segments are
 * inserted unacknowledged, later marked acknowledged by id, and read back through
 * getCurrentPathItemsFromCursor, which places each top-level segment before its child segments.
 * Most failures are caught and printed, leaving defaults such as 0, -1 or an empty list as
 * results.
 */
package com.driver.jugnoopros.metering;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.driver.jugnoopros.metering.datastructure.CurrentPathItem;
import com.driver.jugnoopros.utility.Log;

import java.util.ArrayList;

public class DatabaseMM {
    /**
     * Values written to the metering state table; Meter mirrors the same string into preferences
     * under its own key.
     */
    public static final String ON = "on";
    public static final String OFF = "off";
    private SQLiteDatabase database;
    private DbHelper dbHelper;
    /**
     * Shared instance handed out by getInstance; it is replaced with a fresh one whenever its
     * database has been closed.
     */
    private static DatabaseMM dbInstance;
    private static final String DATABASE_NAME = "metermap_database";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which here only
     * reruns the same CREATE IF NOT EXISTS statements.
     */
    private static final int DATABASE_VERSION = 2;

    // Table Metering State
    private static final String TABLE_METERING_STATE = "table_metering_state";
    private static final String METERING_STATE = "metering_state";

    // Table distance
    private static final String TABLE_TOTAL_DISTANCE = "table_total_distance";
    private static final String TOTAL_DISTANCE = "total_distance";

    // Table Current Paths
    private static final String TABLE_CURRENT_PATH = "table_current_path";

    private static final String PARENT_ID = "parent_id";
    private static final String SLAT = "slat";
    private static final String SLNG = "slng";
    private static final String DLAT = "dlat";
    private static final String DLNG = "dlng";
    private static final String DISP = "disp";
    private static final String SECTION_INCOMPLETE = "section_incomplete";
    private static final String GOOGLE_PATH = "google_path";
    private static final String COL_TIMESTAMP = "timestamp";
    private static final String COL_IS_MOCK = "is_mock";
    private static final String COL_ACCURACY = "accuracy";
    private static final String COL_IS_HIGH_ACCURACY = "is_high_accuracy";
    private static final String COL_SPEED = "speed";
    private static final String COL_ALTITUDE = "altitude";
    private static final String COL_INTERNET_AVAILABLE = "is_internet_available";
    private static final String COL_BATTERY_LEVEL = "battery_level";

    /**
     * Upload flag for a path row: it is 0 on insert and changed through the acknowledged update
     * methods, and only rows still at 0 are returned for upload.
     */
    private static final String ACKNOWLEDGED = "acknowledged";
    /**
     * Autoincrement key of the path table; the update methods match it with a literal id=value
     * clause.
     */
    private static final String ID = "id";


    /**
     * Opening a writable database runs onCreate or onUpgrade only when the file is new or the
     * version has changed, so the tables are created again here to restore any table dropped while
     * the file kept its version.
     */
    private DatabaseMM(Context context) {
        dbHelper = new DbHelper(context);
        database = dbHelper.getWritableDatabase();
        createAllTables(database);
    }

    /**
     * Static so that the helper callbacks and the constructor can share it; IF NOT EXISTS makes
     * every repeat call harmless. The distance and state tables have one column each and are kept
     * to a single row by their update methods.
     */
    private static void createAllTables(SQLiteDatabase db) {
        db.execSQL(" CREATE TABLE IF NOT EXISTS " + TABLE_TOTAL_DISTANCE + " (" + TOTAL_DISTANCE + " TEXT" + ");");
        db.execSQL(" CREATE TABLE IF NOT EXISTS " + TABLE_METERING_STATE + " (" + METERING_STATE + " TEXT" + ");");
        db.execSQL(" CREATE TABLE IF NOT EXISTS " + TABLE_CURRENT_PATH + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PARENT_ID + " INTEGER, " + SLAT + " REAL, " + SLNG + " REAL, " + DLAT + " REAL, " + DLNG + " REAL, "
                + DISP + " REAL, " + SECTION_INCOMPLETE + " INTEGER, " + GOOGLE_PATH + " INTEGER, " + ACKNOWLEDGED + " INTEGER, " + COL_TIMESTAMP + " INT8, "
                + COL_IS_MOCK + " INTEGER, " + COL_ACCURACY + " REAL," + COL_IS_HIGH_ACCURACY + " INTEGER,"
                + COL_SPEED + " REAL," + COL_ALTITUDE + " REAL," + COL_INTERNET_AVAILABLE + " INTEGER," + COL_BATTERY_LEVEL + " INTEGER" + ");");
    }

    public static DatabaseMM getInstance(Context context) {
        if (dbInstance == null) {
            dbInstance = new DatabaseMM(context);
        } else {
            // A closed database cannot be queried, so an instance whose database was closed, for
            // example by close(), is dropped and a new one is opened.
            if (!dbInstance.database.isOpen()) {
                dbInstance = null;
                dbInstance = new DatabaseMM(context);
            }
        }
        return dbInstance;
    }

    /**
     * Closes both the database and its helper; the next getInstance call sees the closed database
     * and builds a new instance.
     */
    public void close() {
        database.close();
        dbHelper.close();
        System.gc();
    }

    //***************************************************//
    //****  START TABLE_TOTAL_DISTANCE  *******//

    public double getTotalDistance() {
        // Stays 0 when the table is empty or when reading or parsing the stored value throws.
        double totaldistance = 0;
        Cursor cursor = null;
        try {
            String[] coloumn = {TOTAL_DISTANCE};
            cursor = database.query(TABLE_TOTAL_DISTANCE, coloumn, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The column is TEXT, so SQLite keeps the inserted double as text; a stored 1523.5
                // is read back as the string "1523.5" and parsed to 1523.5.
                totaldistance = Double.parseDouble(cursor.getString(cursor.getColumnIndex(TOTAL_DISTANCE)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return totaldistance;
    }

    public void updateTotalDistance(double distance) {
        try {
            // Deleting first keeps exactly one row; if the insert then fails, the table is left
            // empty and getTotalDistance falls back to 0.
            deleteTotalDistance();
            ContentValues values = new ContentValues();
            values.put(TOTAL_DISTANCE, distance);
            database.insert(TABLE_TOTAL_DISTANCE, null, values);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns how many rows were removed, or 0 when the delete throws.
     */
    public int deleteTotalDistance() {
        int rowsAffected = 0;
        try {
            rowsAffected = database.delete(TABLE_TOTAL_DISTANCE, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowsAffected;
    }

    //***************************************************//
    //****  END TABLE_TOTAL_DISTANCE  *******//


    //***************************************************//
    //****  START TABLE_METERING_STATE  *******//

    public String getMetringState() {
        // OFF is returned when no state row has been written yet.
        String state = OFF;
        String[] coloumn = {METERING_STATE};
        Cursor cursor = database.query(TABLE_METERING_STATE, coloumn, null, null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            state = cursor.getString(cursor.getColumnIndex(METERING_STATE));
        }
        cursor.close();
        return state;
    }

    public int updateMetringState(String meteringState) {
        int rowsAffected = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(METERING_STATE, meteringState);
            // With no where clause, every state row is overwritten; when none exist yet the value
            // is inserted and 1 is reported, so callers see a positive count either way.
            rowsAffected = database.update(TABLE_METERING_STATE, values, null, null);
            if (0 == rowsAffected) {
                database.insert(TABLE_METERING_STATE, null, values);
                rowsAffected = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            rowsAffected = 0;
        }
        return rowsAffected;
    }

    //***************************************************//
    //****  END TABLE_METERING_STATE  *******//


    //***************************************************//
    //****  START TABLE_CURRENT_PATH  *******//

    public long insertCurrentPathItem(long parentId, double slat, double slng, double dlat,
                                      double dlng, double disp, int sectionInc, int googlePath, long timestamp,
                                      int isMock, double accuracy, int isHighAccuracy, double speed, double altitude, int isInternetAvailable, int batteryLevel) {
        // Stays -1 when building or inserting the row throws; SQLiteDatabase.insert itself returns
        // -1 on error and the new row id otherwise.
        long pathId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(PARENT_ID, parentId);
            values.put(SLAT, slat);
            values.put(SLNG, slng);
            values.put(DLAT, dlat);
            values.put(DLNG, dlng);
            values.put(DISP, disp);
            values.put(SECTION_INCOMPLETE, sectionInc);
            values.put(GOOGLE_PATH, googlePath);
            // Every new row starts unacknowledged, so getCurrentPathItemsToUpload picks it up.
            values.put(ACKNOWLEDGED, 0);
            values.put(COL_TIMESTAMP, timestamp);
            values.put(COL_IS_MOCK, isMock);
            values.put(COL_ACCURACY, accuracy);
            values.put(COL_IS_HIGH_ACCURACY, isHighAccuracy);
            values.put(COL_SPEED, speed);
            values.put(COL_ALTITUDE, altitude);
            values.put(COL_INTERNET_AVAILABLE, isInternetAvailable);
            values.put(COL_BATTERY_LEVEL, batteryLevel);
            pathId = database.insert(TABLE_CURRENT_PATH, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pathId;
    }

    /**
     * Returns the number of rows whose id matched, so 0 means either no such row or an exception.
     */
    public int updateCurrentPathItemSectionIncomplete(long id, int sectionInc) {
        int rowsAffected = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(SECTION_INCOMPLETE, sectionInc);
            rowsAffected = database.update(TABLE_CURRENT_PATH, values, "id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowsAffected;

    }

    /**
     * Sets both flags in a single update on the row with this id.
     */
    public int updateCurrentPathItemSectionIncompleteAndGooglePath(long id, int sectionInc, int googlePath) {
        int rowsAffected = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(SECTION_INCOMPLETE, sectionInc);
            values.put(GOOGLE_PATH, googlePath);
            rowsAffected = database.update(TABLE_CURRENT_PATH, values, "id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowsAffected;

    }

    public int updateCurrentPathItemAcknowledged(long pathId, int ack) {
        int rowsAffected = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(ACKNOWLEDGED, ack);
            rowsAffected = database.update(TABLE_CURRENT_PATH, values, "id=" + pathId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowsAffected;
    }

    public int updateCurrentPathItemAcknowledgedForArray(ArrayList<Long> lpathId, int ack) {
        int rowsAffected = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(ACKNOWLEDGED, ack);
            // ArrayList.toString gives "[4, 7, 9]"; stripping the first and last characters leaves
            // "4, 7, 9" for the IN list, so every listed row gets the same ack value.
            rowsAffected = database.update(TABLE_CURRENT_PATH, values, "id in(" +
                    lpathId.toString().substring(1, lpathId.toString().length() - 1) + ")", null);
            Log.e("rowsAffected", "=" + rowsAffected);
        } catch (Exception e) {
            e.printStackTrace();
            rowsAffected = 0;
        }
        return rowsAffected;
    }

    /**
     * Reads every path row, acknowledged or not, and lets getCurrentPathItemsFromCursor decide
     * which rows go into the list and in what order.
     */
    public ArrayList<CurrentPathItem> getCurrentPathItemsSaved() {
        ArrayList<CurrentPathItem> nodeList = new ArrayList<CurrentPathItem>();
        try {
            String[] columns = {ID, PARENT_ID, SLAT, SLNG, DLAT, DLNG, DISP, SECTION_INCOMPLETE, GOOGLE_PATH, ACKNOWLEDGED, COL_TIMESTAMP, COL_IS_MOCK, COL_ACCURACY, COL_IS_HIGH_ACCURACY, COL_SPEED, COL_ALTITUDE, COL_INTERNET_AVAILABLE, COL_BATTERY_LEVEL};
            Cursor cursor = database.query(TABLE_CURRENT_PATH, columns, null, null, null, null, null);
            nodeList.addAll(getCurrentPathItemsFromCursor(cursor));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nodeList;
    }


    public ArrayList<CurrentPathItem> getCurrentPathItemsToUpload() {
        ArrayList<CurrentPathItem> nodeList = new ArrayList<>();
        try {
            String[] columns = {ID, PARENT_ID, SLAT, SLNG, DLAT, DLNG, DISP, SECTION_INCOMPLETE, GOOGLE_PATH, ACKNOWLEDGED, COL_TIMESTAMP, COL_IS_MOCK, COL_ACCURACY, COL_IS_HIGH_ACCURACY, COL_SPEED, COL_ALTITUDE, COL_INTERNET_AVAILABLE, COL_BATTERY_LEVEL};
            // Only rows not yet acknowledged are read.
            Cursor cursor = database.query(TABLE_CURRENT_PATH, columns, ACKNOWLEDGED + "=0", null, null, null, null);
            nodeList.addAll(getCurrentPathItemsFromCursor(cursor));
            // Caps the batch at 900 items by rebuilding the list from the same cursor and keeping
            // the first 900; with 1200 pending items, items 0 to 899 are returned and the rest
            // wait for a later call.
            if(nodeList.size() > 900){
                nodeList.clear();
                nodeList.addAll(getCurrentPathItemsFromCursor(cursor).subList(0,900));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nodeList;
    }

    /**
     * Walks the cursor from its first row and builds an ordered list: each row with parent_id -1
     * is added, and when that row has google_path 1 the rows whose parent_id equals its id are
     * added right after it. Rows with any other parent_id are added only through their parent. The
     * walk ends at the first row whose section_incomplete is not 0, so rows after it are never
     * read.
     */
    public ArrayList<CurrentPathItem> getCurrentPathItemsFromCursor(Cursor cursor) {
        ArrayList<CurrentPathItem> pathItemsList = new ArrayList<>();
        try {
            // An empty cursor gives an empty list without reading any column indexes.
            if (cursor.getCount() > 0) {
                int id1 = cursor.getColumnIndex(ID);
                int parentId1 = cursor.getColumnIndex(PARENT_ID);
                int sLat1 = cursor.getColumnIndex(SLAT);
                int sLng1 = cursor.getColumnIndex(SLNG);
                int dLat1 = cursor.getColumnIndex(DLAT);
                int dLng1 = cursor.getColumnIndex(DLNG);
                int section_incomplete1 = cursor.getColumnIndex(SECTION_INCOMPLETE);
                int google_path1 = cursor.getColumnIndex(GOOGLE_PATH);
                int acknowledged1 = cursor.getColumnIndex(ACKNOWLEDGED);
                int disp1 = cursor.getColumnIndex(DISP);
                int timestamp1 = cursor.getColumnIndex(COL_TIMESTAMP);
                int isMock1 = cursor.getColumnIndex(COL_IS_MOCK);
                int accuracy1 = cursor.getColumnIndex(COL_ACCURACY);
                int isHighAccuracy1 = cursor.getColumnIndex(COL_IS_HIGH_ACCURACY);
                int speed1 = cursor.getColumnIndex(COL_SPEED);
                int altitude1 = cursor.getColumnIndex(COL_ALTITUDE);
                int isInternetAvailable1 = cursor.getColumnIndex(COL_INTERNET_AVAILABLE);
                int battery1 = cursor.getColumnIndex(COL_BATTERY_LEVEL);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {

                        // A nonzero section_incomplete ends the whole walk through the break
                        // below.
                        if (0 == cursor.getInt(section_incomplete1)) {
                            CurrentPathItem item = new CurrentPathItem(cursor.getLong(id1), cursor.getLong(parentId1), cursor.getDouble(sLat1), cursor.getDouble(sLng1),
                                    cursor.getDouble(dLat1), cursor.getDouble(dLng1), cursor.getDouble(disp1),
                                    cursor.getInt(section_incomplete1), cursor.getInt(google_path1), cursor.getInt(acknowledged1)
                                    , cursor.getLong(timestamp1), cursor.getInt(isMock1), cursor.getDouble(accuracy1), cursor.getInt(isHighAccuracy1), cursor.getDouble(speed1), cursor.getDouble(altitude1)
                                    , cursor.getInt(isInternetAvailable1), cursor.getInt(battery1));
                            // Top-level segments carry parent_id -1.
                            if (-1 == item.parentId) {
                                pathItemsList.add(item);
                            }

                            // Example: rows 1 (parent -1, google_path 1), 2 (parent 1), 3 (parent
                            // 1) and 4 (parent -1, google_path 0) give the list 1, 2, 3, 4; rows 2
                            // and 3 come from the inner scan and are skipped by the outer loop.
                            if (1 == item.googlePath) {

                                // collect the child items of this parent, then return to the parent's row
                                long parentId = item.id;
                                int tempPosition = cursor.getPosition();
                                // The inner scan starts on the parent's own row; that row matches
                                // only if its parent_id equals its own id.
                                cursor.moveToPosition(tempPosition);
                                while (!cursor.isAfterLast()) {
                                    try {
                                        if (0 == cursor.getInt(section_incomplete1)) {
                                            CurrentPathItem pathItem = new CurrentPathItem(cursor.getLong(id1), cursor.getLong(parentId1), cursor.getDouble(sLat1), cursor.getDouble(sLng1),
                                                    cursor.getDouble(dLat1), cursor.getDouble(dLng1), cursor.getDouble(disp1),
                                                    cursor.getInt(section_incomplete1), cursor.getInt(google_path1), cursor.getInt(acknowledged1)
                                                    , cursor.getLong(timestamp1), cursor.getInt(isMock1), cursor.getDouble(accuracy1), cursor.getInt(isHighAccuracy1), cursor.getDouble(speed1), cursor.getDouble(altitude1)
                                                    , cursor.getInt(isInternetAvailable1), cursor.getInt(battery1));
                                            if (parentId == pathItem.parentId) {
                                                pathItemsList.add(pathItem);
                                            }
                                        } else {
                                            // Child collection also stops at the first incomplete
                                            // row.
                                            break;
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    cursor.moveToNext();
                                }
                                // Returning to the parent's row lets the outer loop continue with
                                // the row after it.
                                cursor.moveToPosition(tempPosition);
                            }
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pathItemsList;
    }

    /**
     * Clears the path table by deleting its rows, dropping it and recreating it; dropping an
     * AUTOINCREMENT table also discards its id counter in SQLite, so new rows are numbered from 1
     * again.
     */
    public void deleteAllCurrentPathItems() {
        try {
            database.delete(TABLE_CURRENT_PATH, null, null);
            database.execSQL("DROP TABLE " + TABLE_CURRENT_PATH);
            createAllTables(database);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //***************************************************//
    //****  END TABLE_CURRENT_PATH  *******//


    private static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrades only rerun the IF NOT EXISTS statements, so tables that already exist keep
            // their columns.
            onCreate(db);
        }
    }
}

/*
 * Stores alarm clocks in a private SQLite table and turns rows into AlarmClock objects and back.
 * Every read goes through query, which opens the lazily built helper and maps each row, ordered by
 * id. Every write goes through saveAlarm, which inserts or replaces one row and copies the
 * resulting id into the alarm. saveAll runs many saves as one transaction on the same database.
 */
package com.quarinor.babylamp.model.alarm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quarinor.babylamp.HomeApplication;
import com.quarinor.babylamp.model.alarm.bean.AlarmClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarms of every user in the table "alarm_clock" of "alarm.db", with the fields the app sets.
 * An alarm with id 0 is added as a new row and gets the row's id; any other id replaces its row.
 */
public class AlarmDao {
    private static final String TABLE = "alarm_clock";
    /**
     * Built once on first use and shared by all calls; database() is synchronized so two threads
     * cannot create two helpers.
     */
    private static SQLiteOpenHelper helper;

    private static synchronized SQLiteDatabase database() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(HomeApplication.getInstance(), "alarm.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // These column names must match the ones read in query and written in
                    // saveAlarm; renaming one here needs the same change in both.
                    db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT,"
                            + " position INTEGER, enabled INTEGER, begin_hour INTEGER, begin_minute INTEGER,"
                            + " end_hour INTEGER, end_minute INTEGER, diff_seconds INTEGER, ring_name TEXT, ring_uri TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private static List<AlarmClock> query(String selection, String... args) {
        List<AlarmClock> alarms = new ArrayList<>();
        // A null column list returns every column; ordering by id gives rows in the order they
        // were inserted, since AUTOINCREMENT ids only grow and a replaced row keeps its id.
        Cursor cursor = database().query(TABLE, null, selection, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                AlarmClock alarm = new AlarmClock(cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("begin_hour")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("begin_minute")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("end_hour")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("end_minute")));
                alarm.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("phone")));
                alarm.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("position")));
                // enabled is stored as 1 or 0, since SQLite has no boolean type.
                alarm.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) != 0);
                alarm.setDiffSeconds(cursor.getLong(cursor.getColumnIndexOrThrow("diff_seconds")));
                alarm.setRingName(cursor.getString(cursor.getColumnIndexOrThrow("ring_name")));
                alarm.setRingUri(cursor.getString(cursor.getColumnIndexOrThrow("ring_uri")));
                alarms.add(alarm);
            }
        } finally {
            cursor.close();
        }
        return alarms;
    }

    /**
     * The alarms of one user, in the order they were first saved.
     */
    public static List<AlarmClock> getAlarmsByUser(String userId) {
        return query("phone = ?", userId);
    }

    /**
     * The alarm with that id, or null when there is none.
     */
    public static AlarmClock getAlarm(int id) {
        List<AlarmClock> alarms = query("id = ?", String.valueOf(id));
        return alarms.isEmpty() ? null : alarms.get(0);
    }

    public static void saveAlarm(AlarmClock alarm) {
        ContentValues values = new ContentValues();
        // Leaving id out for 0 lets SQLite assign the next AUTOINCREMENT value; with an id
        // present, CONFLICT_REPLACE removes the row holding it and inserts these values in its
        // place, e.g. saving an alarm with id 5 overwrites row 5.
        if (alarm.getId() != 0) {
            values.put("id", alarm.getId());
        }
        values.put("phone", alarm.getPhone());
        values.put("position", alarm.getPosition());
        values.put("enabled", alarm.isEnabled());
        values.put("begin_hour", alarm.getBeginHour());
        values.put("begin_minute", alarm.getBeginMinute());
        values.put("end_hour", alarm.getEndHour());
        values.put("end_minute", alarm.getEndMinute());
        values.put("diff_seconds", alarm.getDiffSeconds());
        values.put("ring_name", alarm.getRingName());
        values.put("ring_uri", alarm.getRingUri());
        // insertWithOnConflict returns the row id, new for an insert or unchanged for a replace,
        // or -1 when the insert fails; that value is copied into the alarm.
        long id = database().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        alarm.setId((int) id);
    }

    public static void saveAll(List<AlarmClock> alarms) {
        SQLiteDatabase db = database();
        // Each saveAlarm call opens database() again, but the helper hands back the same open
        // database, so every save joins this transaction; if one throws, setTransactionSuccessful
        // is skipped and endTransaction rolls all of them back.
        db.beginTransaction();
        try {
            for (AlarmClock alarm : alarms) {
                saveAlarm(alarm);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}

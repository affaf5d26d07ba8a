/*
 * Ties the two greenDAO tables, DEVICES_INFO and SLEEP_RINGTONE, to schema version 2. The
 * constructors register both DAO classes, whose configs fill daoConfigMap, and each new DaoSession
 * is built from that map over the same database. createAllTables and dropAllTables act on both
 * tables in the same order.
 */
package com.quarinor.babylamp.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of schema version 2 for the app's greenDAO tables: devices and sleep ringtones.
 */
public class BabyLampDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 2;

    public static void createAllTables(Database db, boolean ifNotExists) {
        DevicesInfoDao.createTable(db, ifNotExists);
        SleepRingtoneDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        DevicesInfoDao.dropTable(db, ifExists);
        SleepRingtoneDao.dropTable(db, ifExists);
    }

    public BabyLampDaoMaster(SQLiteDatabase db) {
        // A plain SQLiteDatabase is wrapped so both constructors end in the Database one.
        this(new StandardDatabase(db));
    }

    public BabyLampDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DevicesInfoDao.class);
        registerDaoClass(SleepRingtoneDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Without a type, sessions use the Session identity scope.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables on first open.
     */
    public abstract static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // ifNotExists is false: on a new database each CREATE fails if its table is already
            // there.
            createAllTables(db, false);
        }
    }

    /**
     * Drops and recreates all tables on upgrade.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Any version change drops both tables, with IF EXISTS so a missing one does not fail,
            // then recreates them empty, so stored devices and ringtones are lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}

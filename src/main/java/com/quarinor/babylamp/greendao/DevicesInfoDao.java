/*
 * Maps DevicesInfo objects to rows of DEVICES_INFO for greenDAO. Properties numbers the six
 * columns from 0, bindValues writes them to statement slots 1 to 6, and readEntity reads them at
 * offset plus 0 to 5, so all three orders must stay in step with the CREATE TABLE text. After an
 * insert the new row id is stored on the entity, which getKey and hasKey then report.
 */
package com.quarinor.babylamp.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quarinor.babylamp.db.DevicesInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of table "DEVICES_INFO": the lamps each user added.
 */
public class DevicesInfoDao extends AbstractDao<DevicesInfo, Long> {
    public static final String TABLENAME = "DEVICES_INFO";

    /**
     * Columns, in the order of the table.
     */
    public static class Properties {
        public static final Property _id = new Property(0, Long.class, "_id", true, "_id");
        public static final Property connectTime = new Property(1, long.class, "connectTime", false, "CONNECT_TIME");
        public static final Property userName = new Property(2, String.class, "userName", false, "USER_NAME");
        public static final Property deviceName = new Property(3, String.class, "deviceName", false, "DEVICE_NAME");
        public static final Property deviceMac = new Property(4, String.class, "deviceMac", false, "DEVICE_MAC");
        public static final Property isConnecting = new Property(5, boolean.class, "isConnecting", false, "IS_CONNECTING");
    }

    public DevicesInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // CONNECT_TIME and IS_CONNECTING are NOT NULL to match their primitive fields; the three
        // text columns may be NULL.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"DEVICES_INFO\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"CONNECT_TIME\" INTEGER NOT NULL ,"
                + "\"USER_NAME\" TEXT,\"DEVICE_NAME\" TEXT,\"DEVICE_MAC\" TEXT,\"IS_CONNECTING\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICES_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DevicesInfo entity) {
        // Clearing first keeps values bound for an earlier entity from carrying over: a slot left
        // unbound is NULL, so a null id lets AUTOINCREMENT choose the key and a null string stores
        // NULL.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        stmt.bindLong(2, entity.getConnectTime());
        bindString(stmt, 3, entity.getUserName());
        bindString(stmt, 4, entity.getDeviceName());
        bindString(stmt, 5, entity.getDeviceMac());
        // The boolean is stored as 1 or 0.
        stmt.bindLong(6, entity.isConnecting() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DevicesInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Skipping a null leaves the slot NULL after clearBindings.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public DevicesInfo readEntity(Cursor cursor, int offset) {
        // With offset 0 the id is column 0 and isConnecting column 5; any nonzero value there
        // reads as true, and NULL text columns come back as null rather than empty.
        return new DevicesInfo(readKey(cursor, offset), cursor.getLong(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.getShort(offset + 5) != 0);
    }

    @Override
    public void readEntity(Cursor cursor, DevicesInfo entity, int offset) {
        // Reads a fresh object and copies its six fields into the given entity, so the caller
        // keeps its own instance.
        DevicesInfo read = readEntity(cursor, offset);
        entity.setId(read.getId());
        entity.setConnectTime(read.getConnectTime());
        entity.setUserName(read.getUserName());
        entity.setDeviceName(read.getDeviceName());
        entity.setDeviceMac(read.getDeviceMac());
        entity.setConnecting(read.isConnecting());
    }

    @Override
    protected final Long updateKeyAfterInsert(DevicesInfo entity, long rowId) {
        // The SQLite row id becomes the entity's id, so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DevicesInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DevicesInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

/*
 * Maps SleepRingtone objects to rows of SLEEP_RINGTONE for greenDAO in the same way as the device
 * table: Properties numbers six columns from 0, bindValues fills statement slots 1 to 6, and
 * readEntity reads offset plus 0 to 5, all in one order that must match the CREATE TABLE text.
 * After an insert the new row id is written back to the entity.
 */
package com.quarinor.babylamp.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quarinor.babylamp.model.alarm.bean.SleepRingtone;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of table "SLEEP_RINGTONE": the sleep music choices and which one is selected.
 */
public class SleepRingtoneDao extends AbstractDao<SleepRingtone, Long> {
    public static final String TABLENAME = "SLEEP_RINGTONE";

    /**
     * Columns, in the order of the table.
     */
    public static class Properties {
        /**
         * The field is id but the column is _id, as the CREATE TABLE names it.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property IconResId = new Property(1, int.class, "iconResId", false, "ICON_RES_ID");
        public static final Property Text = new Property(2, String.class, "text", false, "TEXT");
        public static final Property RawResId = new Property(3, int.class, "rawResId", false, "RAW_RES_ID");
        public static final Property SelectorResId = new Property(4, int.class, "selectorResId", false, "SELECTOR_RES_ID");
        public static final Property Selected = new Property(5, boolean.class, "selected", false, "SELECTED");
    }

    public SleepRingtoneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // The three int columns and SELECTED are NOT NULL to match primitive fields; only TEXT may
        // be NULL.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"SLEEP_RINGTONE\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"ICON_RES_ID\" INTEGER NOT NULL ,\"TEXT\" TEXT,"
                + "\"RAW_RES_ID\" INTEGER NOT NULL ,\"SELECTOR_RES_ID\" INTEGER NOT NULL ,\"SELECTED\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SLEEP_RINGTONE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SleepRingtone entity) {
        // Cleared first so no value from an earlier entity stays bound: a null id then goes in as
        // NULL and AUTOINCREMENT assigns it, and a null text stores NULL.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        stmt.bindLong(2, entity.getIconResId());
        if (entity.getText() != null) {
            stmt.bindString(3, entity.getText());
        }
        stmt.bindLong(4, entity.getRawResId());
        stmt.bindLong(5, entity.getSelectorResId());
        // selected is stored as 1 or 0; on read any nonzero value is true.
        stmt.bindLong(6, entity.getSelected() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SleepRingtone entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public SleepRingtone readEntity(Cursor cursor, int offset) {
        // With offset 0: id is column 0, iconResId 1, text 2 (NULL kept as null), rawResId 3,
        // selectorResId 4, selected 5.
        return new SleepRingtone(readKey(cursor, offset), cursor.getInt(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getInt(offset + 3), cursor.getInt(offset + 4), cursor.getShort(offset + 5) != 0);
    }

    @Override
    public void readEntity(Cursor cursor, SleepRingtone entity, int offset) {
        // Copies a freshly read object's fields into the caller's instance.
        SleepRingtone read = readEntity(cursor, offset);
        entity.setId(read.getId());
        entity.setIconResId(read.getIconResId());
        entity.setText(read.getText());
        entity.setRawResId(read.getRawResId());
        entity.setSelectorResId(read.getSelectorResId());
        entity.setSelected(read.getSelected());
    }

    @Override
    protected final Long updateKeyAfterInsert(SleepRingtone entity, long rowId) {
        // The row id becomes the entity's id, so hasKey turns true and updates can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SleepRingtone entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(SleepRingtone entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

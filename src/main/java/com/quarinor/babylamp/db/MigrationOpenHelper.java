/*
 * Opens the app database and, whenever the schema version changes, runs DbMigrationHelper so that
 * rows of the DevicesInfoDao and SleepRingtoneDao tables carry over. The old and new version
 * numbers are not used.
 */
package com.quarinor.babylamp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quarinor.babylamp.greendao.BabyLampDaoMaster;
import com.quarinor.babylamp.greendao.DevicesInfoDao;
import com.quarinor.babylamp.greendao.SleepRingtoneDao;

import org.greenrobot.greendao.database.Database;

public class MigrationOpenHelper extends BabyLampDaoMaster.DevOpenHelper {
    public MigrationOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DbMigrationHelper.getInstance().migrate(db, DevicesInfoDao.class, SleepRingtoneDao.class);
    }
}

/*
 * Hands out one process-wide greenDAO session for the "device.db" database, built lazily on first
 * use. setContext must be called before the first getDaoMaster or getDaoSession, because opening
 * the database needs the context; the DevicesInfoManager constructor does this.
 */
package com.quarinor.babylamp.db;

import android.content.Context;

import com.quarinor.babylamp.greendao.BabyLampDaoMaster;
import com.quarinor.babylamp.greendao.DaoSession;

public class DatabaseManager {
    private static final String TAG = DatabaseManager.class.getSimpleName();
    private static DaoSession daoSession;
    private static BabyLampDaoMaster daoMaster;
    private Context context;
    private static volatile DatabaseManager INSTANCE = new DatabaseManager();

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public BabyLampDaoMaster getDaoMaster() {
        if (daoMaster == null) {
            // Opening the database for writing runs the helper's create or upgrade step when the
            // stored schema version differs, so a migration can happen here on first access.
            MigrationOpenHelper helper = new MigrationOpenHelper(context, "device.db", null);
            daoMaster = new BabyLampDaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    public DaoSession getDaoSession() {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster();
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

}

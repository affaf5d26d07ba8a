package com.quarinor.babylamp.model.alarm.db;

import com.quarinor.babylamp.db.DatabaseManager;
import com.quarinor.babylamp.greendao.SleepRingtoneDao;
import com.quarinor.babylamp.model.alarm.bean.SleepRingtone;

import java.util.List;

/**
 * The chosen sleep music, kept in the SLEEP_RINGTONE table of the shared DAO session.
 */
public enum SleepRingtoneDBManger {
    INSTANCE;

    private SleepRingtoneDao getDao() {
        return DatabaseManager.getInstance().getDaoSession().getSleepRingtoneDao();
    }

    public void clear() {
        getDao().deleteAll();
    }

    public void save(SleepRingtone ringtone) {
        getDao().insertOrReplace(ringtone);
    }

    public List<SleepRingtone> queryAll() {
        return getDao().loadAll();
    }

    /**
     * Only the stored ringtones whose selected flag is set.
     */
    public List<SleepRingtone> getSelectedRingtones() {
        return getDao().queryBuilder().where(SleepRingtoneDao.Properties.Selected.eq(true)).list();
    }
}

/*
 * Gives each session its own DevicesInfoDao and SleepRingtoneDao, built from the master's configs,
 * and registers them by entity class so the generic session calls find the right DAO.
 */
package com.quarinor.babylamp.greendao;

import com.quarinor.babylamp.db.DevicesInfo;
import com.quarinor.babylamp.model.alarm.bean.SleepRingtone;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session over the app's DAOs.
 */
public class DaoSession extends AbstractDaoSession {
    private final DevicesInfoDao devicesInfoDao;
    private final SleepRingtoneDao sleepRingtoneDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Each config is cloned before its identity scope is set, so sessions with different scope
        // types do not share one cache; the map must hold both DAO classes, as the master's
        // constructor registers them.
        DaoConfig devicesConfig = daoConfigMap.get(DevicesInfoDao.class).clone();
        devicesConfig.initIdentityScope(type);
        DaoConfig ringtoneConfig = daoConfigMap.get(SleepRingtoneDao.class).clone();
        ringtoneConfig.initIdentityScope(type);
        devicesInfoDao = new DevicesInfoDao(devicesConfig, this);
        sleepRingtoneDao = new SleepRingtoneDao(ringtoneConfig, this);
        registerDao(DevicesInfo.class, devicesInfoDao);
        registerDao(SleepRingtone.class, sleepRingtoneDao);
    }

    public DevicesInfoDao getDevicesInfoDao() {
        return devicesInfoDao;
    }

    public SleepRingtoneDao getSleepRingtoneDao() {
        return sleepRingtoneDao;
    }
}

/*
 * Keeps the per-account list of known Bluetooth devices in the database and tracks which one is
 * connected. Every lookup except getDevicesByUserName filters by the user name currently held in
 * AccountPreferences, so switching accounts switches the visible set. saveConnectedDevice updates
 * or inserts a row with the current time and the connected flag, and disconnectDevice clears that
 * flag. getLatestDevice and getConnectedDevice read this state back.
 */
package com.quarinor.babylamp.db;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.inuker.bluetooth.library.utils.BluetoothUtils;
import com.quarinor.account.store.AccountPreferences;
import com.quarinor.babylamp.greendao.DevicesInfoDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DevicesInfoManager {
    private DatabaseManager databaseManager;
    private static final String TAG = DevicesInfoManager.class.getSimpleName();

    /**
     * Passes the application context to the shared DatabaseManager, which needs it before the
     * first session opens; the application context outlives any activity that builds this object.
     */
    public DevicesInfoManager(Context context) {
        databaseManager = DatabaseManager.getInstance();
        databaseManager.setContext(context.getApplicationContext());
    }

    public DevicesInfo getConnectedDevice() {
        List<DevicesInfo> devicesInfos = databaseManager.getDaoSession()
                .getDevicesInfoDao().queryBuilder()
                .where(DevicesInfoDao.Properties.userName.eq(AccountPreferences.getInstance().getUsername()),
                        DevicesInfoDao.Properties.isConnecting.eq(true))
                .build().list();
        // Zero rows, or several rows marked as connected, both give null.
        if (devicesInfos != null && devicesInfos.size() == 1) {
            return devicesInfos.get(0);
        }
        return null;
    }

    public List<DevicesInfo> getDevicesByUserName(String userName) {
        List<DevicesInfo> devicesInfos = databaseManager.getDaoSession()
                .getDevicesInfoDao().queryBuilder()
                .where(DevicesInfoDao.Properties.userName.eq(userName))
                .list();
        return devicesInfos;
    }

    public boolean insertDevice(DevicesInfo devicesInfos) {
        boolean flag = true;
        // insertOrReplace returns the row id; -1 is treated as failure.
        long insertResult = databaseManager.getDaoSession().getDevicesInfoDao().insertOrReplace(devicesInfos);
        if (insertResult == -1) {
            flag = false;
        }
        Log.i(TAG, "insert device :" + flag + "-->" + devicesInfos.toString());
        return flag;
    }

    /**
     * Passing 0 as connectTime keeps the stored time and changes only the connected flag; any
     * other value replaces the time, as saveConnectedDevice does with the current time. The row is
     * rebuilt with the current account name and written by id. The method returns false when no
     * row matches the MAC for this account or when the update throws.
     */
    public boolean updateDeviceState(String deviceMac, long connectTime, boolean isConnected) {
        boolean flag = false;
        DevicesInfo device = getDeviceByMac(deviceMac);
        if (0 == connectTime) {
            if (device != null) {
                DevicesInfo devicesInfo = new DevicesInfo(device.getId(), device.getConnectTime(), AccountPreferences.getInstance().getUsername(),
                        device.getDeviceName(), device.getDeviceMac(), isConnected);
                flag = updateDevice(devicesInfo);
            }
        } else {
            //连接成功时用系统当前时间
            if (device != null) {
                DevicesInfo devicesInfo = new DevicesInfo(device.getId(), connectTime,
                        AccountPreferences.getInstance().getUsername(),
                        device.getDeviceName(), device.getDeviceMac(), isConnected);
                flag = updateDevice(devicesInfo);
            }
        }
        return flag;
    }

    /**
     * Sorts by connectTime descending, so the first row is this account's most recently connected
     * device; returns null when the account has none.
     */
    public DevicesInfo getLatestDevice() {
        List<DevicesInfo> devicesInfos = databaseManager.getDaoSession()
                .getDevicesInfoDao().queryBuilder()
                .where(DevicesInfoDao.Properties.userName.eq(AccountPreferences.getInstance().getUsername()))
                .orderDesc(DevicesInfoDao.Properties.connectTime)
                .list();
        if (devicesInfos != null && devicesInfos.size() > 0) {
            return devicesInfos.get(0);
        }
        return null;
    }

    public boolean updateDevice(DevicesInfo devicesInfo) {
        boolean flag = false;
        try {
            databaseManager.getDaoSession().update(devicesInfo);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public boolean hasDevice(String mac) {
        // unique() gives null when nothing matches; greenDAO's unique() throws if more than one
        // row matches the same user and MAC.
        DevicesInfo device = databaseManager.getDaoSession().getDevicesInfoDao().queryBuilder()
                .where(DevicesInfoDao.Properties.userName.eq(AccountPreferences.getInstance().getUsername()),
                        DevicesInfoDao.Properties.deviceMac.eq(mac)).build().unique();
        return device != null;
    }

    public DevicesInfo getDeviceByMac(String mac) {
        QueryBuilder<DevicesInfo> queryBuilder = databaseManager.getDaoSession().getDevicesInfoDao().queryBuilder();
        queryBuilder.where(DevicesInfoDao.Properties.userName.eq(AccountPreferences.getInstance().getUsername()),
                DevicesInfoDao.Properties.deviceMac.eq(mac));
        return queryBuilder.unique();
    }

    public boolean deleteDevice(DevicesInfo devicesInfo) {
        boolean flag = false;
        try {
            databaseManager.getDaoSession().delete(devicesInfo);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public void saveConnectedDevice(String mac) {
        if (hasDevice(mac)) {
            updateDeviceState(mac, System.currentTimeMillis(), true);
        } else {
            // For an unknown MAC, the name comes from the system Bluetooth device and falls back
            // to the MAC when empty; nothing is stored when no device object is returned.
            BluetoothDevice device = BluetoothUtils.getRemoteDevice(mac);
            String name = device != null ? device.getName() : null;
            if (TextUtils.isEmpty(name)) {
                name = mac;
            }
            if (null != device) {
                DevicesInfo devicesInfo = new DevicesInfo(null, System.currentTimeMillis(),
                        AccountPreferences.getInstance().getUsername(), name,
                        mac, true);
                insertDevice(devicesInfo);
            }
        }
    }

    public boolean disconnectDevice(String mac) {
        boolean flag = false;
        DevicesInfo device = getDeviceByMac(mac);
        // Only the flag changes; connectTime is kept, so getLatestDevice still ranks this device
        // by its last connection.
        if (device != null) {
            device.setConnecting(false);
            try {
                databaseManager.getDaoSession().update(device);
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }
}

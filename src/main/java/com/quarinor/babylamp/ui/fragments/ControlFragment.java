/*
 * Drives a Bluetooth lamp from its control screen, with a brightness arc, an on/off switch,
 * connection status and a battery level display. Brightness changes are written as commands over
 * BleConnectionManager. Connection results, battery levels and brightness arrive through the
 * listener methods, which this fragment registers in onAttach and removes in onDetach. After each
 * connect, notifications for battery and light level are registered; their callbacks update the
 * arc, the switch and a low-voltage flag, which is passed on to the nurse fragment and the panel
 * callback. initView must run before initData, and the event bus subscription made in initData is
 * disposed in onDestroy.
 */
package com.quarinor.babylamp.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.quarinor.account.AccountSdk;
import com.quarinor.account.net.EventBus;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseFragment;
import com.quarinor.babylamp.common.widgets.SeekArc;
import com.quarinor.babylamp.db.DevicesInfoManager;
import com.quarinor.babylamp.model.alarm.scheduling.CollectionUtils;
import com.quarinor.babylamp.model.bluetooth.BatteryListener;
import com.quarinor.babylamp.model.bluetooth.BleConnectionManager;
import com.quarinor.babylamp.model.bluetooth.BleUuids;
import com.quarinor.babylamp.model.bluetooth.BluetoothUtils;
import com.quarinor.babylamp.model.device.event.DeviceSyncEvent;
import com.quarinor.babylamp.ui.callbacks.PanelListener;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ControlFragment extends BaseFragment implements
        SeekArc.SeekArcChangeListener, SeekArc.OnUnSeekableClickListener,
        BleConnectionManager.ResponseListener, BatteryListener {
    /**
     * Indexed by the same level as VOLTAGE_ICONS, from 0 to 5; for example, level 3 shows the
     * level-3 icon and "60%".
     */
    public static final String[] VOLTAGE_LABELS = new String[]{
            "0%", "20%", "40%", "60%", "80%", "100%"};
    public static final int[] VOLTAGE_ICONS = new int[]{
            R.mipmap.icon_vol_level0, R.mipmap.icon_vol_level1,
            R.mipmap.icon_vol_level2, R.mipmap.icon_vol_level3,
            R.mipmap.icon_vol_level4, R.mipmap.icon_vol_level5};

    /**
     * Used only to delay notify registration after a connect; its pending posts are cleared on
     * disconnect.
     */
    private Handler handler = new Handler();

    private NurseFragment nurseFragment;
    private SeekArc seekArc;
    private ImageView lightSwitch;
    private ImageView deviceStatusIcon;
    private TextView deviceStatusText;
    private TextView voltageText;
    private ImageView noDeviceIcon;
    private LinearLayout deviceAddedLayout;
    private ImageView voltageIcon;
    private DevicesInfoManager database;
    private boolean deviceAdded;
    private boolean connected;
    /**
     * Arc progress at the start of a drag, restored by writeCallback if the brightness write
     * fails.
     */
    private int savedProgress;
    private PanelListener panelCallback;
    /**
     * True only when the last battery level was 0; it blocks the switch and arc and is forwarded
     * to the nurse fragment and the panel.
     */
    private boolean lowVoltage = false;
    private Disposable subscription;

    @Override
    protected void initView(View view) {
        seekArc = (SeekArc) view.findViewById(R.id.seekArc_light_level);
        seekArc.setOnSeekArcChangeListener(seekListener);
        seekArc.setOnUnSeekableClickListener(this);
        seekArc.setClickNoResponseListener(this);
        lightSwitch = (ImageView) view.findViewById(R.id.iv_light_switcher);
        lightSwitch.setOnClickListener(this);
        deviceStatusIcon = (ImageView) view.findViewById(R.id.iv_device_status);
        deviceStatusText = (TextView) view.findViewById(R.id.tv_device_status);
        voltageText = (TextView) view.findViewById(R.id.tv_device_voltage);
        noDeviceIcon = (ImageView) view.findViewById(R.id.iv_no_device_ever_added);
        deviceAddedLayout = (LinearLayout) view
                .findViewById(R.id.ll_device_ever_added);
        voltageIcon = (ImageView) view.findViewById(R.id.iv_voltage_level);
    }

    private SeekArc.SeekArcTouchListener seekListener = new SeekArc.SeekArcTouchListener() {

        @Override
        public void onStopTrackingTouch(SeekArc seekArc) {
            // Write light level by ble
            int progress = seekArc.getProgress();
            // A drag never sends 0, the value the switch uses for off; for example, a release at 0
            // sends 1.
            if (progress < 1) {
                progress = 1;
            }
            BleConnectionManager.getInstance().writeCharacteristicWithCallback(
                    BleUuids.SERVICE_UUID, BleUuids.WRITE_CHAR_UUID,
                    BluetoothUtils.buildBrightnessCommand(progress),
                    writeCallback);
            notifyNurse();
        }

        @Override
        public void onStartTrackingTouch(SeekArc seekArc) {
            savedProgress = seekArc.getProgress();
        }

        @Override
        public void onProgressChanged(SeekArc seekArc, int progress,
                                      boolean fromUser) {

        }
    };

    /**
     * When not connected, a tap opens the panel; when connected with low voltage, it reveals the
     * panel instead of toggling the light.
     */
    private void onLightSwitchClicked() {
        if (connected) {
            if (lowVoltage) {
                if (panelCallback != null) {
                    panelCallback.revealPanel();
                }
            } else {
                // Switch light on/off
                lightSwitch.setSelected(!lightSwitch.isSelected());
                seekArc.setSeekable(lightSwitch.isSelected());
                int progress = seekArc.getProgress();
                // Switching on sends the arc's level as a drag does, never below 1.
                BleConnectionManager.getInstance().writeCharacteristic(
                        BleUuids.SERVICE_UUID,
                        BleUuids.WRITE_CHAR_UUID,
                        BluetoothUtils
                                .buildBrightnessCommand(lightSwitch.isSelected() ? Math.max(progress, 1) : 0));
                notifyNurse();
            }
        } else {
            if (panelCallback != null) {
                panelCallback.showPanel();
            }
        }
    }

    private void notifyNurse() {
        if (nurseFragment != null) {
            nurseFragment.refresh();
        }
    }

    /**
     * Levels outside 0 to 5 leave the display unchanged.
     */
    private void showVoltageLevel(int level) {
        if (level < VOLTAGE_ICONS.length && level >= 0) {
            voltageIcon.setImageResource(VOLTAGE_ICONS[level]);
            voltageText.setText(VOLTAGE_LABELS[level]);
        }
    }

    @Override
    protected void initData() {
        database = new DevicesInfoManager(mContext);
        deviceAdded = !CollectionUtils.isNullOrEmpty(database
                .getDevicesByUserName(AccountSdk.getUserId()));
        noDeviceIcon.setVisibility(deviceAdded ? View.GONE : View.VISIBLE);
        deviceAddedLayout.setVisibility(deviceAdded ? View.VISIBLE : View.GONE);
        // The arc and switch start out matching the connection flag, which stays false until
        // onResult reports a connect.
        seekArc.setSeekable(connected);
        lightSwitch.setSelected(connected);
        // Shows 0% until a battery reading arrives.
        showVoltageLevel(0);
        // Looked up by the class's simple name as its tag; if no NurseFragment is found, the field
        // stays null and nurse updates are skipped.
        Fragment nurseFragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag(NurseFragment.class.getSimpleName());
        if (nurseFragment instanceof NurseFragment) {
            this.nurseFragment = (NurseFragment) nurseFragment;
        }
        subscribeDeviceEvents();
    }

    private void subscribeDeviceEvents() {
        // Only ever hides the device layout when the user has no stored devices; showing it again
        // is left to onResult.
        subscription = EventBus.getInstance().observe(DeviceSyncEvent.class).subscribe(new Consumer<DeviceSyncEvent>() {
            @Override
            public void accept(DeviceSyncEvent deviceSyncEvent) throws Exception {
                if (CollectionUtils.isNullOrEmpty(
                        database.getDevicesByUserName(AccountSdk.getUserId()))) {
                    deviceAdded = false;
                    noDeviceIcon.setVisibility(deviceAdded ? View.GONE : View.VISIBLE);
                    deviceAddedLayout.setVisibility(deviceAdded ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onVoltage(int level) {
        showVoltageLevel(level);
        // Only level 0 counts as low; level 1 still allows control.
        lowVoltage = level == 0;
        applyLowVoltage();
    }

    @Override
    public void onResult(int code, String mac) {
        // 16: connected
        if (!deviceAdded && code == BleConnectionManager.STATUS_CONNECTED) {
            // The first connection counts as a device being added, which swaps the empty-state
            // icon for the device layout.
            deviceAdded = true;
            noDeviceIcon.setVisibility(deviceAdded ? View.GONE : View.VISIBLE);
            deviceAddedLayout.setVisibility(deviceAdded ? View.VISIBLE
                    : View.GONE);
        }
        if (code == BleConnectionManager.STATUS_CONNECTED) {
            // Registration runs 10 ms after the connect report, on this handler's thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BleConnectionManager.getInstance().registerRawNotify(
                            BleUuids.BATTERY_SERVICE_UUID,
                            BleUuids.BATTERY_LEVEL_UUID, voltageReadCallback);
                    BleConnectionManager.getInstance().registerRawNotify(
                            BleUuids.SERVICE_UUID, BleUuids.NOTIFY_CHAR_UUID,
                            lightReadCallback);
                }
            }, 10);
        } else {
            // Pending registrations are dropped so that a quick disconnect does not register
            // notifications on a lost link.
            lowVoltage = false;
            handler.removeCallbacksAndMessages(null);
        }
        connected = code == BleConnectionManager.STATUS_CONNECTED;
        updateConnectionStatus();
        if (!connected) {
            lightSwitch.setSelected(false);
            seekArc.setSeekable(false);
        }
    }

    private void updateConnectionStatus() {
        deviceStatusText
                .setText(connected ? R.string.device_connected
                        : R.string.device_disconnected);
        deviceStatusText.setTextColor(getResources().getColor(
                connected ? R.color.white_opacity_60 : R.color.white));
        deviceStatusIcon
                .setImageResource(connected ? R.mipmap.icon_connected
                        : R.mipmap.icon_disconnected);
    }

    private void applyLowVoltage() {
        // With low voltage, the arc stops responding to touch.
        seekArc.setNeedResponse(!lowVoltage);
        // The nurse fragment may not have been found by its tag, as in notifyNurse.
        if (nurseFragment != null) {
            nurseFragment.setLowVoltage(lowVoltage);
        }
        if (panelCallback != null) {
            panelCallback.setLowEnergy(lowVoltage);
        }
    }

    private BleWriteResponse writeCallback = new BleWriteResponse() {

        @Override
        public void onResponse(int status) {
            // -1: request failed
            if (status == -1) {
                // Rolls the arc back to its position at the start of the drag, so the arc never
                // shows a level the lamp rejected.
                seekArc.setProgress(savedProgress);
            }
        }
    };

    private BleWriteResponse presetCallback = new BleWriteResponse() {

        @Override
        public void onResponse(int status) {
            // 0: request succeeded
            if (status == 0) {
                // Mirrors the level 2 that requestPresetLevel writes, once the lamp accepts it.
                seekArc.setSeekable(true);
                seekArc.setProgress(2);
                lightSwitch.setSelected(true);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the light switch is handled here; other views fall through.
        switch (v.getId()) {
            case R.id.iv_light_switcher:
                onLightSwitchClicked();
                break;
            default:
                break;
        }
    }

    private BleReadResponse lightReadCallback = new BleReadResponse() {
        @Override
        public void onResponse(int status, byte[] data) {
            Log.i("lampdebug", "mLightReadResponse: code=" + status + ",data[0]="
                    + (data != null && data.length > 0 ? String.valueOf(data[0]) : "none"));
            // The first byte is taken as the brightness; 0 turns the switch off and locks the arc.
            if (status == 0
                    && data != null && data.length > 0) {
                seekArc.setProgress(data[0]);
                lightSwitch.setSelected(data[0] != 0);
                seekArc.setSeekable(data[0] != 0);
            }
        }
    };

    private BleReadResponse voltageReadCallback = new BleReadResponse() {
        @Override
        public void onResponse(int status, byte[] data) {
            Log.i("lampdebug", "mVoltageReadResponse: code=" + status + ",data[0]="
                    + (data != null && data.length > 0 ? String.valueOf(data[0]) : "none"));
            if (status == 0
                    && data != null && data.length > 0) {
                showVoltageLevel(data[0]);
                // The tip shows for levels 0 and 1. Example: a reading of 1 shows "20%" and the
                // tip, but leaves lowVoltage false.
                if (data[0] <= 1) {
                    showTipDialog(R.string.low_voltage_tip, R.string.ok, null);
                }
                lowVoltage = data[0] == 0;
                applyLowVoltage();
            }
        }
    };

    /**
     * May be set to null; most callers check it before use.
     */
    public void setPanelListener(PanelListener panelListener) {
        this.panelCallback = panelListener;
    }

    @Override
    public void onNurseRefresh() {
        if (panelCallback != null) {
            panelCallback.revealPanel();
        }
    }

    @Override
    public void onBrightness(int level) {
        // The brightness drives the arc and the switch, not the voltage display.
        seekArc.setProgress(level);
        lightSwitch.setSelected(level != 0);
        seekArc.setSeekable(lightSwitch.isSelected());
        notifyNurse();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.setupView(inflater.inflate(R.layout.fragment_control, container, false));
    }


    @Override
    public void onPanelCollapse() {
        if (!connected) {
            // Relies on panelCallback having been set.
            panelCallback.showPanel();
        }
    }

    /**
     * Updates only the display; unlike a drag or a switch tap, it writes nothing to the lamp and
     * does not notify the nurse fragment.
     */
    public void setLightLevel(int level) {
        lightSwitch.setSelected(level != 0);
        seekArc.setSeekable(lightSwitch.isSelected());
        seekArc.setProgress(level);
    }

    /**
     * Needs the nurse fragment to have been found in initData once a connection exists. When sent,
     * it sets brightness 2, and presetCallback updates the arc only after the write succeeds.
     */
    public void requestPresetLevel() {
        if (connected) {
            int sceneMode = nurseFragment.getSceneMode();
            // skip the request when the light is on and the scene mode is 8 (no scene)
            if (!lightSwitch.isSelected()
                    || sceneMode != 8) {
                BleConnectionManager.getInstance().writeCharacteristicWithCallback(
                        BleUuids.SERVICE_UUID, BleUuids.WRITE_CHAR_UUID,
                        BluetoothUtils.buildBrightnessCommand(2),
                        presetCallback);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered on attach, before initView has set the views, so callbacks arriving this
        // early would find them unset.
        BleConnectionManager.getInstance().addResponseListener(this);
        BleConnectionManager.getInstance().setBatteryListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscription exists only if initData has run.
        subscription.dispose();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both listeners set in onAttach are cleared, so the manager no longer calls a detached
        // fragment.
        BleConnectionManager.getInstance().removeResponseListener(this);
        BleConnectionManager.getInstance().setBatteryListener(null);
    }
}

/*
 * Runs the main screen: three tab fragments (control, alarm, nurse) are shown and hidden in one
 * container, beside a slide-up panel that reports the lamp connection state. onInitData loads
 * saved devices, registers with BleConnectionManager, binds SleepService, registers the alarm and
 * Bluetooth-state receivers and subscribes to three EventBus streams; onDestroy undoes each of
 * these. onResult keeps connected, connectedAddress and deviceAdded up to date, and the click
 * handlers and panel logic read them. AlarmOnTimeReceiver reschedules repeating alarms, posts a
 * notification, plays or stops sound and opens AlarmDialogActivity.
 */
package com.quarinor.babylamp.ui.activitys;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.utils.BluetoothUtils;
import com.quarinor.account.AccountSdk;
import com.quarinor.account.net.EventBus;
import com.quarinor.account.store.AccountPreferences;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseActivity;
import com.quarinor.babylamp.common.views.ConfirmDialog;
import com.quarinor.babylamp.common.widgets.DrawableCenterRadioButton;
import com.quarinor.babylamp.db.DevicesInfo;
import com.quarinor.babylamp.db.DevicesInfoManager;
import com.quarinor.babylamp.model.alarm.activity.AlarmDialogActivity;
import com.quarinor.babylamp.model.alarm.bean.AlarmBeanPlaceholder;
import com.quarinor.babylamp.model.alarm.bean.AlarmClock;
import com.quarinor.babylamp.model.alarm.db.AlarmDao;
import com.quarinor.babylamp.model.alarm.scheduling.AlarmScheduler;
import com.quarinor.babylamp.model.alarm.scheduling.CollectionUtils;
import com.quarinor.babylamp.model.bluetooth.BleConnectionManager;
import com.quarinor.babylamp.model.device.event.DeviceSyncEvent;
import com.quarinor.babylamp.model.device.devicemanager.DeviceManageActivity;
import com.quarinor.babylamp.model.device.ui.AddDeviceActivity;
import com.quarinor.babylamp.model.mine.PersonalCenterActivity;
import com.quarinor.babylamp.model.nurse.audio.SleepService;
import com.quarinor.babylamp.model.nurse.bean.RingtoneUri;
import com.quarinor.babylamp.model.nurse.widgets.BaseDialog;
import com.quarinor.babylamp.ui.callbacks.PanelCallback;
import com.quarinor.babylamp.ui.callbacks.PanelListener;
import com.quarinor.babylamp.ui.fragments.AlarmFragment;
import com.quarinor.babylamp.ui.fragments.ControlFragment;
import com.quarinor.babylamp.ui.fragments.NurseFragment;
import com.quarinor.library.util.ImmersiveHelper;
import com.quarinor.library.util.ScreenUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Iterator;
import java.util.List;

/**
 * The Home Activity
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, BleConnectionManager.ResponseListener,
        PanelListener, PanelCallback {
    /**
     * Static so cancelNotifications works without an instance. It is set in onInitView and nulled
     * in releaseNotificationManager, so it is null before the view is set up and after destroy.
     */
    private static NotificationManager notificationManager;
    private ObjectAnimator hideAnimator;
    /**
     * Panel height in pixels, read from dimens. The panel is hidden by translating it down by this
     * amount and shown by translating back to 0.
     */
    private float tipHeight;
    private AlarmOnTimeReceiver alarmReceiver;
    private Disposable deviceSubscription;
    /**
     * Set when this screen asks the system to enable Bluetooth. The state receiver acts only while
     * it is true and clears it once the adapter reports on, so other Bluetooth toggles do not open
     * AddDeviceActivity.
     */
    private boolean awaitingBluetoothEnable;
    private Disposable alarmSubscription;
    private ControlFragment controlFragment;
    private AlarmFragment alarmFragment;
    private NurseFragment nurseFragment;
    /**
     * Replaced with a newly begun transaction before each show/hide round, because a
     * FragmentTransaction can be committed only once.
     */
    private FragmentTransaction transaction;
    private RadioGroup tabGroup;
    private ImageView personalIcon;
    private ImageView addIcon;
    private Handler mainHandler;
    private TextView statusText;
    private RelativeLayout disconnectTipLayout;
    private ImageView deleteIcon;
    private boolean connected;
    private String connectedAddress = "";
    /**
     * Starts true and is recomputed in onInitData from the user's saved devices. While false,
     * reconnect and the status text lead into the add-device flow instead of connecting.
     */
    private boolean deviceAdded = true;
    private Disposable nurseSubscription;
    private SleepService.LocalBinder sleepBinder;
    private DrawableCenterRadioButton controlTab;
    private DrawableCenterRadioButton alarmTab;
    private DrawableCenterRadioButton nurseTab;
    private DevicesInfoManager deviceDb;
    /**
     * Tracks whether the panel is slid in. slideOutPanel does nothing while it is false, and
     * ensurePanelShown does nothing while it is true.
     */
    private boolean panelShown;
    private ObjectAnimator showAnimator;
    /**
     * True while the device reports low energy. The control and nurse tabs then bring up the panel
     * even though a connection exists.
     */
    private boolean lowEnergy = false;
    /**
     * Result of the automatic connection to the saved device
     */
    private BleConnectResponse connectCallback = new BleConnectResponse() {

        @Override
        public void onResponse(int code, BleGattProfile data) {
            // Code 0 means the automatic connection succeeded. Any other code offers to add a
            // device (confirm button) or open device management (cancel button).
            if (code == 0) {
                ScreenUtils.showToast(HomeActivity.this, R.string.device_connect_success);
            } else {
                showConfirmDialog(R.string.device_auto_connect_failed, R.string.add, R.string.to_manage,
                        deviceManageListener);
            }
        }
    };
    //When receiving these messages, open device manage activity or add device activity
    ConfirmDialog.ConfirmDialogListener deviceManageListener = new ConfirmDialog.ConfirmDialogListener() {

        @Override
        public void onCancel() {
            startActivity(new Intent(HomeActivity.this, DeviceManageActivity.class));
        }

        @Override
        public void onConfirm() {
            onAddDeviceClicked();

        }
    };
    /**
     * Holds the SleepService binder while bound. It is null before the connection and after the
     * service disconnects, so every playback call checks it first.
     */
    ServiceConnection sleepConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            sleepBinder = (SleepService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            sleepBinder = null;
        }

    };
    /**
     * This BroadcastReceiver will handle messages about the system bluetooth
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, BluetoothAdapter.ACTION_STATE_CHANGED) && awaitingBluetoothEnable) {
                // Defaults to 0 when the extra is missing, which is not STATE_ON, so such an
                // intent is ignored and the flag stays set.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state == BluetoothAdapter.STATE_ON) {
                    startActivity(new Intent(HomeActivity.this, AddDeviceActivity.class));
                    awaitingBluetoothEnable = false;
                }
            }
        }
    };

    /**
     * Cancel all shown notifications.
     */
    public static void cancelNotifications() {
        // Skipped while the manager is null, that is, before onInitView and after
        // releaseNotificationManager.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Show the fragment of the checked tab (Control, Alarm or Nurse) and hide the others.
     *
     * @param checkedId the id of the button on the main activity
     */
    private void showTabFragment(int checkedId) {
        // Expects transaction to be newly begun; each known case commits it, and an unknown id
        // leaves it uncommitted.
        switch (checkedId) {

            case R.id.bottom_tab_control:
                transaction.show(controlFragment);
                transaction.hide(alarmFragment);
                transaction.hide(nurseFragment).commit();
                break;
            case R.id.bottom_tab_alarm:
                transaction.show(alarmFragment);
                transaction.hide(controlFragment);
                transaction.hide(nurseFragment).commit();
                break;
            case R.id.bottom_tab_nurse:
                transaction.show(nurseFragment);
                transaction.hide(alarmFragment);
                transaction.hide(controlFragment).commit();
                break;
            default:
                break;

        }
    }

    /**
     * Init the fragments of the control, alarm and nurse pages.
     *
     * @param savedInstanceState the saved instance state
     */
    private void initFragments(Bundle savedInstanceState) {
        FragmentManager manager = getSupportFragmentManager();
        // On a fresh start new fragments are made. After recreation the fragment manager has
        // already restored them, so they are found by the class-name tags used when adding; adding
        // them again would duplicate them.
        if (savedInstanceState == null) {
            controlFragment = new ControlFragment();
            alarmFragment = new AlarmFragment();
            nurseFragment = new NurseFragment();
        } else {
            controlFragment = (ControlFragment) manager.findFragmentByTag(ControlFragment.class.getSimpleName());
            alarmFragment = (AlarmFragment) manager.findFragmentByTag(AlarmFragment.class.getSimpleName());
            nurseFragment = (NurseFragment) manager.findFragmentByTag(NurseFragment.class.getSimpleName());
        }
        // Runs in both branches so restored fragments also report to this activity instance.
        controlFragment.setPanelListener(this);
        nurseFragment.setMenuCallback(this);
        transaction = getSupportFragmentManager().beginTransaction();
        if (savedInstanceState == null) {
            transaction.add(R.id.framelayout, controlFragment, ControlFragment.class.getSimpleName());
            transaction.add(R.id.framelayout, alarmFragment, AlarmFragment.class.getSimpleName());
            transaction.add(R.id.framelayout, nurseFragment, NurseFragment.class.getSimpleName());
        }
        // Control is shown first on each create, with alarm and nurse hidden.
        transaction.show(controlFragment);
        transaction.hide(alarmFragment);
        transaction.hide(nurseFragment);
        transaction.commit();
        // Main-looper handler used to delay the connecting dialog; onDestroy clears its queued
        // tasks.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Zoom the size of the radioButton
     *
     * @param button the targeted radioButton
     * @param size   Scaling size
     */
    private void scaleButton(DrawableCenterRadioButton button, float size) {
        button.setScaleX(size);
        button.setScaleY(size);
    }

    /**
     * Zoom the size the radioButton in the x and y axes
     *
     * @param button  the targeted radioButton
     * @param scaleX1 Scaling size in the x axis
     * @param scaleY1 Scaling size in the y axis
     */
    private void scaleButtonAxes(DrawableCenterRadioButton button, float scaleX1, float scaleY1) {
        button.setScaleX(scaleX1);
        button.setScaleY(scaleY1);
    }

    /**
     * Show a notification in the front.
     *
     * @param alarmClock The notification content
     */
    private void showAlarmNotification(AlarmClock alarmClock) {
        // The alarm id doubles as the notification id, so each alarm keeps at most one
        // notification and a repeat replaces it.
        int notifyId = alarmClock.getId();
        Intent notifyIntent = new Intent(this, AlarmDialogActivity.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, all alarm notifications share one
        // PendingIntent that opens AlarmDialogActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.notification_content_title))
                .setContentText(getString(R.string.notification_content_text))
                .setContentIntent(pendingIntent)
                .build();
        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Relies on the static manager set in onInitView.
        notificationManager.notify(notifyId, notification);
    }

    /**
     * Set the action of the BACK key to return to HOME key.
     *
     * @param keyCode The value in event.getKeyCode().
     * @param event   Description of the key event.
     * @return True when the BACK key is pressed, otherwise false.
     */
    private boolean handleBackKey(int keyCode, KeyEvent event) {
        boolean onKeyDown = false;
        // Only the first press is handled (repeat count 0); held-key repeats fall through.
        // Launching the home screen sends the app to the background instead of finishing this
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(Intent.ACTION_MAIN).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            onKeyDown = true;
        }
        return onKeyDown;
    }

    /**
     * Show the panel slowly by animation.
     *
     * @param animated When true, the panel slide in, otherwise not.
     */
    private void slideInPanel(boolean animated) {
        // A running hide is cancelled first so the two animators do not both drive translationY.
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        // Built once and reused, taking tipHeight when first created. tipHeight must therefore be
        // set before the first slide; onInitData sets it before calling slideOutPanel(false).
        if (showAnimator == null) {
            showAnimator = ObjectAnimator.ofFloat(disconnectTipLayout, "translationY", tipHeight, 0);
        }
        // Duration 0 jumps straight to the end position. For example, slideOutPanel(false) at
        // launch hides the panel at once.
        showAnimator.setDuration(animated ? 1000 : 0);
        // There is no panelShown guard here, so a call while shown replays the slide unless it is
        // already running. ensurePanelShown adds that guard.
        if (!showAnimator.isRunning()) {
            showAnimator.start();
        }
        panelShown = true;
    }

    /**
     * Hide the panel slowly by animation.
     *
     * @param animated When true, the panel slide out, otherwise not.
     */
    private void slideOutPanel(boolean animated) {
        // Nothing happens when the panel is already hidden, so repeated hide requests do not
        // replay the animation.
        if (panelShown) {
            if (showAnimator != null && showAnimator.isRunning()) {
                showAnimator.cancel();
            }
            // Like showAnimator, built once from the tipHeight at that moment.
            if (hideAnimator == null) {
                hideAnimator = ObjectAnimator.ofFloat(disconnectTipLayout, "translationY", 0, tipHeight);
            }
            hideAnimator.setDuration(animated ? 1000 : 0);
            if (!hideAnimator.isRunning()) {
                hideAnimator.start();
            }
            panelShown = false;
        }
    }

    /**
     * Set the style of status bar.
     */
    private void setupStatusBar() {
        ImmersiveHelper.applyImmersive(this);
    }

    /**
     * Connect to the latest saved device if a device was added and none is connected.
     */
    private void connectSavedDevice() {
        // Skips the lookup when no device is saved or one is already connected. The result goes to
        // connectCallback.
        if (deviceAdded && !connected) {
            DevicesInfo device = deviceDb.getLatestDevice();
            if (device != null) {
                BleConnectionManager.getInstance().connect(device.getDeviceMac(), connectCallback);
            }
        }
    }

    /**
     * Start and bind the sleep service.
     */
    private void bindSleepService() {
        Intent intent = new Intent(this, SleepService.class);
        // Started as well as bound, so the service keeps running apart from the binding. onDestroy
        // both stops and unbinds it.
        startService(intent);
        bindService(intent, sleepConnection, BIND_AUTO_CREATE);
    }

    /**
     * Stop and unbind the sleep service.
     */
    private void unbindSleepService() {
        Intent intent = new Intent(this, SleepService.class);
        stopService(intent);
        unbindService(sleepConnection);
    }

    /**
     * Subscribe to monitor alarm status.
     */
    private void subscribeAlarmEvents() {
        // Any AlarmBeanPlaceholder event clears all notifications and stops playback; the event's
        // contents are not read.
        alarmSubscription = EventBus.getInstance().observe(AlarmBeanPlaceholder.class)
                .subscribe(new Consumer<AlarmBeanPlaceholder>() {

                    @Override
                    public void accept(AlarmBeanPlaceholder alarmBeanPlaceholder) throws Exception {
                        HomeActivity.cancelNotifications();
                        if (sleepBinder != null) {
                            sleepBinder.stopPlayback();
                        }
                    }
                });
    }

    /**
     * Subscribe to monitor device status and change UI
     */
    private void subscribeDeviceEvents() {
        deviceSubscription = EventBus.getInstance().observe(DeviceSyncEvent.class)
                .subscribe(new Consumer<DeviceSyncEvent>() {

                    @Override
                    public void accept(DeviceSyncEvent deviceSyncEvent) throws Exception {
                        // Re-reads the user's device list on each sync event. Only the empty case
                        // is handled: deviceAdded turns off and the status text shows the
                        // not-added tip. A non-empty list leaves deviceAdded as it was.
                        List<DevicesInfo> devicesByUserName = deviceDb.getDevicesByUserName(AccountSdk.getUserId());
                        if (CollectionUtils.isNullOrEmpty(devicesByUserName)) {
                            deviceAdded = false;
                            statusText.setText(R.string.device_not_added_tip);
                        }
                    }
                });
    }

    /**
     * Subscribe to playback commands for the sleep service
     */
    private void subscribeNurseEvents() {
        nurseSubscription = EventBus.getInstance().observe(RingtoneUri.class)
                .subscribe(new Consumer<RingtoneUri>() {

                    @Override
                    public void accept(RingtoneUri ringtoneUri) throws Exception {
                        if (sleepBinder != null) {
                            // Command 100 plays the given URI (skipped when it is null), 101
                            // resumes and 102 stops. Any other value is ignored, as is any event
                            // that arrives before the service is bound.
                            switch (ringtoneUri.command) {
                                case 100:
                                    if (ringtoneUri.uri != null) {
                                        sleepBinder.playUri(ringtoneUri.uri);
                                    }
                                    break;
                                case 101:
                                    sleepBinder.resumePlayback();
                                    break;
                                case 102:
                                    sleepBinder.stopPlayback();
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Registered from onInitData and unregistered in onDestroy, which also cancels the scheduled
     * alarms under the same action string.
     */
    private void registerAlarmReceiver() {
        alarmReceiver = new AlarmOnTimeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ice.alarm.clock");
        // Only senders holding the app's signature permission reach it: the app's own AlarmManager
        // alarms, which always carry the "data" extras.
        registerReceiver(alarmReceiver, filter, "com.quarinor.babylamp.permission.ALARM_CLOCK", null);
    }

    private void onAddDeviceClicked() {
        // Adding is allowed only without an active connection. While connected, the user is asked
        // to disconnect first.
        if (!connected) {
            // From Android 6.0 a BLE scan needs location permission. Request code 100 is matched
            // in onRequestPermissionsResult to resume with checkBluetoothAndAdd.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    checkBluetoothAndAdd();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                }
            } else {
                checkBluetoothAndAdd();
            }
        } else {
            showConfirmDialog(R.string.disconenct_before_reconnect, R.string.disconnect, R.string.cancel,
                    disconnectDialogListener);
        }

    }

    private void checkBluetoothAndAdd() {
        // When Bluetooth is off, confirming the dialog requests enabling it, and the state
        // receiver then opens AddDeviceActivity once the adapter is on.
        if (!BluetoothUtils.isBluetoothEnabled()) {
            showConfirmDialog(R.string.pls_turn_on_bluetooth, R.string.open, R.string.cancel, enableBluetoothListener);
        } else {
            startActivity(new Intent(HomeActivity.this, AddDeviceActivity.class));
        }
    }

    /**
     * Reconnect the device (if it has been deleted , go to add device).
     */
    private void reconnectDevice() {
        if (deviceAdded) {
            DevicesInfo deviceInfo = deviceDb.getLatestDevice();
            if (deviceInfo != null) {
                // The connecting dialog appears only if the attempt takes longer than 2000 ms.
                // reconnectCallback removes the pending task, so a quick result shows no dialog.
                mainHandler.postDelayed(connectingDialogTask, 2000);
                String ble_address = deviceInfo.getDeviceMac();
                BleConnectionManager.getInstance().connect(ble_address, reconnectCallback);
            }
        } else { // No device added yet, go to add one
            // With no saved device this falls into the same add flow as the title add icon,
            // including the permission and Bluetooth checks.
            onAddDeviceClicked();
        }
    }

    /**
     * Release the notification manager.
     */
    private void releaseNotificationManager() {
        // Notifications are cancelled before the reference is dropped, so no alarm notification
        // outlives the screen. Later cancelNotifications calls then do nothing.
        if (notificationManager != null) {
            notificationManager.cancelAll();
            notificationManager = null;
        }
    }

    ConfirmDialog.ConfirmDialogListener disconnectDialogListener = new ConfirmDialog.ConfirmDialogListener() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onConfirm() {
            // connectedAddress is empty when not connected, so disconnect is requested only for a
            // known address. The add screen opens either way.
            if (!TextUtils.isEmpty(connectedAddress)) {
                BleConnectionManager.getInstance().disconnect(connectedAddress);
            }
            startActivity(new Intent(HomeActivity.this, AddDeviceActivity.class));
        }

    };
    ConfirmDialog.ConfirmDialogListener enableBluetoothListener = new ConfirmDialog.ConfirmDialogListener() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onConfirm() {
            // The flag is set before the request so the state receiver, registered in onInitData,
            // can continue to the add screen when the system reports STATE_ON.
            awaitingBluetoothEnable = true;
            Intent requestIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(requestIntent);
        }

    };
    private Runnable connectingDialogTask = new Runnable() {

        @Override
        public void run() {
            // Posted with a delay from reconnectDevice, and removed in reconnectCallback and
            // onDestroy.
            showLoadingDialog(R.string.connecting);
        }
    };

    @Override
    public void onResult(int event, String address) {
        // Any event other than STATUS_CONNECTED counts as disconnected and clears
        // connectedAddress.
        if (BleConnectionManager.STATUS_CONNECTED == event) {
            connected = true;
            connectedAddress = address;
        } else {
            // Disconnect or unknown state, all treated as disconnected
            connected = false;
            connectedAddress = "";
        }
        if (connected) {
            // A connection shows a device exists, so deviceAdded is restored and the status text
            // leaves the not-added tip.
            if (!deviceAdded) {
                deviceAdded = true;
                statusText.setText(R.string.device_disconnect_tip);
            }
            slideOutPanel(true);
            deviceDb.saveConnectedDevice(address);
        } else {
            // Losing the connection ends low-energy mode and makes the status text clickable
            // again, since setLowEnergy(true) had disabled it.
            lowEnergy = false;
            statusText.setText(R.string.device_disconnect_tip);
            statusText.setClickable(true);
        }
        // Only an explicit STATUS_DISCONNECTED clears the stored connected mark; other
        // non-connected events leave the database as is.
        if (BleConnectionManager.STATUS_DISCONNECTED == event) {
            deviceDb.disconnectDevice(address);
        }
    }

    /**
     * Reset the corresponding radiobutton back to its initial state.
     *
     * @param radioButton0 Corresponding first Radio button
     * @param radioButton1 Corresponding second Radio button
     */
    public void resetButtonScale(RadioButton radioButton0, RadioButton radioButton1) {
        radioButton0.setScaleX(1.0f);
        radioButton0.setScaleY(1.0f);
        radioButton1.setScaleX(1.0f);
        radioButton1.setScaleY(1.0f);
    }

    @Override
    public void setLowEnergy(boolean isLowEnergy) {
        // The panel slides out only on a change from low to normal energy; entering low energy
        // only changes the text. While low, the status text is not clickable, so tapping it cannot
        // start a reconnect.
        if (lowEnergy && !isLowEnergy) {
            slideOutPanel(true);
        }
        lowEnergy = isLowEnergy;
        statusText.setText(lowEnergy ? R.string.device_in_low_energy : R.string.device_disconnect_tip);
        statusText.setClickable(!lowEnergy);
    }

    @Override
    public void ensurePanelShown() {
        // Unlike showPanel and revealPanel, this skips the slide when the panel is already shown.
        if (!panelShown) {
            slideInPanel(true);
        }
    }

    @Override
    public void showPanel() {
        slideInPanel(true);
    }

    @Override
    public void revealPanel() {
        slideInPanel(true);
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.activity_main;
    }

    /**
     * Process the click event of buttons. </br>
     * If the button is the Control or Nurse tab and the device is not connected or in low energy state, show the disconnect panel</br>
     * If the button is personal, open the personal activity with a slide animation</br>
     * If the button is add new device, processed according to the condition</br>
     * If the button is disconnect delete, hide the panel</br>
     * If the button is reconnect, processed according to the condition</br>
     *
     * @param v Current view controlled
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_personal:
                startActivity(new Intent(this, PersonalCenterActivity.class));
                overridePendingTransition(R.anim.slide_in_for_left, R.anim.slide_out_to_right);
                break;
            case R.id.iv_title_add:
                onAddDeviceClicked();
                break;
            case R.id.iv_disconnect_delete:
                slideOutPanel(true);
                break;
            case R.id.tv_disconnect_reconnect:
                reconnectDevice();
                break;
            case R.id.bottom_tab_control:
                // The panel comes up when there is no connection, or when connected but in low
                // energy. Only the control and nurse tabs have this click listener.
                if (!connected || (connected && lowEnergy)) {
                    slideInPanel(true);
                }
                break;
            case R.id.bottom_tab_nurse:
                if (!connected || (connected && lowEnergy)) {
                    slideInPanel(true);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        initFragments(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending connecting-dialog task so it cannot run after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        // alarmReceiver is non-null only after registerAlarmReceiver ran, so unregistering and
        // alarm cancelling both depend on it.
        if (alarmReceiver != null) {
            unregisterReceiver(alarmReceiver);
            String username = AccountPreferences.getInstance().getUsername();
            List<AlarmClock> alarms = AlarmDao.getAlarmsByUser(username);
            Iterator<AlarmClock> iterator = alarms.iterator();
            while (iterator.hasNext()) {
                AlarmClock next = iterator.next();
                // Cancels each enabled alarm of the current user by its id, under the receiver's
                // action string, so none fires after this receiver is gone.
                if (next.isEnabled()) {
                    AlarmScheduler.cancelAlarm(this, "com.ice.alarm.clock", next.getId());
                }
            }
        }
        unbindSleepService();
        nurseSubscription.dispose();
        deviceSubscription.dispose();
        alarmSubscription.dispose();
        BleConnectionManager.getInstance().refreshGattCache();
        BleConnectionManager.getInstance().removeResponseListener(this);
        releaseNotificationManager();
        unregisterReceiver(bluetoothStateReceiver);
    }

    @Override
    protected void onInitData(Intent intent) {
        deviceDb = new DevicesInfoManager(this);
        // When nothing is connected yet, a device the database still marks as connected is reset
        // there.
        if (!connected) {
            DevicesInfo deviceInfo = deviceDb.getConnectedDevice();
            if (deviceInfo != null) {
                deviceDb.disconnectDevice(deviceInfo.getDeviceMac());
            }
        }
        List<DevicesInfo> devicesByUserName = deviceDb.getDevicesByUserName(AccountSdk.getUserId());
        // deviceAdded is true when the user has at least one saved device, and the status text is
        // set to match.
        deviceAdded = !CollectionUtils.isNullOrEmpty(devicesByUserName);
        statusText.setText(deviceAdded ? R.string.device_disconnect_tip : R.string.device_not_added_tip);
        // The height of disconnect_tip_layout
        tipHeight = getResources().getDimension(R.dimen.device_disconnect_tip_height);
        // Hide panel when launch application
        slideOutPanel(false);
        // Register bluetooth callback
        BleConnectionManager.getInstance().addResponseListener(this);
        // Bind sleep service and register alarm listener
        bindSleepService();
        registerAlarmReceiver();
        subscribeAlarmEvents();
        connectSavedDevice();
        subscribeNurseEvents();
        subscribeDeviceEvents();
        // Listens for adapter state changes so that a Bluetooth enable requested from this screen
        // can continue into AddDeviceActivity.
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected void onInitView() {
        tabGroup = (RadioGroup) findViewById(R.id.radio_group_container);
        personalIcon = (ImageView) findViewById(R.id.iv_title_personal);
        addIcon = (ImageView) findViewById(R.id.iv_title_add);
        deleteIcon = (ImageView) findViewById(R.id.iv_disconnect_delete);
        statusText = (TextView) findViewById(R.id.tv_disconnect_reconnect);
        controlTab = (DrawableCenterRadioButton) findViewById(R.id.bottom_tab_control);
        alarmTab = (DrawableCenterRadioButton) findViewById(R.id.bottom_tab_alarm);
        nurseTab = (DrawableCenterRadioButton) findViewById(R.id.bottom_tab_nurse);
        controlTab.setOnClickListener(this);
        nurseTab.setOnClickListener(this);
        statusText.setText(deviceAdded ? R.string.device_disconnect_tip : R.string.device_not_added_tip);
        disconnectTipLayout = (RelativeLayout) findViewById(R.id.rl_disconnect_tip);
        // panelShown must match the panel's visibility here so the first slideOutPanel call is not
        // skipped.
        disconnectTipLayout.setVisibility(connected ? View.GONE : View.VISIBLE);
        panelShown = !connected;
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        personalIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        statusText.setOnClickListener(this);
        // Alarm notifications can only be posted after this assignment, since
        // showAlarmNotification uses the static manager.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is consumed by handleBackKey; other keys go to the default handling.
        return handleBackKey(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches request code 100 from onAddDeviceClicked. A denial or an empty result does
        // nothing.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkBluetoothAndAdd();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds if the service disconnected, since onServiceDisconnected clears the binder.
        if (sleepBinder == null) {
            bindSleepService();
        }
        // Reapplies the scaling of the checked tab. Control and nurse scale to 1.2, alarm to 1.2
        // by 1.3, and the other two reset to 1.
        if (controlTab.isChecked()) {
            scaleButton(controlTab, 1.2f);
            resetButtonScale(alarmTab, nurseTab);
        }
        if (alarmTab.isChecked()) {
            scaleButtonAxes(alarmTab, 1.2f, 1.3f);
            resetButtonScale(controlTab, nurseTab);
        }
        if (nurseTab.isChecked()) {
            scaleButton(nurseTab, 1.2f);
            resetButtonScale(alarmTab, controlTab);
        }

    }

    RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // A new transaction is needed because showTabFragment commits it, and a committed
            // transaction cannot be reused.
            transaction = getSupportFragmentManager().beginTransaction();
            showTabFragment(checkedId);
            switch (checkedId) {
                case R.id.bottom_tab_control:
                    scaleButton(controlTab, 1.2f);
                    resetButtonScale(alarmTab, nurseTab);
                    break;
                case R.id.bottom_tab_alarm:
                    scaleButtonAxes(alarmTab, 1.2f, 1.3f);
                    resetButtonScale(controlTab, nurseTab);
                    if (!connected) {
                        // Switching to alarms while disconnected hides the panel at once, with no
                        // animation.
                        slideOutPanel(false);
                    }
                    break;
                case R.id.bottom_tab_nurse:
                    scaleButton(nurseTab, 1.2f);
                    resetButtonScale(alarmTab, controlTab);
                    break;
                default:
                    break;

            }

        }
    };

    /**
     * Reconnect the device callback and if the connection failed, pop up dialog
     */
    BleConnectResponse reconnectCallback = new BleConnectResponse() {
        @Override
        public void onResponse(int code, BleGattProfile data) {
            // The loading dialog is hidden and its delayed task removed first, so neither shows up
            // after the result.
            hideLoadingDialog();
            mainHandler.removeCallbacks(connectingDialogTask);
            if (code == 0) {
                ScreenUtils.showToast(HomeActivity.this, R.string.device_connect_success);
            } else if (code != -2) {
                BaseDialog dialog = new BaseDialog(HomeActivity.this) {
                    @Override
                    protected void onConfirm() {
                    }

                    @Override
                    public int getLayoutId() {
                        return R.layout.layout_reconnect_failed;
                    }
                };
                dialog.setSizeRatio(0.8f, 0.6f);
                dialog.getWindow().setWindowAnimations(0);
                dialog.show();
            }
        }
    };

    /**
     * This BroadcastReceiver processes the alarmClock broadcast
     */
    public class AlarmOnTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data bundle carries intervalMillis and alarm_id. Ids below 1 are ignored, and a
            // disabled alarm does nothing.
            Bundle data = intent.getBundleExtra("data");
            long intervalMillis = data.getLong("intervalMillis");
            int id = data.getInt("alarm_id");
            if (id >= 1) {
                AlarmClock alarmClock = AlarmDao.getAlarm(id);
                if (alarmClock.isEnabled()) {
                    // A nonzero interval repeats the alarm by scheduling the same intent again.
                    // For example, an interval of 86400000 handled at time T next fires at T +
                    // 86400000 ms.
                    if (intervalMillis != 0) {
                        // Setting the next alarm
                        AlarmScheduler.scheduleExactAlarm(context, intervalMillis + System.currentTimeMillis(), intent);
                    }
                    // Show the notification
                    showAlarmNotification(alarmClock);

                    String ringUri = alarmClock.getRingUri();
                    // A ring URI equal to "0" stops playback. Any other value is appended to an
                    // android.resource URI for this package and played through the service.
                    if (!ringUri.equals(String.valueOf(0))) {
                        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + ringUri);
                        nurseFragment.restoreMusic();
                        if (sleepBinder != null) {
                            sleepBinder.playUri(uri); // Play the music
                        }
                    } else {
                        if (sleepBinder != null) {
                            sleepBinder.stopPlayback(); // Close the music
                        }
                    }
                    // For each enabled alarm, after the sound choice, the control fragment
                    // requests its preset level and the nurse controls are reset before the alarm
                    // dialog opens.
                    controlFragment.requestPresetLevel();
                    nurseFragment.resetControls(true, false);
                    Intent alarm = new Intent(context, AlarmDialogActivity.class);
                    startActivity(alarm);
                }

            }

        }

    }

}

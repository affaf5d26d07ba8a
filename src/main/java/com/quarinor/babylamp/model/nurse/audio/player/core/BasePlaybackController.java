/*
 * Turns system events into overridable hooks that subclasses implement to pause or resume
 * playback. The events are audio focus changes, wired and Bluetooth headset changes, a switch to a
 * mobile data connection, and call state changes; the hooks are onFocusLost, onFocusRegained,
 * onCallActive and onCallIdle. The constructor calls onAttach first. It then registers a receiver
 * for each event group whose is...Enabled check returns true, and adds one PhoneStateListener to
 * the default telephony manager and to any per-SIM managers. Audio focus is requested only in
 * activate() and abandoned in deactivate(). The focusLost and resumeOnGain flags decide whether a
 * focus gain resumes playback. release() undoes all registration and should be the last call.
 */
package com.quarinor.babylamp.model.nurse.audio.player.core;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/**
 * 播放控制器基类, 子类可以重载如下方法, 实现对应功能:
 * <ul>
 * <li>{@link #onFocusLost()} 失去焦点处理函数</li>
 * <li>{@link #onFocusRegained()} 获取焦点处理函数</li>
 * <li>{@link #onCallActive()} 来电响起时调用</li>
 * <li>{@link #onCallIdle()} 来电响起前或已挂断时调用</li>
 * <li>{@link #onAttach(Context)} 构造时调用</li>
 * <li>{@link #isFocusEnabled()} 是否处理焦点变更时调用</li>
 * <li>{@link #isHeadsetFocusEnabled()} 是否处理耳机焦点时调用</li>
 * <li>{@link #isNetworkFocusEnabled()} 是否处理网络状态变更焦点时调用</li>
 * <li>{@link #isNetworkChangeIgnored()} 复写此方法, 在网络状态发生变更(有效连接时的检测值)时的处理函数</li>
 * <li>{@link #isPhoneFocusEnabled()} 是否处理电话时调用</li>
 * </ul>
 */
public class BasePlaybackController {

    /**
     * 耳机变化BroadcastReceiver
     */
    private class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION_AUDIO_BECOMING_NOISY is the system signal that audio is about to move to the
            // speaker, and it is handled exactly like an unplug.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                handleBecomingNoisy();
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // A missing "state" extra reads as 0, which is handled as an unplug and pauses.
                int state = intent.getIntExtra("state", 0);
                // Only 0 counts as unplugged; 1 and any other value are handled as plugged in.
                switch (state) {
                    case 0:// 0为未插入耳机
                        handleBecomingNoisy();
                        break;
                    case 1:// 1为已插入耳机
                    default:// 其它状态
                        handleHeadsetPlug();
                        break;
                }
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // A missing EXTRA_STATE defaults to disconnected, so it pauses like an unplug.
                int btState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                switch (btState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        handleHeadsetPlug();
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                    case BluetoothProfile.STATE_DISCONNECTING:
                        handleBecomingNoisy();
                        break;
                    // A connection still in progress is ignored; resuming waits for
                    // STATE_CONNECTED.
                    case BluetoothProfile.STATE_CONNECTING:
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 网络变化BroadcastReceiver
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Only an active, connected mobile network triggers a loss. Losing connectivity or
            // moving to Wi-Fi does nothing, and this receiver never calls onFocusRegained. It also
            // leaves focusLost unset, so a later focus gain does not resume.
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && !isNetworkChangeIgnored()) {
                    // 切换到移动网络时失去焦点
                    onFocusLost();
                }
            }
        }
    }

    /**
     * 电话状态变化BroadcastReceiver
     */
    private class PhoneStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                // The state is read from the default manager rather than from the intent, and
                // falls back to idle when that manager is null. PhoneCallListener also reports
                // each change, so onCallIdle and onCallActive may run twice for one change and
                // should tolerate repeats.
                int phoneState = (telephonyManager == null) ? TelephonyManager.CALL_STATE_IDLE : telephonyManager.getCallState();
                switch (phoneState) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        onCallIdle();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        // 接电话或打电话
                        onCallActive();
                        break;
                }
            }
        }
    }

    /**
     * 电话状态监听器
     */
    private class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // One instance of this listener is attached to up to three managers, so a single call
            // can be reported more than once.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:// 无电话
                    onCallIdle();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:// 来电响起
                case TelephonyManager.CALL_STATE_OFFHOOK:// 接电话或打电话
                    onCallActive();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The default manager, which the broadcast receiver also reads to get the current call state.
     */
    private TelephonyManager telephonyManager;
    /**
     * 卡1的电话管理器
     */
    private TelephonyManager telephonyManagerSim1;
    /**
     * 卡2的电话管理器
     */
    private TelephonyManager telephonyManagerSim2;
    /**
     * A single shared listener, so release() can detach it from every manager that listen() was
     * called on.
     */
    private PhoneStateListener phoneStateListener;

    /**
     * 全局上下文对象
     */
    private Context appContext;
    /**
     * 焦点监听器
     */
    private FocusChangeListener focusListener;
    /**
     * 音频管理器
     */
    private AudioManager audioManager;
    /**
     * 电话状态变更广播接收器
     */
    private BroadcastReceiver phoneStateReceiver;
    /**
     * 耳机变更广播接收器
     */
    private HeadsetReceiver headsetReceiver;
    /**
     * 网络变更广播接收器
     */
    private NetworkChangeReceiver networkReceiver;
    /**
     * 焦点丢失状态标记
     */
    private boolean focusLost = false;
    /**
     * 重新获得焦点将播放声音标记
     */
    private boolean resumeOnGain = true;
    /**
     * 是否处于暂停标志位
     */
    protected boolean paused = false;

    /**
     * 音频焦点改变时事件处理类
     */
    private class FocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // All three loss kinds are handled alike, and ducking is not treated differently. A
            // gain resumes only after a loss was recorded, here or through setFocusLost(true), and
            // only while resumeOnGain is set. For example, LOSS_TRANSIENT and then GAIN calls
            // onFocusRegained once; a second GAIN does nothing because focusLost is already false.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (focusLost && resumeOnGain) {
                        focusLost = false;
                        onFocusRegained();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // 暂时丢失焦点
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // 短暂性丢失焦点, 可降低音量
                case AudioManager.AUDIOFOCUS_LOSS: // 永久性丢失焦点
                    focusLost = true;
                    onFocusLost();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 初始化器
     *
     * @param context
     */
    public BasePlaybackController(Context context) {
        appContext = context.getApplicationContext();
        // onAttach and the is...Enabled checks run from this constructor, before any subclass
        // constructor body, so overrides must not depend on subclass fields set there.
        onAttach(appContext);
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        focusListener = new FocusChangeListener();

        // 处理耳机事件
        if (isHeadsetFocusEnabled()) {
            // 监听耳机事件
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            headsetReceiver = new HeadsetReceiver();
            // Registered on the application context; release() unregisters it on that same
            // context.
            appContext.registerReceiver(headsetReceiver, filter);
        }
        // 网络切换到移动网络时失去焦点
        if (isNetworkFocusEnabled()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            networkReceiver = new NetworkChangeReceiver();
            appContext.registerReceiver(networkReceiver, filter);
        }
        // 电话事件处理
        if (isPhoneFocusEnabled()) {
            // This runs before the receiver is registered, so telephonyManager is already set when
            // PhoneStateReceiver reads it.
            listenPhoneState();
            IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            phoneStateReceiver = new PhoneStateReceiver();
            appContext.registerReceiver(phoneStateReceiver, filter);
        }
    }

    /**
     * 监听电话状态
     */
    private void listenPhoneState() {
        telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneCallListener();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // 监听是否为双卡设备
        try {
            // The names are TELEPHONY_SERVICE with 1 and 2 appended. If either service is absent,
            // getSystemService returns null, listen() throws, and the catch clears both per-SIM
            // fields.
            ArrayList<String> phoneServices = getPhoneServiceNames();
            telephonyManagerSim1 = (TelephonyManager) appContext.getSystemService(phoneServices.get(0)); // 卡1
            telephonyManagerSim1.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            telephonyManagerSim2 = (TelephonyManager) appContext.getSystemService(phoneServices.get(1)); // 卡2
            telephonyManagerSim2.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            telephonyManagerSim1 = null;
            telephonyManagerSim2 = null;
        }
    }

    /**
     * 取得手机多卡服务名称
     *
     * @return
     */
    private ArrayList<String> getPhoneServiceNames() {
        ArrayList<String> phoneServices = new ArrayList<>();
        // i takes the values 1 and 2, giving exactly two names: index 0 for SIM 1 and index 1 for
        // SIM 2.
        for (int i = 1; i < 3; i++) {
            phoneServices.add(Context.TELEPHONY_SERVICE + String.valueOf(i));
        }
        return phoneServices;
    }

    /**
     * 处理拔出耳机事件
     */
    private void handleBecomingNoisy() {
        // focusLost is cleared after onFocusLost, so a later audio focus gain does not resume
        // after an unplug; only a new plug-in does.
        onFocusLost();
        focusLost = false;
        paused = false;
    }

    /**
     * 处理插入耳机事件
     */
    private void handleHeadsetPlug() {
        // Unlike a focus gain, this does not check focusLost. Any plug-in or Bluetooth connection
        // calls onFocusRegained while resumeOnGain is true, even if nothing was paused.
        if (resumeOnGain) { // 暂停后再次引入耳机时将播放
            onFocusRegained();
        }
        focusLost = false;
        paused = false;
    }

    /**
     * 申请焦点
     *
     * @return true 焦点申请成功
     */
    private boolean requestFocus() {
        // Asks for lasting focus on STREAM_MUSIC. activate() ignores the result, so a denied
        // request runs no hook and leaves focusLost as it was.
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN));
    }

    /**
     * 取消焦点
     *
     * @return true 焦点取消成功
     */
    private boolean abandonFocus() {
        // abandonAudioFocus returns AUDIOFOCUS_REQUEST_GRANTED on success; deactivate() ignores
        // this result.
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(focusListener));
    }

    /**
     * 设置重新焦点重获后继续播放并设为播放
     *
     * @param resume true 重新获得焦点将恢复播放
     */
    public void setResumeOnGain(boolean resume) {
        // Defaults to true. It gates both focus-gain resumes and headset-plug resumes.
        resumeOnGain = resume;
    }

    /**
     * 子类可以实现这个事件, 控制播放器的组件创建过程
     *
     * @param context
     */
    protected void onAttach(Context context) {
    }

    /**
     * 是否处理焦点变更事件
     *
     * @return
     */
    protected boolean isFocusEnabled() {
        // Checked again on every activate() and deactivate() call, unlike the other checks, which
        // are read once in the constructor.
        return true;
    }

    /**
     * 手动设置焦点丢失标识, 用于外部不同播放器进行统一的焦点控制
     *
     * @param lost
     */
    public void setFocusLost(boolean lost) {
        // Setting this to true lets the next AUDIOFOCUS_GAIN call onFocusRegained here, even
        // though this listener saw no loss.
        this.focusLost = lost;
    }

    /**
     * 是否处理插拔耳机事件
     *
     * @return
     */
    protected boolean isHeadsetFocusEnabled() {
        return true;
    }

    /**
     * 是否处理网络切换事件
     *
     * @return
     */
    protected boolean isNetworkFocusEnabled() {
        return true;
    }

    /**
     * 复写此方法, 在网络状态发生变更(有效连接时的检测值), 是否进行焦点丢失操作
     *
     * @return
     */
    protected boolean isNetworkChangeIgnored() {
        // Returning true disables the mobile-network check while the network receiver stays
        // registered.
        return false;
    }

    /**
     * 是否处理来电
     *
     * @return
     */
    protected boolean isPhoneFocusEnabled() {
        return true;
    }

    /**
     * 来电响起前需执行的操作，即空闲
     */
    protected void onCallIdle() {
    }

    /**
     * 有来电响起时需执行的操作
     */
    protected void onCallActive() {
    }

    /**
     * 失去焦点处理事件
     */
    protected void onFocusLost() {
    }

    /**
     * 重新获得焦点处理事件
     */
    protected void onFocusRegained() {
    }

    /**
     * 激活播放器
     */
    public void activate() {
        if (isFocusEnabled()) {
            requestFocus();
        }
    }

    /**
     * 使播放器失效
     */
    public void deactivate() {
        if (isFocusEnabled()) {
            abandonFocus();
        }
    }

    /**
     * 释放资源, 最好在onDestroy时调用
     */
    public void release() {
        // appContext is cleared even when an unregister call throws, and the exception still
        // propagates. After this, the instance cannot register anything again. A receiver that
        // its switch left unregistered is skipped.
        try {
            if (headsetReceiver != null)
                appContext.unregisterReceiver(headsetReceiver);
            if (networkReceiver != null)
                appContext.unregisterReceiver(networkReceiver);
            if (phoneStateReceiver != null)
                appContext.unregisterReceiver(phoneStateReceiver);
        } finally {
            appContext = null;
        }

        // The receiver fields are not nulled, so release() must run only once. A second call would
        // reach unregisterReceiver with appContext already null.
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (telephonyManagerSim1 != null)
            telephonyManagerSim1.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (telephonyManagerSim2 != null)
            telephonyManagerSim2.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager = null;
        telephonyManagerSim1 = null;
        telephonyManagerSim2 = null;
        phoneStateListener = null;
    }
}

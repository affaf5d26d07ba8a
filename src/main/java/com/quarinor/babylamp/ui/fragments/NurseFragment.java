/*
 * Runs a nursing panel that joins a looping ringtone with a spinning disk, a lamp scene sent over
 * BLE, and a countdown that ends both. Clicks go through onClick to three dialogs. Their listeners
 * write BLE commands, publish RingtoneUri play or stop requests on the EventBus, and start the
 * countdown. resetControls is the shared teardown: it cancels the timer, clears the scene and
 * music, and restores the 15-minute default. The fields sceneMode, playing and duration, plus the
 * selected state of the three menu buttons, record what is active, and onResult feeds BLE
 * responses into them.
 */
package com.quarinor.babylamp.ui.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.account.net.EventBus;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseFragment;
import com.quarinor.babylamp.db.DevicesInfoManager;
import com.quarinor.babylamp.model.alarm.bean.SleepRingtone;
import com.quarinor.babylamp.model.alarm.db.SleepRingtoneDBManger;
import com.quarinor.babylamp.model.alarm.scheduling.CollectionUtils;
import com.quarinor.babylamp.model.bluetooth.BleConnectionManager;
import com.quarinor.babylamp.model.bluetooth.BleUuids;
import com.quarinor.babylamp.model.bluetooth.BluetoothUtils;
import com.quarinor.babylamp.model.nurse.audio.RingtoneLoader;
import com.quarinor.babylamp.model.nurse.bean.RingtoneUri;
import com.quarinor.babylamp.model.nurse.dialogs.DurationDialog;
import com.quarinor.babylamp.model.nurse.dialogs.MusicSelectDialog;
import com.quarinor.babylamp.model.nurse.dialogs.SceneModeDialog;
import com.quarinor.babylamp.model.nurse.widgets.CountdownTimer;
import com.quarinor.babylamp.model.nurse.widgets.SkinCompatButton;
import com.quarinor.babylamp.ui.callbacks.PanelCallback;

import java.util.List;

/**
 * 护理模式
 */

public class NurseFragment extends BaseFragment implements BleConnectionManager.ResponseListener {
    private RelativeLayout musicDisk;
    private ImageView musicSwitcher;
    private ImageView musicLogo;
    private TextView musicName;
    private SkinCompatButton scenesButton;
    private SkinCompatButton musicButton;
    private SkinCompatButton timingButton;
    private TextView durationText;
    private ImageView musicDiskImage;

    private ControlFragment controlFragment;
    private DevicesInfoManager database;
    private PanelCallback menuCallback;

    /**
     * The scene value every reset returns to is 8, and the code treats 8 as no active scene. Other
     * values come from SceneModeDialog.
     */
    private int sceneMode = 8;
    /**
     * Set only in onResult. While it is false, or while pending is true, the scenes button defers
     * to the panel callback instead of opening the scene dialog.
     */
    private boolean scenesAllowed;
    /**
     * One reused request object. Before each publish its index is set to 100 to start playback or
     * 102 to stop it, and its uri is set to the selected ringtone.
     */
    private RingtoneUri playRequest = new RingtoneUri();
    private int[] sceneOptions = { 0, 1, 2 };

    private ObjectAnimator diskAnimator;
    private SleepRingtone selectedRingtone;
    private List<SleepRingtone> ringtones;
    /**
     * True between startDiskRotation and pauseDiskRotation, or until a reset that stops music. It
     * decides whether toggleMusicPlayback starts or stops.
     */
    private boolean playing; // for ringtone disk
    private CountdownTimer countdownTimer;
    /**
     * Holds the requested length when a countdown starts, and is overwritten on every tick with
     * the remaining time. So the timing dialog opens with what is left, not with the original
     * choice.
     */
    private long duration = 15 * 60 * 1000L; // 定时器默认 15 分钟
    /**
     * While true, clicks on the scenes button go to the panel callback instead of the scene
     * dialog.
     */
    private boolean pending = false;

    // for scene
    private SceneModeDialog sceneDialog;
    private SceneModeDialog.SceneModeListener sceneListener = new SceneModeDialog.SceneModeListener() {
        @Override
        public void onModeChanged(int mode) {
            // Mode 8 sends the scene-off command (4, 1), then has two paths. If no music is
            // playing, it does a full reset without the brightness-off command. If music is
            // playing, it only deselects the button, so music and the timer keep running. Both
            // paths then set brightness level 2 on the device and in the control fragment.
            sceneMode = mode;
            switch (mode) {
                case 8:
                    //关闭场景
                    BleConnectionManager.getInstance().writeCharacteristic(BleUuids.SERVICE_UUID_ALT,
                            BleUuids.WRITE_CHAR_UUID_ALT, BluetoothUtils.buildTwoByteCommand(4, 1));
                    if (!playing) {
                        resetControls(true, false);
                    } else {
                        scenesButton.setSelected(false);
                    }
                    BleConnectionManager.getInstance().writeCharacteristic(BleUuids.SERVICE_UUID,
                            BleUuids.WRITE_CHAR_UUID, BluetoothUtils.buildBrightnessCommand(2));
                    controlFragment.setLightLevel(2);
                    break;
                case 4:
                default:
                    // Runs before startTimer, so the command uses the duration of any timer
                    // already running. The fixed 15-minute countdown then replaces that timer.
                    sendSceneCommand(mode, duration);
                    if (mode == 4) {
                        BleConnectionManager.getInstance().writeCharacteristic(BleUuids.SERVICE_UUID,
                                BleUuids.WRITE_CHAR_UUID, BluetoothUtils.buildBrightnessCommand(2));
                        controlFragment.setLightLevel(2);
                    }
                    scenesButton.setSelected(true);
                    startTimer(15 * 60 * 1000L);
                    break;
            }
        }
    };
	//面板指令在设备执行时，暂停场景操作
    public void setLowVoltage(boolean pending) {
        this.pending = pending;
    }

    // for music
    private MusicSelectDialog musicDialog;
    private MusicSelectDialog.MusicSelectListener musicListener = new MusicSelectDialog.MusicSelectListener() {
        @Override
        public void onSelected(SleepRingtone ringtone, boolean checked) {
            // Preview only: it publishes a play (100) or stop (102) request for the tapped
            // ringtone without saving it or changing the panel.
            Uri uri = RingtoneLoader.buildResourceUri(mContext, ringtone.getRawResId());
            // 发布对象到事件中心
            EventBus.getInstance().publish(new RingtoneUri(uri, checked ? 100 : 102));
        }

        @Override
        public void onConfirm(SleepRingtone ringtone, boolean checked) {
            // The stored ringtones are cleared before the new choice is saved, and initData later
            // reads back the first stored entry. A null ringtone leaves the store empty and the UI
            // unchanged.
            SleepRingtoneDBManger.INSTANCE.clear();
            if (ringtone != null) {
                selectedRingtone = ringtone;
                SleepRingtoneDBManger.INSTANCE.save(selectedRingtone);
                // 更新UI文本和图标
                musicDisk.setVisibility(checked ? View.VISIBLE : View.GONE);
                musicSwitcher.setEnabled(checked);
                musicSwitcher.setBackgroundResource(R.drawable.selector_sleep_disk_switcher);
                musicSwitcher.setBackgroundResource(checked ? R.drawable.selector_sleep_disk_switcher : R.mipmap
                        .icon_music_play_disabled);
                musicSwitcher.setSelected(checked);
                musicButton.setSelected(checked);
                musicLogo.setImageResource(ringtone.getIconResId());
                musicName.setText(ringtone.getText());
                // 启动/停止唱片
                Uri uri = RingtoneLoader.buildResourceUri(mContext, ringtone.getRawResId());
                // 发布对象到事件中心
                EventBus.getInstance().publish(new RingtoneUri(uri, checked ? 100 : 102));
                if (checked) {
                    startDiskRotation();
                } else {
                    pauseDiskRotation();
                }
                // 启动定时器，开始倒计时
                startTimer(duration = 15 * 60 * 1000L);
                // 音乐关闭且无场景时重置
                if (!checked && sceneMode == 8) {
                    resetControls(true);
                }
            }
        }

        @Override
        public void onCancel() {
            // 如果取消，则恢复默认播放的闹铃
            if (selectedRingtone != null && playing) {
                Uri uri = RingtoneLoader.buildResourceUri(mContext, selectedRingtone.getRawResId());
                EventBus.getInstance().publish(new RingtoneUri(uri, playing ? 100 : 102));
            } else {
                EventBus.getInstance().publish(new RingtoneUri(null, 102));
            }
        }
    };

    // for timer
    private DurationDialog timingDialog;
    DurationDialog.DurationListener timingListener = new DurationDialog.DurationListener() {

        @Override
        public void onNoDuration() {
            // A full reset: the timer is cancelled, brightness is turned off if a scene is
            // selected, and music stops.
            durationText.setText("");
            resetControls(true);
        }

        @Override
        public void onDurationSelected(long durationMillis) {
            // 发送场景模式指令
            if (scenesButton.isSelected()) {
                sendSceneCommand(sceneMode, durationMillis);
            }
            // 启动定时器
            startTimer(durationMillis);
        }
    };

    //设置场景按钮状态
    private void setToggleStatus(int status) {
        // getCompoundDrawables returns left, top, right and bottom, so index 1 is the top icon,
        // and its level follows the status. Status 0 uses the enabled colour state list; any other
        // value uses the disabled colour.
        Drawable[] drawables = scenesButton.getCompoundDrawables();
        if (drawables[1] != null) {
            drawables[1].setLevel(status);
        }
        if (status == 0) {
            scenesButton.setTextColor(getResources().getColorStateList(R.color.toggle_status_color));
        } else {
            scenesButton.setTextColor(getResources().getColor(R.color.toggle_color_disabled));
        }
    }

    /**
     * Picks a device scene code and a second byte, then writes both on the alternate service.
     * Example: mode 1 with a running timer of 90 000 ms gives code 1 and ceil(1.5) = 2 minutes.
     * Mode 4 gives code 3 with byte 1.
     */
    private void sendSceneCommand(int sceneMode, long duration) {
        // With no running countdown, the scene duration defaults to 15 minutes.
        int sceneDuration = 15;
        if (isCountdownRunning()) {
            // Whole minutes rounded up: 900 000 ms gives 15, and 60 001 ms gives 2.
            sceneDuration = (int) Math.ceil(duration / 60000.);
        }
        int sceneCommand;
        // App modes 1, 2 and 4 map to device codes 1, 2 and 3. Any other mode, including 8, maps
        // to 4.
        switch (sceneMode) {
            case 1:
                sceneCommand = 1;
                break;
            case 2:
                sceneCommand = 2;
                break;
            case 4:
                sceneCommand = 3;
                break;
            case 8:
            default:
                sceneCommand = 4;
                break;
        }
        byte[] command = BluetoothUtils.buildTwoByteCommand(sceneCommand,
                (sceneCommand == 4 || sceneCommand == 3) ? 1 : sceneDuration);
        BleConnectionManager.getInstance().writeCharacteristic(BleUuids.SERVICE_UUID_ALT, BleUuids
                .WRITE_CHAR_UUID_ALT, command);
    }

    /**
     * 启动定时器
     *
     * @param duration 时间，以毫秒为单位
     */
    private void startTimer(long duration) {
        // Every countdown ticks once per second.
        startCountdown(duration, 1000L);
    }

    /**
     * 开始倒计时
     *
     * @param millisInFuture 倒计时时间，以毫秒为单位
     * @param interval       任务执行的间隔，以毫秒为单位
     */
    private void startCountdown(long millisInFuture, long interval) {
        // Stored before the timer starts, so the field is correct even before the first tick.
        // timingButton shows a countdown is active.
        duration = millisInFuture;
        timingButton.setSelected(true);
        // Only one timer may tick: a timer left running would overwrite duration and its onFinish
        // would reset the panel later.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // 启动定时器
        countdownTimer = new CountdownTimer(millisInFuture, interval) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.i("NurseTimer", "onTick: millisUntilFinished=" + millisUntilFinished);
                // 只用于储存剩余时间
                duration = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // On expiry everything is reset: brightness turns off if a scene is selected, and
                // music stops.
                resetControls(true);
            }
        }.start();
    }

    /**
     * 开始动画
     */
    private void startDiskRotation() {
        // The first call builds an endless, linear, 8-second full turn of the disk and starts it.
        // Later calls only resume a paused animator and leave a running one alone.
        playing = true;

        if (diskAnimator == null) {
            diskAnimator = ObjectAnimator.ofFloat(musicDisk, "rotation", 0F, 360F);
            diskAnimator.setRepeatCount(ValueAnimator.INFINITE);
            diskAnimator.setInterpolator(new LinearInterpolator());
            diskAnimator.setDuration(8 * 1000);
            diskAnimator.start();
        } else if (diskAnimator.isPaused()) {
            diskAnimator.resume();
        }
    }

    private void pauseDiskRotation() {
        // Clears the flag even when no animator exists, so the next toggle starts playback.
        playing = false;
        if (diskAnimator != null && diskAnimator.isRunning()) {
            diskAnimator.pause();
        }
    }

    private void showSceneDialog() {
        // Each dialog is built once with its listener. The current mode is pushed in on every
        // show.
        if (sceneDialog == null) {
            sceneDialog = new SceneModeDialog(mContext);
            sceneDialog.setListener(sceneListener);
        }
        sceneDialog.setMode(sceneMode);
        sceneDialog.show();
    }

    private void showMusicDialog() {
        if (musicDialog == null) {
            musicDialog = new MusicSelectDialog(mContext);
            // The ringtone list is handed over only when the dialog is first built.
            musicDialog.setRingtones(ringtones);
            musicDialog.setListener(musicListener);
        }
        // The default check state follows disk visibility, which initData and onConfirm keep in
        // line with whether a ringtone is chosen and on.
        musicDialog.setCheckedByDefault(musicDisk.getVisibility() == View.VISIBLE);
        musicDialog.show();
    }

    private boolean isCountdownRunning() {
        // A timer that resetControls cancelled counts as not running, so sendSceneCommand falls
        // back to 15 minutes.
        return countdownTimer != null && !countdownTimer.isCancelled();
    }

    private void showTimingDialog() {
        // The timing dialog opens only while a scene or music is active. Otherwise only a tip is
        // shown.
        if (!scenesButton.isSelected() && !musicButton.isSelected()) {
            // 场景和音乐都未开启时只提示
            showTipDialog(R.string.text_nurse_duration_tip, R.string.ok, null);
        } else {
            if (timingDialog == null) {
                timingDialog = new DurationDialog(mContext);
                timingDialog.setListener(timingListener);
            }
            // Starts from the remaining time that onTick keeps in duration.
            timingDialog.setDuration(duration);
            timingDialog.show();
        }
    }

    @Override
    protected void initData() {
        // The control fragment is looked up by its simple class name as the tag and is used to
        // mirror brightness changes.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(ControlFragment.class
                .getSimpleName());
        if (fragment instanceof ControlFragment) {
            controlFragment = (ControlFragment) fragment;
        }
        database = new DevicesInfoManager(mContext);
        ringtones = RingtoneLoader.loadRingtones(mContext);
        // 查询默认闹铃铃声
        List<SleepRingtone> selected = SleepRingtoneDBManger.INSTANCE.queryAll();
        if (!CollectionUtils.isNullOrEmpty(selected)) {
            // 取得其中的第一个
            selectedRingtone = selected.get(0);
        }
        // 更新UI文本和图标
        musicDisk.setVisibility(selectedRingtone == null ? View.GONE : View.VISIBLE);
        musicSwitcher.setBackgroundResource(selectedRingtone == null ? R.mipmap.icon_music_play_disabled :
                R.drawable.selector_sleep_disk_switcher);
        musicSwitcher.setEnabled(selectedRingtone != null);
        if (selectedRingtone != null) {
            musicLogo.setImageResource(selectedRingtone.getIconResId());
            musicName.setText(selectedRingtone.getText());
        }
        musicSwitcher.setSelected(playing);
        // The scene button looks disabled until onResult reports 16.
        setToggleStatus(1);
    }

    @Override
    public void onResult(int which, String deviceName) {
        // Only 16 enables scenes. Only 32 sets sceneMode back to 8 and deselects the button. On
        // 32, the reset skips the brightness-off command, runs only when music is not playing,
        // and clears pending.
        scenesAllowed = which == BleConnectionManager.STATUS_CONNECTED;
        if (scenesAllowed) {
            setToggleStatus(0);
        } else {
            setToggleStatus(1);
        }
        if (which == BleConnectionManager.STATUS_DISCONNECTED) {
            sceneMode = 8;
            scenesButton.setSelected(false);
            if (!playing) {
                resetControls(false);
            }
            pending = false;
        }
    }

    //设置页面点击事件回调
    public void setMenuCallback(PanelCallback callback) {
        menuCallback = callback;
    }

    /**
     * 重置本页面显示的状态
     *
     * @param resetScene resetScene[0]--是否停止音乐， resetScene[1]--是否发送关灯指令（缺省时发送）
     */
    public void resetControls(boolean... resetScene) {
        // Element 0 is read whenever music is selected, so callers pass at least one value.
        // Example: resetControls(true) has length 1 and sends brightness 0; resetControls(true,
        // false) skips it.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // reset duration
        duration = 15 * 60 * 1000L;
        // reset scene
        if (scenesButton.isSelected()) {
            if (resetScene == null || resetScene.length<2 || resetScene[1]) {
                BleConnectionManager.getInstance().writeCharacteristic(BleUuids.SERVICE_UUID,
                        BleUuids.WRITE_CHAR_UUID, BluetoothUtils.buildBrightnessCommand(0));
                controlFragment.setLightLevel(0);
            }
            sceneMode = 8;
            scenesButton.setSelected(false);
        }
        // 联动情况暂停试听音乐
        if (musicButton.isSelected() && resetScene[0]) {
            playRequest.command = 102;
            EventBus.getInstance().publish(playRequest);
            playing = false;
            // Animator.pause exists only from API 19 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                diskAnimator.pause();
            }
            musicButton.setSelected(false);
            musicSwitcher.setSelected(false);
        }
        // reset countdown text
        durationText.setText("");
        timingButton.setSelected(false);
    }

    @Override
    protected void initView(View rootView) {
        // Binds the views that later methods update, and makes this fragment the click handler for
        // the switcher, the disk image and the three menu buttons.
        super.initView(rootView);

        musicDisk = (RelativeLayout) rootView.findViewById(R.id.rl_music_disk);
        musicSwitcher = (ImageView) rootView.findViewById(R.id.iv_music_switcher);
        musicSwitcher.setOnClickListener(this);
        musicLogo = (ImageView) rootView.findViewById(R.id.iv_music_logo);
        musicName = (TextView) rootView.findViewById(R.id.tv_music_name);
        scenesButton = (SkinCompatButton) rootView.findViewById(R.id.menu_item_scenes);
        scenesButton.setOnClickListener(this);
        musicButton = (SkinCompatButton) rootView.findViewById(R.id.menu_item_music);
        musicButton.setOnClickListener(this);
        timingButton = (SkinCompatButton) rootView.findViewById(R.id.menu_item_timing);
        timingButton.setOnClickListener(this);

        durationText = (TextView) rootView.findViewById(R.id.tv_duration);
        musicDiskImage = (ImageView) rootView.findViewById(R.id.iv_music_disk);
        musicDiskImage.setOnClickListener(this);
    }

    //切换音乐播放
    public void toggleMusicPlayback() {
        // With no ringtone chosen, the selection dialog opens instead, and the chosen one is
        // handled in onConfirm.
        if (selectedRingtone == null) {
            // 如果当前没有选要当前闹铃，则请选择要播放的声音
            showMusicDialog();
        } else {
            playRequest.uri = RingtoneLoader.buildResourceUri(mContext, selectedRingtone.getRawResId());
            // 播放/暂停闹铃，启动动画
            if (!playing) {
                // 启动唱片
                playRequest.command = 100;
                startDiskRotation();
                // 启动灯的倒计时
                startTimer(duration = 15 * 60 * 1000L);
            } else {
                playRequest.command = 102;
                pauseDiskRotation();
                // 当前无场景模式时重置
                if (sceneMode == 8) {
                    resetControls(true);
                }
            }
            // 发布对象到事件中心
            EventBus.getInstance().publish(playRequest);
            // 更新子页面的当前状态
            musicSwitcher.setSelected(playing);
            musicButton.setSelected(playing);
        }
    }

    public void restoreMusic() {
        // Since playing is true here, the toggle takes its stop branch: it publishes 102, pauses
        // the disk, and resets when no scene is active.
        if (playing && selectedRingtone != null) {
            toggleMusicPlayback();
        }
    }

    public void refresh() {
        // Changes only local state and sends no BLE command. A full reset, without the
        // brightness-off command, follows only when music is not selected.
        sceneMode = 8;
        scenesButton.setSelected(false);
        if (!musicButton.isSelected()) {
            resetControls(false);
        }
    }

    public int getSceneMode() {
        return sceneMode;
    }

    @Override
    public void onAttach(Activity activity) {
        // Receives BLE responses in onResult from attach until onDetach removes the listener.
        super.onAttach(activity);
        BleConnectionManager.getInstance().addResponseListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_music_disk:
            case R.id.menu_item_music:
                // 弹出选择对话框
                showMusicDialog();
                break;
            case R.id.iv_music_switcher:
                toggleMusicPlayback();
                break;
            case R.id.menu_item_scenes:
                // 弹出场景模式序列选择对话框
                if (!scenesAllowed || pending) {
                    // 交给页面回调处理
                    if (menuCallback != null) {
                        menuCallback.ensurePanelShown();
                    }
                } else {
                    showSceneDialog();
                }
                break;
            case R.id.menu_item_timing:
                showTimingDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nurse, container, false);
        return super.setupView(rootView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the endless rotation and the countdown, then unregisters so no response reaches a
        // detached fragment.
        if (diskAnimator != null) {
            diskAnimator.cancel();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        BleConnectionManager.getInstance().removeResponseListener(this);
    }
}

/*
 * Drives a screen that checks for a newer app version and newer device firmware, shows what it
 * finds and starts firmware downloads. handleIntent reads the caller's extras, creates the lists
 * and the DownloadManager, and starts both checks when online. Results come back through the
 * CheckUpdateListener methods, which fill appVersion and bleVersions and show or hide the app and
 * device layouts. Download outcomes arrive through the DownloadListener methods, and the retry
 * dialog reuses selectedVersion. updateMode stays null until an update is started; back navigation
 * reads it, together with appVersion and bleVersions, to decide between closing the screen and
 * calling resetUpdateState.
 */
package com.quarinor.update.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.library.util.ApiUrls;
import com.quarinor.library.util.Logger;
import com.quarinor.library.util.NetworkUtils;
import com.quarinor.update.R;
import com.quarinor.update.UpdateManager;
import com.quarinor.update.check.listener.CheckUpdateListener;
import com.quarinor.update.manager.DownloadManager;
import com.quarinor.update.manager.listener.DownloadListener;
import com.quarinor.update.models.AppVersion;
import com.quarinor.update.models.BleFwRequest;
import com.quarinor.update.models.BleVersion;
import com.quarinor.update.models.DeviceVersion;
import com.quarinor.update.widget.ColorArcProgressBar;
import com.quarinor.update.widget.ErrorDialog;
import com.quarinor.update.widget.TipDialog;

import java.util.ArrayList;
import java.util.List;

public class UpdateActivity extends BaseActivity implements CheckUpdateListener, DownloadListener {

    private LinearLayout appLayout, deviceLayout, deviceUpdateLayout;
    private RelativeLayout doneLayout, failedLayout;

    private String appId;
    private String appChannel;
    private int appVersionCode;
    private String token;
    private ErrorDialog dialog;
    private AppVersion appVersion;
    private DownloadManager downloader;
    private ColorArcProgressBar progressBar;
    private BleFwRequest fwRequest;
    private TextView noNewText;
    private List<BleVersion> bleVersions;
    /**
     * Null until the update-now button sets it to "ONE". Back handling treats null as nothing
     * started and closes the screen.
     */
    private String updateMode;
    private List<DeviceVersion> pendingRemoval;
    private List<DeviceVersion> skippedDevices;
    /**
     * Set to each entry in turn while showDeviceList builds rows, so it ends as the last entry.
     * The click handler and the download retry read this field when they run, not a value taken
     * for each row.
     */
    private BleVersion selectedVersion;
    private boolean timedOut = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Tick count of progressRunnable, from 0 to 100. Each tick is one unit on the arc bar.
     */
    private int progress = 0;

    // Advances the progress bar every 250 ms; at 100 it gives up and shows the network error dialog.
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Reaching 100 from 0 takes 100 ticks of 250 ms, about 25 seconds. The flag is set and
            // pending posts are removed before the dialog appears, so no further tick runs.
            if (progress == 100) {
                timedOut = true;
                handler.removeCallbacks(progressRunnable);
                showTipDialog(R.string.net_error_tip, R.string.net_error_tip_content,
                        R.string.ok, new TipDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
            } else {
                progress++;
                Logger.debug("TTTT", "" + progress);
                // Each run schedules exactly one next run, which keeps the chain going until the
                // 100 branch stops it.
                handler.postDelayed(progressRunnable, 250);
                progressBar.setCurrentValues(progress);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.quarinor_update_activity_update;
    }

    @Override
    protected void initViews() {
        super.initViews();
        initTitleBarAndViews();
    }

    private void initTitleBarAndViews() {
        titleBar.setTitle(R.string.check_update);
        titleBar.setLeftImageResource(R.mipmap.quarinor_update_title_back);
        titleBar.setLeftTextColor(this.getResources().getColor(R.color.titlebar_text_color));
        titleBar.setLeftText(this.getResources().getString(R.string.update_title_back));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same three-way choice as onBackPressed. The screen closes when no
                // update was started or nothing was found; otherwise it returns to the result
                // lists.
                if (updateMode == null) {
                    finish();
                } else if (appVersion == null && (bleVersions == null || bleVersions.size() == 0)) {
                    finish();
                } else {
                    resetUpdateState();
                }
            }
        });
        // The listener callbacks below use these view fields without null checks.
        deviceLayout = (LinearLayout) findViewById(R.id.lay_device);
        failedLayout = (RelativeLayout) findViewById(R.id.lay_falied_update);
        doneLayout = (RelativeLayout) findViewById(R.id.lay_done_update);
        appLayout = (LinearLayout) findViewById(R.id.lay_update_app);
        deviceUpdateLayout = (LinearLayout) findViewById(R.id.lay_update_device);
        progressBar = (ColorArcProgressBar) findViewById(R.id.roundprogress);
        noNewText = (TextView) findViewById(R.id.tv_update_no_new);
    }

    @SuppressLint("StringFormatMatches")
    private void showDeviceList() {
        View v = null;
        // The header shows the number of entries, for example 1 after onDeviceVersionFound.
        TextView updateText = (TextView) findViewById(R.id.tv_device_update_count);
        updateText.setText(String.format(
                getString(R.string.update_device_updated_count), bleVersions.size()));
        for (int i = 0; i < bleVersions.size(); i++) {
            selectedVersion = bleVersions.get(i);
            // A row is inflated for each entry, but only the view from the final iteration is
            // added to deviceLayout, after the loop.
            v = LayoutInflater.from(this).inflate(R.layout.quarinor_update_device_item, null);
            TextView deviceName = (TextView) v.findViewById(R.id.tv_device_version_code);
            // substring(1) drops the leading character, so the request's hardware version "V1.0"
            // shows as "1.0". The firmware version below is trimmed the same way.
            deviceName.setText(String.format(
                    getString(R.string.update_device_current_version),
                    fwRequest.getHardwareVersion().substring(1)));
            TextView deviceContent = (TextView) v.findViewById(R.id.tv_device_version_content);
            deviceContent.setText(selectedVersion.getFwContent());
            TextView updateVersion = (TextView) v.findViewById(R.id.tv_device_new_version);
            updateVersion.setText(String.format(
                    getString(R.string.update_app_title),
                    selectedVersion.getFwVersion().substring(1)));

            Button updateNow = (Button) v.findViewById(R.id.btn_device_update_now);
            updateNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked at click time. When offline, the network tip is
                    // shown, and confirming it finishes the screen.
                    if (NetworkUtils.getInstance(UpdateActivity.this).isConnected()) {
                        // Marks an update as started, so back navigation resets the screen instead
                        // of closing it.
                        updateMode = "ONE";
                        downloader.downloadDevice(UpdateActivity.this, selectedVersion.getFwUrl());
                    } else {
                        showTipDialog(R.string.net_error_tip, R.string.net_error_tip_content,
                                R.string.ok, new TipDialog.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        finish();
                                    }
                                });
                    }
                }
            });
        }
        deviceLayout.addView(v);
        deviceLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAlreadyLatest() {
        // Acts only when the device list exists and is empty, so the app-is-latest message never
        // appears beside pending device rows.
        if (bleVersions != null && bleVersions.size() < 1) {
            appLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_update_app_title).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_update_app_title)).setText(
                    String.format(getString(R.string.update_app_current_version),
                            ApiUrls.getVersionName(this)));
            ((TextView) findViewById(R.id.tv_update_app_new_version)).setText(
                    R.string.update_already_new);
            // Hiding the info text, its title and the update button leaves only the
            // current-version line and the already-latest text.
            findViewById(R.id.tv_update_app_info).setVisibility(View.GONE);
            findViewById(R.id.btn_app_update).setVisibility(View.GONE);
            findViewById(R.id.tv_update_app_info_title).setVisibility(View.GONE);
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // The lists and the downloader are created here, before the checks start, because the
        // callbacks add to and clear these lists.
        bleVersions = new ArrayList<BleVersion>();
        pendingRemoval = new ArrayList<DeviceVersion>();
        skippedDevices = new ArrayList<DeviceVersion>();
        dialog = new ErrorDialog(this);
        appId = intent.getStringExtra("APP_ID");
        appChannel = intent.getStringExtra("APP_CHANNEL");
        // Defaults to 1 when the caller sends no version code.
        appVersionCode = intent.getIntExtra("APP_VERSION_CODE", 1);
        token = intent.getStringExtra("TOKEN");
        downloader = new DownloadManager(this);
        // Both checks start only when online. When offline, the tip dialog is shown, and its
        // confirm finishes the screen.
        if (NetworkUtils.getInstance(this).isConnected()) {
            UpdateManager.getInstance().checkDeviceVersion(this, this, appId, appChannel,
                    appVersionCode);
            // The firmware request uses fixed product, type and version values, not values from
            // the intent.
            fwRequest = new BleFwRequest();
            fwRequest.setProductID("80");
            fwRequest.setDeviceType("BL1");
            fwRequest.setHardwareVersion("V1.0");
            fwRequest.setSoftwareVersion("V1.0.1.1");
            UpdateManager.getInstance().checkBleFirmware(this, this, fwRequest);
        } else {
            showTipDialog(R.string.net_error_tip, R.string.net_error_tip_content, R.string.ok,
                    new TipDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
        }
    }

    @Override
    public void onAppVersionFound(AppVersion version) {
        // Stored so back handling, resetUpdateState and toUpdateApp can tell that an app update
        // exists.
        appVersion = version;
        appLayout.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_update_app_title)).setText(
                String.format(getString(R.string.update_app_current_version),
                        ApiUrls.getVersionName(this)));
        ((TextView) findViewById(R.id.tv_update_app_new_version)).setText(
                String.format(getString(R.string.update_app_title), version.getVerCode()));
        ((TextView) findViewById(R.id.tv_update_app_info)).setText(version.getVerInfos());
    }

    @Override
    public void onDeviceVersionFound(BleVersion version) {
        // Clears the current rows before the single new entry is shown.
        deviceLayout.removeAllViews();
        noNewText.setVisibility(View.GONE);
        deviceUpdateLayout.setVisibility(View.VISIBLE);
        // Clearing first keeps bleVersions at exactly one entry, matching the single row that
        // showDeviceList builds.
        bleVersions.clear();
        bleVersions.add(version);
        showDeviceList();
    }

    @Override
    public void onCheckError(String s) {

    }

    @Override
    public void onAppDownloaded(String path) {

    }

    @Override
    public void onCheckFailed() {
        // Wrapped in runOnUiThread so the dialog is built on the main thread, whichever thread
        // delivers the failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConfirmDialog(R.string.check_app_failed,
                        R.string.retry, R.string.cancel,
                        new ErrorDialog.OnButtonClickListener() {
                            @Override
                            public void onNegativeClick() {
                                confirmDialog.dismiss();
                                finish();
                            }

                            @Override
                            public void onPositiveClick() {
                                // Retry repeats both checks from handleIntent, but only when the
                                // device is online at click time.
                                if (NetworkUtils.getInstance(UpdateActivity.this).isConnected()) {
                                    UpdateManager.getInstance().checkDeviceVersion(
                                            UpdateActivity.this, UpdateActivity.this, appId,
                                            appChannel, appVersionCode);
                                    // The retry path sends the same fixed request values as
                                    // those built in handleIntent.
                                    fwRequest = new BleFwRequest();
                                    fwRequest.setProductID("80");
                                    fwRequest.setDeviceType("BL1");
                                    fwRequest.setMac(null);
                                    fwRequest.setHardwareVersion("V1.0");
                                    fwRequest.setSoftwareVersion("V1.0.1.1");
                                    UpdateManager.getInstance().checkBleFirmware(UpdateActivity.this,
                                            UpdateActivity.this, fwRequest);
                                } else {
                                    showTipDialog(R.string.net_error_tip,
                                            R.string.net_error_tip_content,
                                            R.string.ok, new TipDialog.OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    finish();
                                                }
                                            });
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void onAppDownloadFailed() {

    }

    @Override
    public void onDownloadProgress(int progress) {

    }

    @Override
    public void onDeviceUpToDate(BleVersion version) {
        // Shows the device section with the no-new-firmware text instead of rows.
        deviceUpdateLayout.setVisibility(View.VISIBLE);
        noNewText.setVisibility(View.VISIBLE);
        if (appVersion == null) {
        }
    }

    @Override
    public void clearDevices() {
        // Undoes onDeviceVersionFound: rows are removed, the section is hidden and the list is
        // emptied. An empty list lets a later onAlreadyLatest show the app message.
        deviceLayout.removeAllViews();
        noNewText.setVisibility(View.GONE);
        deviceUpdateLayout.setVisibility(View.GONE);
        bleVersions.clear();
    }

    @Override
    public void onDownloadError(String error) {

    }

    @Override
    public void onDeviceDownloaded(String path) {

    }

    @Override
    public void onDeviceDownloadFailed() {
        // Connectivity at failure time picks the dialog. When online, the user can retry or
        // cancel; when offline, only the network tip is shown.
        if (NetworkUtils.getInstance(this).isConnected()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showConfirmDialog(R.string.download_failed,
                            R.string.retry, R.string.cancel,
                            new ErrorDialog.OnButtonClickListener() {
                                @Override
                                public void onNegativeClick() {
                                    confirmDialog.dismiss();
                                    finish();
                                }

                                @Override
                                public void onPositiveClick() {
                                    // Retry downloads again from selectedVersion's URL through the
                                    // same DownloadManager, whose listener is this activity.
                                    downloader.downloadDevice(UpdateActivity.this,
                                            selectedVersion.getFwUrl());
                                }
                            });

                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTipDialog(R.string.net_error_tip, R.string.net_error_tip_content,
                            R.string.ok, new TipDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    finish();
                                }
                            });
                }
            });
        }
    }

    public void resetUpdateState() {
        // Entries listed in pendingRemoval are dropped from bleVersions before both helper lists
        // are cleared. Clearing first would remove nothing.
        bleVersions.removeAll(pendingRemoval);
        skippedDevices.clear();
        pendingRemoval.clear();
        // Returns to the not-started state, so the next back press closes the screen.
        updateMode = null;
        doneLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);
        // Result layouts are shown again only for what was found: the app section when appVersion
        // is set, and the device sections when entries remain.
        if (appVersion != null) {
            appLayout.setVisibility(View.VISIBLE);
        }
        if (bleVersions != null && bleVersions.size() > 0) {
            deviceLayout.setVisibility(View.VISIBLE);
            deviceUpdateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes when no update was started, or when neither an app version nor any device entry
        // exists. Otherwise it resets to the result lists rather than leaving.
        if (updateMode == null) {
            finish();
        } else if (appVersion == null && (bleVersions == null || bleVersions.size() == 0)) {
            finish();
        } else {
            resetUpdateState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void toUpdateApp(View view) {
        // Opens the app update screen with appVersion as an extra and "UPDATEAPP" as the update
        // type. When offline, it shows the tip that finishes this screen.
        if (NetworkUtils.getInstance(UpdateActivity.this).isConnected()) {
            Intent intent = new Intent(UpdateActivity.this, ShowAppUpdateActivity.class);
            intent.putExtra("appVersion", appVersion);
            intent.putExtra("UPDATE_TYPE", "UPDATEAPP");
            startActivity(intent);
        } else {
            showTipDialog(R.string.net_error_tip, R.string.net_error_tip_content,
                    R.string.ok, new TipDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
        }
    }
}

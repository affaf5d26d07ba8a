/*
 * Shows the start screen and decides where the app goes next: the guide, the login screen or the
 * host's main activity. initData either asks to turn on Bluetooth, where both dialog buttons lead
 * to routeNext, or calls routeNext directly. routeNext schedules the guide only in debug mode when
 * it has not been shown; otherwise it refreshes the login state when preferences report a login,
 * and 1.5 s later finishSplash picks main or account. The stopped flag, set in onStop and cleared
 * in onStart, holds back navigation while hidden; the leftTo flags record the target so onStart
 * can open it on return.
 */
package com.quarinor.account.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.R;
import com.quarinor.account.base.BaseActivity;
import com.quarinor.account.presenter.AccountLoginPresenter;
import com.quarinor.account.store.AccountPreferences;
import com.quarinor.account.store.SimpleAnimationListener;
import com.quarinor.babylamp.common.views.ConfirmDialog;

/**
 * splash activity.
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {
    /**
     * root view.
     */
    private LinearLayout rootView;

    /**
     * whether we already left to the account or the main activity.
     */
    boolean leftToAccount = false;
    /**
     * Set by goToMain, even while stopped, and read by onStart to reopen the main activity.
     */
    boolean leftToMain = false;
    /**
     * Set only by a scheduled step that fires while the splash is stopped, and true only if that
     * step was the guide.
     */
    boolean leftToGuide = false;

    /**
     * activity already stopped.
     */
    boolean stopped = false;

    /**
     * step of route.
     */
    private int pendingStep = 11;

    /**
     * count down time for show splash.
     */
    private long countdown = 4;

    /**
     * whether logged in.
     */
    private boolean loggedIn = false;

    /**
     * countdown handler.
     */
    private Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each message lowers countdown by one and finishes only once it drops below zero;
            // from 4 that takes five messages 1.5 s apart, and onClick setting it to 0 makes the
            // next message finish.
            countdown--;

            if (countdown < 0) {
                finishSplash();
            } else {
                sendEmptyMessageDelayed(0, 1500);
            }
        }
    };

    /**
     * turn bluetooth on callback.
     */
    private ConfirmDialog.ConfirmDialogListener bluetoothCallback = new ConfirmDialog.ConfirmDialogListener() {
        @Override
        public void onCancel() {
            // Cancelling still continues routing, with Bluetooth left off.
            routeNext();
        }

        @Override
        public void onConfirm() {
            requestBluetoothEnable();
            // The enable request is started without waiting for its answer, so routing goes on at
            // once.
            routeNext();
        }
    };

    /**
     * schedule next route step.
     *
     * @param step next step
     */
    private void scheduleStep(final int step) {
        pendingStep = step;

        // The stopped check happens when the runnable fires; a stopped splash records the guide
        // step, and onStart opens the guide on return.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only step 10 navigates here; any other step does nothing.
                if (!stopped) {
                    switch (step) {
                    case 10:
                        goToGuide();
                        break;
                    default:
                        break;
                    }
                } else {
                    leftToGuide = step == 10;
                }
            }
        }, 1500);
    }

    /**
     * check guide status.
     */
    private void routeNext() {
        // 11 is the plain path; 10, the guide, is chosen only in debug mode when the guide has not
        // yet been shown.
        int nextStep = 11;
        if (AccountConfig.getInstance().isDebugMode()) {
            if (!AccountPreferences.getInstance().isGuideShown()) {
                nextStep = 10;
            }
        }
        if (nextStep == 10) {
            scheduleStep(nextStep);
        } else {
            // loggedIn stays false unless preferences report a login and the token refresh then
            // returns status 1.
            if (AccountPreferences.getInstance().isLoggedIn()) {
                updateLoginState();
            }
            startCountdown();
        }
    }

    /**
     * start count down to show splash screen.
     */
    private void startCountdown() {
        // Posts a Runnable, so finishSplash runs directly after 1.5 s and handleMessage is not
        // involved.
        countdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishSplash();
            }
        }, 1500);
    }

    /**
     * skip to next activity.
     */
    private void finishSplash() {
        // Uses the result of updateLoginState; when it was never called loggedIn is still false
        // and the login screen opens.
        if (loggedIn) {
            goToMain();
        } else {
            goToAccount();
        }
    }

    /**
     * enter to login page.
     */
    private void goToAccount() {
        // Flag is set even when stopped, so onStart opens the account activity on return.
        leftToAccount = true;
        if (!stopped) {
            Intent intent = new Intent(this, AccountActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * exit to main activity.
     */
    private void goToMain() {
        leftToMain = true;
        if (!stopped) {
            startActivity(new Intent(this, AccountConfig.getInstance().getMainActivityClass()));
            finish();
        }
    }

    /**
     * goto guide activity.
     */
    private void goToGuide() {
        // Unlike goToAccount and goToMain it sets no flag and does not check stopped; its callers
        // handle that.
        startActivity(new Intent(this, GuideActivity.class));
        finish();
    }

    @Override
    protected void initViews() {
        super.initViews();

        rootView = (LinearLayout) findViewById(R.id.root_view);
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this,
                R.anim.app_start_fade_in);

        animationSet.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation when it ends detaches it from the root view.
                rootView.clearAnimation();
            }
        });
        rootView.startAnimation(animationSet);
    }

    @Override
    protected void initData() {
        if (!isBluetoothEnabled()) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setButtonTexts(R.string.open, R.string.cancel);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setContentRes(R.string.tip_need_bluetooth_on);
            dialog.setListener(bluetoothCallback);
            dialog.show();
        } else {
            routeNext();
        }
    }

    /**
     * is bluetooth is on.
     *
     * @return is on or off
     */
    public boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without a Bluetooth adapter counts as off, so the dialog is shown there too.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * bluetooth request.
     */
    public void requestBluetoothEnable() {

        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

        startActivity(intent);
    }

    /**
     * refresh token status.
     */
    public void updateLoginState() {
        // Status 1 means logged in; 2 and any other value are treated as logged out.
        switch (AccountLoginPresenter.refreshTokenStatus()) {
        case 1:
            loggedIn = true;
            break;
        case 2:
            loggedIn = false;
            break;
        default:
            loggedIn = false;
            break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Zeroing countdown makes the next countdown message end the splash.
        countdown = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this splash is not the task root and was started by a launcher MAIN intent, it
        // finishes at once instead of showing over the running task.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        setContentView(R.layout.quarinor_account_activity_splash);
        initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared before the flags are read, so a route recorded while stopped runs now, in the
        // order account, main, guide.
        stopped = false;
        if (!stopped) {
            if (leftToAccount) {
                startActivity(new Intent(this, AccountActivity.class));
                finish();
            } else if (leftToMain) {
                startActivity(new Intent(this, AccountConfig.getInstance().getMainActivityClass()));
                finish();
            } else if (leftToGuide) {
                goToGuide();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here the goTo methods and scheduled steps only record their target instead of
        // starting activities.
        stopped = true;
    }
}

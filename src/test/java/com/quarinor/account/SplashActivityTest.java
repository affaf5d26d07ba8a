/*
 * Robolectric tests for SplashActivity's routing after its countdown, which the tests run out by
 * advancing the main looper's simulated clock. With Bluetooth off, a prompt dialog comes first,
 * and its buttons either continue routing or ask the system to enable Bluetooth. The route depends
 * on the stored session, debug mode with the guide flag, and whether the activity was stopped when
 * the countdown ended. The last test calls AccountLoginPresenter.refreshTokenStatus directly with
 * missing, expired and refused tokens.
 */
package com.quarinor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quarinor.account.activities.AccountActivity;
import com.quarinor.account.activities.GuideActivity;
import com.quarinor.account.activities.SplashActivity;
import com.quarinor.account.manager.TokenManager;
import com.quarinor.account.presenter.AccountLoginPresenter;
import com.quarinor.account.store.AccountPreferences;
import com.quarinor.babylamp.ui.activitys.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The splash with its Bluetooth prompt, the routes it takes and the token check behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AccountTestBase {

    /**
     * Advances simulated time by 1.6 s, enough for the countdown in these tests, then takes the
     * next activity the splash started, or null if it started none.
     */
    private Intent nextStartedAfterSplash(SplashActivity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void bluetoothOffPromptsThenLoggedOutUserGoesToLogin() {
        // The adapter is not enabled here, so setup shows the Bluetooth prompt.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.tip_need_bluetooth_on),
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        // Cancel closes the prompt and lets the countdown route a logged-out user to login.
        dialog.findViewById(R.id.bt_cancel).performClick();

        assertEquals(AccountActivity.class.getName(), nextStartedAfterSplash(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void countdownEndingWhileStoppedOpensLoginOnReturn() {
        // Turning the adapter on skips the prompt, so the countdown starts right after setup.
        BluetoothAdapter.getDefaultAdapter().enable();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Stopped before the countdown ends: the time passes, but no activity is started.
        controller.pause().stop();
        assertEquals(null, nextStartedAfterSplash(controller.get()));

        // Restarting acts on the countdown that finished while the activity was stopped and starts
        // login without advancing the clock again.
        controller.restart();
        assertEquals(AccountActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void loggedInUserGoesToTheHomeScreen() throws Exception {
        BluetoothAdapter.getDefaultAdapter().enable();
        // A real login whose tokens and login flag are saved as the login screen would, so the
        // splash finds a valid session.
        register("13800000012", "abc123");
        final Object[] login = new Object[1];
        com.quarinor.account.manager.CloudApiManager.getInstance().loginV1("13800000012", "abc123", r -> login[0] = r);
        await(() -> login[0] != null);
        com.quarinor.account.mode.CloudV1Login.Response response = (com.quarinor.account.mode.CloudV1Login.Response) login[0];
        TokenManager.getInstance().saveTokens(response.getAccess_token(), response.getRefresh_token(),
                response.getRefresh_token_expire(), response.getAccess_token_expire());
        AccountPreferences.getInstance().setLoginStatus(true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), nextStartedAfterSplash(splash).getComponent().getClassName());
    }

    @Test
    public void openAsksTheSystemToEnableBluetooth() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The prompt's sure button requests ACTION_REQUEST_ENABLE from the system.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(splash).getNextStartedActivity().getAction());
    }

    @Test
    public void debugModeShowsTheGuideUntilItWasSeen() {
        BluetoothAdapter.getDefaultAdapter().enable();
        // Debug mode is static, so it is reset in finally and later tests see the default.
        AccountSdk.setDebugMode(true);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(GuideActivity.class.getName(), nextStartedAfterSplash(splash).getComponent().getClassName());

            // Once the guide is marked as seen, a new splash skips it and goes to login.
            AccountPreferences.getInstance().saveGuideShown();
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(AccountActivity.class.getName(), nextStartedAfterSplash(splash).getComponent().getClassName());
        } finally {
            AccountSdk.setDebugMode(false);
        }
    }

    @Test
    public void tokenCheckKeepsValidLoginRefreshesExpiredAndLogsOutRefused() throws Exception {
        register("13800000002", "abc123");
        AccountPreferences.getInstance().setLoginStatus(true);
        final TokenManager tokens = TokenManager.getInstance();
        // Registered but never logged in: no tokens are stored, so the status is LOGOUT even
        // though the login flag was just set.
        assertEquals(TokenManager.TokenStatus.LOGOUT, tokens.getTokenStatus());
        // 2 is the answer for no session, and the call also clears the login flag.
        assertEquals(2, AccountLoginPresenter.refreshTokenStatus());
        assertFalse(AccountPreferences.getInstance().isLoggedIn());

        // access token expired, refresh token valid: renewed at once
        AccountPreferences.getInstance().setLoginStatus(true);
        final Object[] login = new Object[1];
        com.quarinor.account.manager.CloudApiManager.getInstance().loginV1("13800000002", "abc123", r -> login[0] = r);
        await(() -> login[0] != null);
        com.quarinor.account.mode.CloudV1Login.Response response = (com.quarinor.account.mode.CloudV1Login.Response) login[0];
        // The third argument is the refresh expiry and the fourth the access expiry, so 3600 and 0
        // give a valid refresh token with an expired access token.
        tokens.saveTokens(response.getAccess_token(), response.getRefresh_token(), "3600", "0");
        assertEquals(TokenManager.TokenStatus.REFRESH, tokens.getTokenStatus());
        // 1 means a refresh was started. It completes asynchronously, hence the wait for ACCESS
        // and then the check for a different access token.
        assertEquals(1, AccountLoginPresenter.refreshTokenStatus());
        await(() -> tokens.getTokenStatus() == TokenManager.TokenStatus.ACCESS);
        assertNotEquals(response.getAccess_token(), tokens.getAccessToken());
        assertTrue(AccountPreferences.getInstance().isLoggedIn());

        // the server no longer knows the refresh token: the session ends
        tokens.saveTokens("stale", "stale", "3600", "0");
        assertEquals(1, AccountLoginPresenter.refreshTokenStatus());
        await(() -> !AccountPreferences.getInstance().isLoggedIn());
        assertEquals(TokenManager.TokenStatus.LOGOUT, tokens.getTokenStatus());
    }
}

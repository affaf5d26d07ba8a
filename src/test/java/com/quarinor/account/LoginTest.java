/*
 * Robolectric tests that drive the login screen of AccountActivity against the local account
 * server that AccountTestBase starts. Each test builds a fresh activity, types into fields by view
 * id and clicks. It then uses await when the answer comes from the server on another thread. When
 * the screen rejects the input before any request is sent, it reads the toast at once.
 */
package com.quarinor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.quarinor.account.activities.AccountActivity;
import com.quarinor.account.manager.TokenManager;
import com.quarinor.account.store.AccountPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in, its field checks and the server's answers; the about-username page.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountTestBase {

    /**
     * Builds and fully sets up a new AccountActivity on each call, so successive logins in one
     * test use separate screens. The click idles the main looper but does not wait for the server.
     */
    private Activity login(String phone, String password) {
        Activity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        type(activity, R.id.tf_username, phone);
        type(activity, R.id.tf_password, password);
        click(activity, R.id.bt_login);
        return activity;
    }

    @Test
    public void loginSavesTheUserAndTokensAndLeaves() throws Exception {
        // The number has to exist on the server first, so it is registered through CloudApiManager
        // before the screen is used.
        register("13800000005", "abc123");
        Activity activity = login("13800000005", "abc123");

        // Finishing the activity is the sign that the login round trip succeeded.
        await(activity::isFinishing);
        assertTrue(AccountPreferences.getInstance().isLoggedIn());
        assertEquals("13800000005", AccountPreferences.getInstance().getUsername());
        // A fresh login leaves an unexpired access token, so the status is ACCESS rather than
        // REFRESH.
        assertEquals(TokenManager.TokenStatus.ACCESS, TokenManager.getInstance().getTokenStatus());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverCodesAreShown() throws Exception {
        // The same number is tried before and after registering: first the server reports it
        // unknown, then it refuses a wrong password.
        login("13800000006", "abc123");
        awaitToast(R.string.account_is_unregistered);
        register("13800000006", "abc123");
        Activity activity = login("13800000006", "wrong1");
        awaitToast(R.string.password_error);
        // A refused login keeps the screen open and leaves the stored login flag false.
        assertFalse(activity.isFinishing());
        assertFalse(AccountPreferences.getInstance().isLoggedIn());
    }

    @Test
    public void fieldChecksComeBeforeTheServer() {
        // No await is used here: each check shows its toast during the click itself. The order is
        // empty phone, malformed phone, empty password, then no network.
        login("", "abc123");
        assertEquals(string(R.string.input_your_phone_number), ShadowToast.getTextOfLatestToast());
        login("12345678901", "abc123");
        assertEquals(string(R.string.mobile_number_is_illegal), ShadowToast.getTextOfLatestToast());
        login("13800000007", "");
        assertEquals(string(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());
        ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen reports being offline instead of sending the request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login("13800000007", "abc123");
        assertEquals(string(R.string.account_disconnected_please_check), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsernamePageExplainsTheName() {
        Activity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        click(activity, R.id.tv_about_username);
        // The title bar's second child is read as its title text view.
        android.view.ViewGroup titleBar = (android.view.ViewGroup) find(activity, R.id.quarinor_account_title_bar);
        assertEquals(string(R.string.about_username), ((android.widget.TextView) titleBar.getChildAt(1)).getText().toString());
        assertTrue(text(activity, R.id.tv_about_username_info).contains("mobile number"));
    }
}

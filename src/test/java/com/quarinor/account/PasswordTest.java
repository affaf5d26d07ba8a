/*
 * Robolectric tests for both password paths against the local account server. The
 * forgotten-password flow runs on AccountActivity: request a code, read it back from the server,
 * submit, then confirm by logging in directly. The change-password flow needs a stored session, so
 * the tests log in through CloudApiManager and save tokens and the login flag by hand before
 * opening PasswordResetActivity. The presenter's input checks are tested directly without a
 * screen.
 */
package com.quarinor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.quarinor.account.activities.AccountActivity;
import com.quarinor.account.activities.PasswordResetActivity;
import com.quarinor.account.manager.CloudApiManager;
import com.quarinor.account.manager.TokenManager;
import com.quarinor.account.mode.CloudV1Login;
import com.quarinor.account.presenter.AccountUpdatePasswordPresenter;
import com.quarinor.account.store.AccountPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The forgotten password reset by phone; changing the password, which logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AccountTestBase {

    /**
     * Logs in through CloudApiManager without touching the UI or the stored tokens. Returns the
     * server's error string: "0" for an accepted login and "8" for a password that no longer
     * matches.
     */
    private String loginResult(String phone, String password) throws Exception {
        final Object[] answer = new Object[1];
        CloudApiManager.getInstance().loginV1(phone, password, r -> answer[0] = r);
        await(() -> answer[0] != null);
        // The callback stores the response before await returns, so the cast reads a completed
        // answer.
        return ((CloudV1Login.Response) answer[0]).getError();
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeSentToThePhone() throws Exception {
        register("13800000008", "abc123");
        Activity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        click(activity, R.id.tv_forget_password);
        type(activity, R.id.tf_mobile, "13800000008");
        ((ViewGroup) find(activity, R.id.tf_msg_code)).getChildAt(1).performClick();
        // The click on the previous line hits the second child of tf_msg_code, the get-code
        // button. This toast confirms the server issued a code for the number.
        awaitToast(R.string.msg_code_already_send);

        // server.lastCode returns the code the server issued for this number, which a user would
        // receive by SMS.
        type(activity, R.id.tf_msg_code, server.lastCode("13800000008"));
        type(activity, R.id.tf_password, "new123");
        type(activity, R.id.tf_password_again, "new123");
        click(activity, R.id.bt_commit);

        awaitToast(R.string.reset_success);
        // The new password now logs in, and the old one gets the refused-password code.
        assertEquals("0", loginResult("13800000008", "new123"));
        assertEquals("8", loginResult("13800000008", "abc123"));
    }

    @Test
    public void resetOfAnUnknownNumberIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        click(activity, R.id.tv_forget_password);
        // The number was never registered in this test, so the server refuses already at the code
        // request.
        type(activity, R.id.tf_mobile, "13800000009");
        ((ViewGroup) find(activity, R.id.tf_msg_code)).getChildAt(1).performClick();
        awaitToast(R.string.reset_fail_account_not_exist);
    }

    @Test
    public void changingThePasswordSendsTheTokenAndLogsOut() throws Exception {
        register("13800000010", "abc123");
        // Logs in and saves tokens and login status by hand, so PasswordResetActivity starts with
        // a valid session. saveTokens takes the refresh expiry before the access expiry.
        final Object[] answer = new Object[1];
        CloudApiManager.getInstance().loginV1("13800000010", "abc123", r -> answer[0] = r);
        await(() -> answer[0] != null);
        CloudV1Login.Response login = (CloudV1Login.Response) answer[0];
        TokenManager.getInstance().saveTokens(login.getAccess_token(), login.getRefresh_token(),
                login.getRefresh_token_expire(), login.getAccess_token_expire());
        AccountPreferences.getInstance().setLoginStatus(true);

        // The screen is opened directly rather than reached through navigation.
        Activity activity = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        type(activity, R.id.tf_origin_pwd, "abc123");
        type(activity, R.id.tf_new_pwd, "new456");
        type(activity, R.id.tf_confirm_pwd, "new456");
        click(activity, R.id.bt_reset_pwd);

        // A successful change logs the user out; waiting on the login flag covers the server round
        // trip.
        await(() -> !AccountPreferences.getInstance().isLoggedIn());
        assertTrue(activity.isFinishing());
        // After logging out, the screen finishes and starts AccountActivity, which is read from
        // the application's queue of started activities.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        // The server has applied the change, since the new password logs in.
        assertEquals("0", loginResult("13800000010", "new456"));
    }

    @Test
    public void changePasswordChecksAndServerAnswers() throws Exception {
        // Only checkPasswordInput is called, which works here with null constructor arguments. It
        // returns an error message resource id, or -1 when the input passes.
        AccountUpdatePasswordPresenter presenter = new AccountUpdatePasswordPresenter(null, null);
        // Arguments are old, new and confirmation; checked cases: empty new password, new equal to
        // old, confirmation mismatch, and too-short new password.
        assertEquals(R.string.password_is_null, presenter.checkPasswordInput("abc123", "", "x"));
        assertEquals(R.string.newPwd_equals_oldPwd, presenter.checkPasswordInput("abc123", "abc123", "abc123"));
        assertEquals(R.string.twice_pwd_not_same, presenter.checkPasswordInput("abc123", "new456", "new457"));
        assertEquals(R.string.pwd_len_is_from_6_to_20, presenter.checkPasswordInput("abc123", "new45", "new45"));
        assertEquals(R.string.pwd_len_is_from_6_to_20, presenter.checkPasswordInput("abc123", "111111", "111111"));
        assertEquals(-1, presenter.checkPasswordInput("abc123", "new456", "new456"));

        // a token the server doesn't know
        Activity activity = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        // Tokens the server never issued, with non-zero expiries, unlike the "0" that marks an
        // expired access token in SplashActivityTest.
        TokenManager.getInstance().saveTokens("unknown", "unknown", "60", "60");
        type(activity, R.id.tf_origin_pwd, "abc123");
        type(activity, R.id.tf_new_pwd, "new456");
        type(activity, R.id.tf_confirm_pwd, "new456");
        click(activity, R.id.bt_reset_pwd);
        // The server's refusal of the token shows the token-outdated toast, and the screen stays
        // open rather than logging out.
        awaitToast(R.string.reset_token_outdate);
        assertFalse(activity.isFinishing());
    }
}

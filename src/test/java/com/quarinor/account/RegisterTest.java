/*
 * Robolectric tests for registration on AccountActivity's register page against the local account
 * server. The SMS flow requests a code, reads it back from the server, and commits. A second code
 * request then shows that the number is taken. The voice flow is followed by a deliberately wrong
 * code, and the presenter's field checks are tested directly.
 */
package com.quarinor.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.quarinor.account.activities.AccountActivity;
import com.quarinor.account.presenter.AccountRegisterPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Registering with an SMS or voice verify code, the input checks and the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountTestBase {

    /**
     * Opens the login screen and clicks through to the register page inside the same activity. The
     * field lookups find only visible views, so they reach the register page's fields rather than
     * hidden ones with the same ids.
     */
    private Activity openRegister() {
        Activity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        click(activity, R.id.bt_register);
        return activity;
    }

    /**
     * The get-code button is the second child of the tf_msg_code field. The looper is not idled
     * here, so callers wait for the toast.
     */
    private static void getSmsCode(Activity activity) {
        ((ViewGroup) find(activity, R.id.tf_msg_code)).getChildAt(1).performClick();
    }

    /**
     * Password, confirmation and nickname are always valid, so the verify code alone decides the
     * server's answer.
     */
    private static void fillAndCommit(Activity activity, String code) {
        type(activity, R.id.tf_msg_code, code);
        type(activity, R.id.tf_password, "abc123");
        type(activity, R.id.tf_password_again, "abc123");
        type(activity, R.id.tf_nickname, "Mia");
        click(activity, R.id.bt_commit);
    }

    @Test
    public void registersWithTheSmsCode() throws Exception {
        Activity activity = openRegister();
        type(activity, R.id.tf_mobile, "13800000003");
        getSmsCode(activity);
        // The toast confirms the server issued a code; only then can lastCode return it.
        awaitToast(R.string.msg_code_already_send);

        fillAndCommit(activity, server.lastCode("13800000003"));

        awaitToast(R.string.register_success);
        // A fresh register page with the same number is refused at the code request, which shows
        // the first registration was stored.
        activity = openRegister();
        type(activity, R.id.tf_mobile, "13800000003");
        getSmsCode(activity);
        awaitToast(R.string.mobile_number_is_registered);
    }

    @Test
    public void voiceCodeAndWrongCodeAnswers() throws Exception {
        Activity activity = openRegister();
        type(activity, R.id.tf_mobile, "13800000004");
        click(activity, R.id.tv_get_voice_code);
        // The voice request is confirmed by the tip text changing to the 60-second wait message
        // rather than by a toast.
        await(() -> string(R.string.wait_60_seconds).equals(text(activity, R.id.tv_voice_code_tip)));

        // Picks whichever of 000000 and 111111 differs from the issued code, so the commit always
        // sends a wrong code.
        String wrong = server.lastCode("13800000004").equals("000000") ? "111111" : "000000";
        fillAndCommit(activity, wrong);
        awaitToast(R.string.register_fail_verify_code_error);
    }

    @Test
    public void registerInputChecks() {
        // checkRegisterInput takes phone, code, password, confirmation and nickname, and returns a
        // message resource id or -1.
        AccountRegisterPresenter presenter = new AccountRegisterPresenter(null, null);
        assertEquals(R.string.mobile_number_is_null, presenter.checkRegisterInput("", "123456", "abc123", "abc123", "n"));
        // A ten-digit number is illegal, while the eleven-digit 13800000000 passes this check.
        assertEquals(R.string.mobile_number_is_illegal, presenter.checkRegisterInput("1380000000", "123456", "abc123", "abc123", "n"));
        assertEquals(R.string.msg_code_is_null, presenter.checkRegisterInput("13800000000", "", "abc123", "abc123", "n"));
        // A five-digit code is refused, while six digits pass.
        assertEquals(R.string.msg_code_error, presenter.checkRegisterInput("13800000000", "12345", "abc123", "abc123", "n"));
        assertEquals(R.string.password_is_null, presenter.checkRegisterInput("13800000000", "123456", "", "abc123", "n"));
        assertEquals(R.string.confirm_password_is_null, presenter.checkRegisterInput("13800000000", "123456", "abc123", "", "n"));
        // Passwords of 5 and 21 characters both fail the 6-to-20 length rule.
        assertEquals(R.string.pwd_len_is_from_6_to_20, presenter.checkRegisterInput("13800000000", "123456", "abc12", "abc12", "n"));
        assertEquals(R.string.pwd_len_is_from_6_to_20, presenter.checkRegisterInput("13800000000", "123456",
                "abcdefghij0123456789x", "abcdefghij0123456789x", "n"));
        // The comparison is case-sensitive: abc123 and Abc123 count as different.
        assertEquals(R.string.twice_pwd_not_same, presenter.checkRegisterInput("13800000000", "123456", "abc123", "Abc123", "n"));
        assertEquals(-1, presenter.checkRegisterInput("13800000000", "123456", "abc123", "abc123", "n"));
    }
}

/*
 * Opens the personal centre as a logged-in user and calls each entry handler directly with a null
 * view, checking which screen each one starts. Robolectric's getNextStartedActivity removes the
 * intent it returns, so each check reads the screen started by the call just before it, and the
 * order of calls matters. The log-out check reads the application's shadow, because that is where
 * the login screen's start is recorded.
 */
package com.quarinor.babylamp.model.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quarinor.account.AccountTestBase;
import com.quarinor.account.activities.AccountActivity;
import com.quarinor.account.activities.PasswordResetActivity;
import com.quarinor.account.store.AccountPreferences;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.device.devicemanager.DeviceManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The personal centre and its entries; feedback and the service call; log out.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest extends AccountTestBase {

    /**
     * The username and login flag are stored before the screen is built, and the name label then
     * shows this username.
     */
    private PersonalCenterActivity open() {
        AccountPreferences.getInstance().setUsername("13800000011");
        AccountPreferences.getInstance().setLoginStatus(true);
        return Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
    }

    private static String next(PersonalCenterActivity center) {
        return shadowOf(center).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheUserAndOpensItsEntries() {
        PersonalCenterActivity center = open();
        assertEquals("13800000011", ((TextView) center.findViewById(R.id.text_username)).getText().toString());
        // Handlers are called with null, so none of them may read the clicked view.
        center.toDeviceManage(null);
        assertEquals(DeviceManageActivity.class.getName(), next(center));
        center.toRestPwd(null);
        assertEquals(PasswordResetActivity.class.getName(), next(center));
        center.toHelpCenter(null);
        assertEquals(HelpActivity.class.getName(), next(center));
        center.toShopMail(null);
        Intent shop = shadowOf(center).getNextStartedActivity();
        assertEquals(MarketActivity.class.getName(), shop.getComponent().getClassName());
        // The shop screen receives its page address in the url extra, and that address must be
        // https.
        assertTrue(shop.getStringExtra("url").startsWith("https://"));
        center.toCheckUpdate(null);
        Intent update = shadowOf(center).getNextStartedActivity();
        assertEquals(MyUpdateActivity.class.getName(), update.getComponent().getClassName());
        // The update check carries the TEST channel, the same extra MyUpdateActivityTest passes
        // when it opens that screen itself.
        assertEquals("TEST", update.getStringExtra("APP_CHANNEL"));
    }

    @Test
    public void feedbackOpensAndServiceCall() {
        PersonalCenterActivity center = open();
        center.toFeedBack(null);
        // Feedback opens without any toast and leaves the latest dialog not showing.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        center.toCallPhone(null);
        Intent dial = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number comes from the about_service_num string and goes to ACTION_DIAL, which only
        // fills the dialler and needs no call permission.
        assertEquals("tel:" + center.getString(R.string.about_service_num), dial.getDataString());
    }

    @Test
    public void logOutEndsTheSessionAndOpensLogin() {
        PersonalCenterActivity center = open();
        center.toLogOut(null);
        assertTrue(center.isFinishing());
        // Log out both finishes the screen and clears the stored login flag.
        assertFalse(AccountPreferences.getInstance().isLoggedIn());
        assertEquals(AccountActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Checks that confirming the Bluetooth prompt shown at start enables the adapter, starts the
 * splash activity and finishes the check screen.
 */
package com.quarinor.babylamp.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.quarinor.account.activities.SplashActivity;
import com.quarinor.babylamp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * BleCheckActivity: its Bluetooth prompt turns Bluetooth on and leads to the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class BleCheckActivityTest {

    @Test
    public void promptTurnsBluetoothOnThenSplash() {
        BleCheckActivity check = Robolectric.buildActivity(BleCheckActivity.class).setup().get();
        // The prompt is the most recent dialog, shown while the activity is being set up.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // getNextStartedActivity removes the recorded start intent from the queue as it returns
        // it.
        assertEquals(SplashActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        assertTrue(check.isFinishing());
    }
}

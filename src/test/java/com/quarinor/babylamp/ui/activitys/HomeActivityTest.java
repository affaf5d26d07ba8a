package com.quarinor.babylamp.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.device.DeviceTestBase;
import com.quarinor.babylamp.model.device.ui.AddDeviceActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * H1: the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends DeviceTestBase {

    @Test
    public void addedLampReachesTheHomeScreen() throws Exception {
        HomeActivity home = start(HomeActivity.class, new Intent());
        TextView status = home.findViewById(R.id.tv_disconnect_reconnect);
        assertEquals(home.getString(R.string.device_not_added_tip), status.getText().toString());
        AddDeviceActivity add = start(AddDeviceActivity.class, new Intent());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ((RecyclerView) add.findViewById(R.id.rv_avaliable_devices)).getChildAt(0).performClick();
        awaitToast(R.string.device_add_success);
        assertTrue(add.isFinishing());
        assertEquals(home.getString(R.string.device_disconnect_tip), status.getText().toString());
    }
}

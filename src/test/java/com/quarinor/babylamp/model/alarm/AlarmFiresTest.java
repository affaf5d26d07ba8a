/*
 * Drives one alarm from arming to being stopped. The first row's toggle arms an alarm, the shadow
 * AlarmManager fires it, and a receiver registered for the same action catches the broadcast. The
 * broadcast's "data" bundle drives the rest: its alarm id is looked up in AlarmDao, its interval
 * re-arms the alarm through AlarmScheduler, and the alarm's ring uri is opened as a raw resource.
 * Last, the dialog activity is checked to ignore back and to post one AlarmBeanPlaceholder on the
 * EventBus from its button.
 */
package com.quarinor.babylamp.model.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.quarinor.account.net.EventBus;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.alarm.activity.AlarmDialogActivity;
import com.quarinor.babylamp.model.alarm.bean.AlarmBeanPlaceholder;
import com.quarinor.babylamp.model.alarm.bean.AlarmClock;
import com.quarinor.babylamp.model.alarm.db.AlarmDao;
import com.quarinor.babylamp.model.alarm.scheduling.AlarmScheduler;

import io.reactivex.disposables.Disposable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The alarm fires. The receiver is HomeActivity's; here a receiver for the same action takes the
 * broadcast, and the parts it uses are driven as it drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmFiresTest extends AlarmTestBase {

    @Test
    public void firedAlarmIsReArmedRingsAndIsStoppedFromTheDialog() throws Exception {
        showAlarmList();
        // The toggle must come before firing, because the fire step takes the first scheduled
        // alarm and the list is empty until an alarm is enabled.
        click(host, R.id.ia_controller);
        final List<Intent> received = new ArrayList<>();
        // The receiver only records what it gets; RECEIVER_NOT_EXPORTED limits it to broadcasts
        // from inside the app.
        context().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.ice.alarm.clock"), Context.RECEIVER_NOT_EXPORTED);
        alarmManager().fireAlarm(alarmManager().getScheduledAlarms().get(0));
        // Delivery is posted to the main looper, so idling it is what puts the intent into
        // received before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        Bundle data = received.get(0).getBundleExtra("data");
        AlarmClock alarm = AlarmDao.getAlarm(data.getInt("alarm_id"));
        assertTrue(alarm.isEnabled());

        // re-armed for the same time tomorrow
        long now = System.currentTimeMillis();
        // With the one-day interval of 86,400,000 ms, this arms the same fired intent one day
        // after now.
        AlarmScheduler.scheduleExactAlarm(context(), data.getLong("intervalMillis") + now, received.get(0));
        // A single entry shows that the fired alarm is armed once and not twice.
        assertEquals(Collections.singletonList(alarm.getId()), scheduledIds());
        // now is read once and reused, so the trigger time must equal it plus exactly 86,400,000
        // ms.
        assertEquals(now + 24 * 3600 * 1000L, alarmManager().getScheduledAlarms().get(0).triggerAtTime);

        // the ringtone: the alarm's sound is a bundled Ogg file
        try (InputStream sound = context().getContentResolver().openInputStream(rawUri(Integer.parseInt(alarm.getRingUri())))) {
            // Ogg files begin with the four ASCII bytes "OggS", so reading only the head checks
            // the format without playing the sound.
            byte[] head = new byte[4];
            assertEquals(4, sound.read(head));
            assertEquals("OggS", new String(head, "US-ASCII"));
        }

        // the dialog stays until its button, which tells the app to stop the alarm
        final List<AlarmBeanPlaceholder> stops = new ArrayList<>();
        // The subscription is disposed at the end so the observer does not outlive this test.
        Disposable stopped = EventBus.getInstance().observe(AlarmBeanPlaceholder.class).subscribe(stops::add);
        AlarmDialogActivity dialog = Robolectric.buildActivity(AlarmDialogActivity.class).setup().get();
        // Back must leave the dialog open; only the button may finish it.
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
        click(dialog, R.id.bt_sure);
        assertEquals(1, stops.size());
        assertTrue(dialog.isFinishing());
        stopped.dispose();
    }
}

/*
 * Checks the alarm list fragment against both the database and the alarm manager. The user starts
 * with three default alarms shown as three rows. The first row's toggle enables and schedules,
 * then disables and cancels. Its edit icon starts AlarmEditActivity for a result, and a second
 * showing of the list must not add the defaults again.
 */
package com.quarinor.babylamp.model.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.alarm.activity.AlarmEditActivity;
import com.quarinor.babylamp.model.alarm.bean.AlarmClock;
import com.quarinor.babylamp.model.alarm.db.AlarmDao;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The alarm list.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmListTest extends AlarmTestBase {

    @Test
    public void listTogglesAndOpensTheEditor() {
        showAlarmList();
        List<AlarmClock> saved = AlarmDao.getAlarmsByUser(USER);
        assertEquals(3, saved.size());
        assertEquals(3, list().getChildCount());
        AlarmClock first = saved.get(0);
        // A row shows the alarm's end time as two-digit hours and minutes, so 7 and 5 shows
        // "07:05".
        assertEquals(String.format("%02d:%02d", first.getEndHour(), first.getEndMinute()),
                text(host, R.id.ia_time));

        // the toggle enables the alarm and schedules it daily at its end time
        click(host, R.id.ia_controller);
        assertTrue(AlarmDao.getAlarm(first.getId()).isEnabled());
        assertTrue(find(host, R.id.ia_controller).isSelected());
        assertEquals(Collections.singletonList(first.getId()), scheduledIds());
        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager().getScheduledAlarms().get(0);
        // getSavedIntent recovers the broadcast wrapped in the PendingIntent, which carries the
        // alarm's "data" bundle.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.ice.alarm.clock", broadcast.getAction());
        assertEquals(24 * 3600 * 1000L, broadcast.getBundleExtra("data").getLong("intervalMillis"));
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.triggerAtTime);
        // expected has today's date, so only hour and minute are compared: the trigger may fall
        // tomorrow if that time has already passed today.
        Calendar expected = Calendar.getInstance();
        expected.set(Calendar.HOUR_OF_DAY, first.getEndHour());
        expected.set(Calendar.MINUTE, first.getEndMinute());
        assertEquals(expected.get(Calendar.HOUR_OF_DAY), trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(expected.get(Calendar.MINUTE), trigger.get(Calendar.MINUTE));
        // The trigger must lie in the future, so a time already gone today cannot be scheduled as
        // is.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // and again disables and cancels it
        click(host, R.id.ia_controller);
        assertFalse(AlarmDao.getAlarm(first.getId()).isEnabled());
        assertTrue(scheduledIds().isEmpty());

        click(host, R.id.ia_edit);
        // The editor is started for a result, so it is read from the started-for-result queue
        // rather than the plain one.
        Intent edit = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(AlarmEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(first.getId(), ((AlarmClock) edit.getParcelableExtra("alarm_clock")).getId());

        // the defaults are made once: the list shown again holds the same alarms
        showAlarmList();
        // host and fragment are rebuilt here, so three rows and three stored alarms show the
        // defaults were not inserted twice.
        assertEquals(3, list().getChildCount());
        assertEquals(3, AlarmDao.getAlarmsByUser(USER).size());
    }
}

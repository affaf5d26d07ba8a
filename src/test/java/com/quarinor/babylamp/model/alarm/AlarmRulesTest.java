/*
 * Tests edge cases of alarm scheduling, default alarm creation, the edit screen and the music
 * picker, each on a database the base class reopens per test. One test puts two alarms at one time
 * and checks which one stays armed. Another calls AlarmScheduler directly for times just before
 * and just after now. A third shifts the default time zone so the defaults are made at 23 o'clock
 * local time. The last two check that a cancelled edit leaves the stored alarm untouched, and test
 * the picker's first two rows against shadow media players.
 */
package com.quarinor.babylamp.model.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.alarm.activity.AlarmEditActivity;
import com.quarinor.babylamp.model.alarm.activity.MusicPickerActivity;
import com.quarinor.babylamp.model.alarm.bean.AlarmClock;
import com.quarinor.babylamp.model.alarm.bean.MusicItem;
import com.quarinor.babylamp.model.alarm.db.AlarmDao;
import com.quarinor.babylamp.model.alarm.scheduling.AlarmScheduler;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The alarm part's rules and branches.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest extends AlarmTestBase {

    @Test
    public void twoEnabledAlarmsAtOneTimeKeepOnlyTheLowerIdArmed() {
        // The third default is moved to 7:30 and saved before the list is shown, so two rows share
        // 07:30.
        AlarmClock third = AlarmDefaults.getAlarms(context(), USER).get(2);
        third.setEndHour(7);
        third.setEndMinute(30);
        AlarmDao.saveAlarm(third);
        AlarmClock first = listWithFirstAt(7, 30);
        // The third row is enabled first; enabling the first row afterwards still leaves only the
        // first row's alarm armed.
        list().getChildAt(2).findViewById(R.id.ia_controller).performClick();
        list().getChildAt(0).findViewById(R.id.ia_controller).performClick();
        assertEquals(Collections.singletonList(first.getId()), scheduledIds());
        // switched off, the armed one leaves the other to ring
        list().getChildAt(0).findViewById(R.id.ia_controller).performClick();
        // Switching the first alarm off arms the third in its place, not nothing.
        assertEquals(Collections.singletonList(third.getId()), scheduledIds());
    }

    @Test
    public void aTimePassedTodayRingsTomorrow() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // The fifth argument becomes the alarm id read below: alarm 1 is set one minute back and
        // alarm 2 two minutes ahead.
        AlarmScheduler.scheduleAlarm(context(), 1, hour, minute - 1, 1, 0);
        AlarmScheduler.scheduleAlarm(context(), 1, hour, minute + 2, 2, 0);
        long day = 24 * 3600 * 1000L;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            int id = shadowOf(alarm.operation).getSavedIntent().getBundleExtra("data").getInt("alarm_id");
            long wait = alarm.triggerAtTime - System.currentTimeMillis();
            // Seconds are dropped from the set time, so at 10:15:30 alarm 1 is due 10:14:00
            // tomorrow, a wait of 24 h minus 90 s, inside (day − 120,000, day]. Alarm 2 is due at
            // 10:17:00, 90 s ahead, inside (0, 180,000).
            assertTrue("alarm " + id + " in " + wait + " ms", id == 1 ? wait > day - 120_000 && wait <= day : wait > 0 && wait < 180_000);
        }
        assertEquals(2, alarmManager().getScheduledAlarms().size());
    }

    @Test
    public void defaultAlarmsMadeAt23WrapPastMidnight() {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset makes the local hour 23: with utcHour 5, (23 − 5 + 36) % 24 − 12 = −6, giving
        // "GMT-06:00" and 5 − 6 = 23. The + 36 keeps the remainder positive, so the offset stays
        // between −12 and +11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (23 - utcHour + 36) % 24 - 12)));
        try {
            List<AlarmClock> alarms = AlarmDefaults.getAlarms(context(), USER);
            for (int i = 0; i < 3; i++) {
                // Made at 23, the three defaults begin at 23, 0 and 1 and end at 0, 1 and 2, so
                // the begin hour wraps at 24.
                assertEquals((23 + i) % 24, alarms.get(i).getBeginHour());
                assertEquals(i, alarms.get(i).getEndHour());
            }
        } finally {
            // Restored in finally so later tests get the original zone even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void cancelledEditChangesNothing() {
        AlarmClock first = AlarmDefaults.getAlarms(context(), USER).get(0);
        // 5400 s is 90 min, which the editor must show as "1 h 30 min".
        first.setDiffSeconds(5400);
        AlarmDao.saveAlarm(first);
        listWithFirstAt(7, 30);
        Intent editIntent = openEditor();
        // The editor gets the intent after a parcel round trip, as a started activity would.
        AlarmEditActivity editor = Robolectric.buildActivity(AlarmEditActivity.class, delivered(editIntent)).setup().get();
        // over an hour shows as hours and minutes
        assertEquals("1 h 30 min", text(editor, R.id.tv_alarm_duration_name));
        click(editor, R.id.start_hour_picker);
        // The cancel text is found by its string resource among the shown views; after tapping it
        // the editor's result must be RESULT_CANCELED.
        clickText(editor, string(R.string.cancel));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        // The host is handed the cancelled result as the system would deliver it, and idling lets
        // the fragment react before the checks.
        shadowOf(host).receiveResult(editIntent, Activity.RESULT_CANCELED, delivered(shadowOf(editor).getResultIntent()));
        shadowOf(Looper.getMainLooper()).idle();

        // The stored alarm keeps 7:30 and stays off, the row still shows 07:30, and nothing gets
        // scheduled.
        AlarmClock saved = AlarmDao.getAlarm(first.getId());
        assertEquals(7, saved.getEndHour());
        assertFalse(saved.isEnabled());
        assertEquals("07:30", text(host, R.id.ia_time));
        assertTrue(scheduledIds().isEmpty());
    }

    @Test
    public void randomPlaysABundledSoundAndNoneChoosesSilence() {
        // Called before the picker is built, so its players are recorded and the bundled sounds
        // can be opened.
        List<ShadowMediaPlayer> players = bundledSoundsPlayable();
        Intent intent = new Intent(context(), MusicPickerActivity.class)
                .putExtra("alarm_clock", AlarmDefaults.getAlarms(context(), USER).get(0));
        MusicPickerActivity picker = Robolectric.buildActivity(MusicPickerActivity.class, delivered(intent)).setup().get();
        ListView rows = (ListView) picker.findViewById(R.id.list_view);

        // Position 1 must start the first player created.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        int marked = -1;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.im_selected).getVisibility() == View.VISIBLE) {
                marked = i;
            }
        }
        // The last visibly marked row wins; an index of 2 or more means one of the sound rows is
        // marked, not either of the first two.
        assertTrue("marked row " + marked, marked >= 2);

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 leaves the player in END, the state after release.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        clickText(picker, string(R.string.update_title_back));
        MusicItem chosen = shadowOf(picker).getResultIntent().getParcelableExtra("music_selected");
        // ring uri "0" is what the alarm receiver reads as no music
        assertEquals(0, chosen.getResId());
    }
}

/*
 * Robolectric tests of alarm editing built on AlarmTestBase helpers. One test checks that the
 * sunrise picker's wheels start from the seconds it is given. The other drives the editor's time
 * wheels and both picker screens, hands each picker's result back by hand, then gives the editor's
 * result to the list host and checks the stored alarm, the list text and the scheduled trigger
 * time. runPicker must follow the click that starts a picker, because it takes the editor's next
 * for-result start and keeps its intent for returnResult.
 */
package com.quarinor.babylamp.model.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.alarm.activity.AlarmEditActivity;
import com.quarinor.babylamp.model.alarm.activity.MusicPickerActivity;
import com.quarinor.babylamp.model.alarm.activity.SunrisePickerActivity;
import com.quarinor.babylamp.model.alarm.bean.AlarmClock;
import com.quarinor.babylamp.model.alarm.db.AlarmDao;
import com.quarinor.babylamp.model.alarm.view.loopview.LoopView;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Editing an alarm: the time wheels, the sunrise duration and music pickers, save.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmEditTest extends AlarmTestBase {

    /** A finger down at row "from" and up at row "to", rows counted from the top of the five shown. */
    private static void touch(LoopView picker, float from, float to) {
        // Rows are a fifth of the picker's height, and x stays at 10. For example, a 500 px picker
        // gives 100 px rows, so touch(hours, 4, 4) presses and lifts at y=400, and touch(minutes,
        // 3, 0.5f) moves from y=300 up to y=50 over 100 ms.
        long now = SystemClock.uptimeMillis();
        float row = picker.getHeight() / 5f;
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, from * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, to * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, to * row, 0));
    }

    /**
     * The intent of the last picker started, kept so returnResult delivers the picker's result
     * under that same intent.
     */
    private Intent pickerIntent;

    /** Starts the picker screen the editor asked for. */
    private Activity runPicker(Activity editor, Class<? extends Activity> type) {
        // Fails unless the editor's next for-result start targets the expected picker class.
        pickerIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), pickerIntent.getComponent().getClassName());
        return Robolectric.buildActivity(type, delivered(pickerIntent)).setup().get();
    }

    private void returnResult(Activity editor, Activity picker) {
        // The picker must have finished itself first. Idling the looper after delivering its
        // result runs whatever the editor posted in response.
        assertTrue(picker.isFinishing());
        shadowOf(editor).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), delivered(shadowOf(picker).getResultIntent()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sunrisePickerOpensAnHourOnHourOneMinuteZero() {
        // 3600 seconds are passed in, and the wheels must read hour 1, minute 0.
        Intent intent = new Intent(context(), SunrisePickerActivity.class).putExtra("seconds", 3600L);
        Activity sunrise = Robolectric.buildActivity(SunrisePickerActivity.class, intent).setup().get();
        assertEquals(1, ((LoopView) sunrise.findViewById(R.id.sunrise_start_hour_picker)).getSelectedItem());
        assertEquals(0, ((LoopView) sunrise.findViewById(R.id.sunrise_start_minute_picker)).getSelectedItem());
    }

    @Test
    public void savedEditIsStoredAndRescheduled() {
        // The shadow players made for the bundled sounds; the last one created is the preview
        // player.
        List<ShadowMediaPlayer> players = bundledSoundsPlayable();
        AlarmClock first = listWithFirstAt(7, 30);
        Intent editIntent = openEditor();
        AlarmEditActivity editor = Robolectric.buildActivity(AlarmEditActivity.class, delivered(editIntent)).setup().get();

        // the wheels start at the alarm's time; a tap below the middle moves on one, a drag up two
        LoopView hours = (LoopView) editor.findViewById(R.id.start_hour_picker);
        LoopView minutes = (LoopView) editor.findViewById(R.id.start_hour_minute);
        assertEquals(7, hours.getSelectedItem());
        assertEquals(30, minutes.getSelectedItem());
        // Moves the hours wheel from 7 to 8 and the minutes wheel from 30 to 32, as the asserts
        // below check.
        touch(hours, 4, 4);
        touch(minutes, 3, 0.5f);
        assertEquals(8, hours.getSelectedItem());
        assertEquals(32, minutes.getSelectedItem());

        // sunrise duration: 5 min, one more minute
        click(editor, R.id.rl_item_alarm_duration);
        Activity sunrise = runPicker(editor, SunrisePickerActivity.class);
        LoopView sunriseMinutes = (LoopView) sunrise.findViewById(R.id.sunrise_start_minute_picker);
        assertEquals(5, sunriseMinutes.getSelectedItem());
        // A click on the minute wheel moves it from 5 to 6, so the editor shows "6 min" and the
        // saved duration is 6*60 = 360 seconds.
        click(sunrise, R.id.sunrise_start_minute_picker);
        clickText(sunrise, string(R.string.save_string));
        returnResult(editor, sunrise);
        assertEquals("6 min", text(editor, R.id.tv_alarm_duration_name));

        // music: a bundled sound is previewed when tapped and chosen on the way back
        click(editor, R.id.rl_item_alarm_ringtone);
        Activity music = runPicker(editor, MusicPickerActivity.class);
        ListView sounds = (ListView) music.findViewById(R.id.list_view);
        assertEquals(6, sounds.getChildCount());
        // Taps the fourth of the six rows; the name expected afterwards is entry 1 of music_names.
        sounds.performItemClick(sounds.getChildAt(3), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource(context(), rawUri(R.raw.huan_kuai_niao_jiao)), player.getDataSource());
        clickText(music, string(R.string.update_title_back));
        returnResult(editor, music);
        String name = context().getResources().getStringArray(R.array.music_names)[1];
        assertEquals(name, text(editor, R.id.tv_alarm_ringtone_name));

        clickText(editor, string(R.string.save_string));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's result is handed to the list host under the intent openEditor returned, as
        // the system would deliver it.
        shadowOf(host).receiveResult(editIntent, Activity.RESULT_OK, delivered(shadowOf(editor).getResultIntent()));
        shadowOf(Looper.getMainLooper()).idle();

        // the list saves the edited alarm for its user and schedules it at the new time
        AlarmClock saved = AlarmDao.getAlarmsByUser(USER).get(0);
        assertEquals(first.getId(), saved.getId());
        assertEquals(8, saved.getEndHour());
        assertEquals(32, saved.getEndMinute());
        assertEquals(360, saved.getDiffSeconds());
        assertEquals(name, saved.getRingName());
        assertEquals(String.valueOf(R.raw.huan_kuai_niao_jiao), saved.getRingUri());
        assertTrue(saved.isEnabled());
        assertEquals("08:32", text(host, R.id.ia_time));
        // Exactly one alarm is scheduled, for the saved id, and its trigger time reads 8:32 in the
        // local calendar.
        assertEquals(Collections.singletonList(saved.getId()), scheduledIds());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarmManager().getScheduledAlarms().get(0).triggerAtTime);
        assertEquals(8, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(32, trigger.get(Calendar.MINUTE));
    }
}

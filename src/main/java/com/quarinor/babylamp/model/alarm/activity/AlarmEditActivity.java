/*
 * Edits one alarm: an hour and minute wheel for the end time, plus rows that open
 * SunrisePickerActivity for the duration and MusicPickerActivity for the ringtone. The alarm and
 * its list position arrive as intent extras, each picker's result is written back into that alarm
 * in onActivityResult, and Save returns the updated alarm with the same position so the caller can
 * replace that entry. onInitData uses the wheels and text views found in onInitView, so onInitView
 * has to run first.
 */
package com.quarinor.babylamp.model.alarm.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseActivity;
import com.quarinor.babylamp.common.utils.SharedPreferenceUtil;
import com.quarinor.babylamp.model.alarm.bean.AlarmClock;
import com.quarinor.babylamp.model.alarm.bean.MusicItem;
import com.quarinor.babylamp.model.alarm.view.loopview.LoopItemListener;
import com.quarinor.babylamp.model.alarm.view.loopview.LoopView;
import com.quarinor.library.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AlarmEditActivity extends BaseActivity implements View.OnClickListener,
    LoopItemListener {
  // Request codes for the picker activities.
  private static final int ALARM_SELECT_SUNRISE = 102;
  private static final int ALARM_SELECT_MUSIC = 103;

  private int listPosition;
  private AlarmClock alarmClock;
  private LoopView startHourPicker;
  private LoopView startMinutePicker;
  private TextView durationName;
  private RelativeLayout durationLayout;
  private TextView durationTitle;
  private TextView ringtoneName;
  private RelativeLayout ringtoneLayout;
  private TextView ringtoneTitle;
  private final List<String> hours = new ArrayList<>();
  private final List<String> minutes = new ArrayList<>();

  /**
   * Wheel indexes equal the values because the lists hold 00..23 and 00..59 in order, so hour 7 is
   * index 7.
   */
  private void setPickerPositions(int hour, int minute) {
    startHourPicker.setCurrentPosition(hour);
    startMinutePicker.setCurrentPosition(minute);
  }

  /**
   * Splits seconds into hours and minutes only above 60 minutes: 5400 s is 90 min, shown as 1 h 30
   * min, while 60 min itself stays as 60 minutes.
   */
  private void showDuration(long diffSeconds) {
    final long totalMinutes = diffSeconds / 60L;
    long hours = totalMinutes > 60L ? totalMinutes / 60L : 0;
    long minutes = totalMinutes > 60L ? totalMinutes % 60L : totalMinutes;
    final String duration = hours == 0 ? getString(R.string.format_time_minutes, minutes)
        : getString(R.string.format_time_hours_minutes, hours, minutes);
    durationName.setText(duration);
  }

  /**
   * An empty or null ring name shows the "none" label instead of a blank.
   */
  private void showRingtoneName(String ringtone) {
    ringtoneName.setText(TextUtils.isEmpty(ringtone) ? getString(R.string.alarm_ringtone_none)
        : ringtone);
  }

  @Override
  public void onItemSelected(View view, int index) {
    switch (view.getId()) {
      default:
        break;
    }
  }

  @Override
  protected int getLayoutViewId() {
    return R.layout.activity_alarm_edit;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case ALARM_SELECT_SUNRISE:
        if (resultCode == RESULT_OK) {
          // The duration picker always puts "seconds" into its result, so the 0 default only
          // applies if it is missing.
          final long diffSeconds = data.getLongExtra("seconds", 0);
          alarmClock.setDiffSeconds(diffSeconds);
          showDuration(diffSeconds);
        }
        break;
      case ALARM_SELECT_MUSIC:
        if (resultCode == RESULT_OK) {
          // A null item clears both the ring name and the ring uri; the uri field holds the item's
          // resource id as a string.
          MusicItem musicItem = data.getParcelableExtra("music_selected");
          alarmClock.setRingName(musicItem == null ? null : musicItem.getName());
          alarmClock.setRingUri(musicItem == null ? null : musicItem.getResId() + "");
          showRingtoneName(alarmClock.getRingName());
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.rl_item_alarm_duration:
        Intent durationIntent = new Intent(this, SunrisePickerActivity.class);
        // The current duration is passed in so the picker wheels open at the stored value.
        durationIntent.putExtra("seconds", alarmClock.getDiffSeconds());
        startActivityForResult(durationIntent, ALARM_SELECT_SUNRISE);
        break;
      case R.id.rl_item_alarm_ringtone:
        Intent pickerIntent = new Intent(this, MusicPickerActivity.class);
        // The whole alarm is passed so the music picker can preselect the current ring name.
        pickerIntent.putExtra("alarm_clock", alarmClock);
        startActivityForResult(pickerIntent, ALARM_SELECT_MUSIC);
        break;
      default:
        break;
    }
  }

  @Override
  protected void onInitData(Intent intent) {
    super.onInitData(intent);

    // to get the data from extra.
    Intent data = getIntent();
    listPosition = data.getIntExtra("list_item_position", 0);
    // Everything below assumes this extra is present; alarmClock is dereferenced right away.
    alarmClock = data.getParcelableExtra("alarm_clock");

    // startHourPicker
    for (int i = 0; i < 24; i++) {
      hours.add(String.format("%02d", i));
    }
    for (int i = 0; i < 60; i++) {
      minutes.add(String.format("%02d", i));
    }
    startHourPicker.setItems(hours);
    startHourPicker.setTextSize(20);
    startHourPicker.setmTipsText("");

    // startMinutePicker
    startMinutePicker.setItems(minutes);
    startMinutePicker.setTextSize(20);
    startMinutePicker.setmTipsText("");

    // set the default Positions.
    setPickerPositions(alarmClock.getEndHour(), alarmClock.getEndMinute());
    showDuration(alarmClock.getDiffSeconds());
    showRingtoneName(alarmClock.getRingName());
    // 过滤初始化数据，默认随机
    if (!SharedPreferenceUtil.INSTANCE.getBoolean(String.valueOf(alarmClock.getId()), false)) {
      ringtoneName.setText("随机");
    }
    SharedPreferenceUtil.INSTANCE.putBoolean(String.valueOf(alarmClock.getId()), true);
  }

  @Override
  protected void onInitView() {
    super.onInitView();

    // set title bar view
    mTitleBar.setTitle(R.string.alarm_edit_title);
    mTitleBar.setTitleColor(this.getResources().getColor(R.color.white));

    mTitleBar.setLeftTextColor(this.getResources()
        .getColor(R.color.titlebar_text_color));
    mTitleBar.setLeftText(this.getResources().getString(R.string.cancel));

    mTitleBar.setLeftImageResource(false, R.mipmap.icon_back_normal);
    mTitleBar.setLeftClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancel hands back the unchanged launching intent with RESULT_CANCELED, so the caller
        // must not read an edited alarm from it.
        AlarmEditActivity.this.setResult(RESULT_CANCELED, getIntent());
        AlarmEditActivity.this.finish();
      }
    });

    mTitleBar.setActionTextColor(this.getResources()
        .getColor(R.color.titlebar_text_color));
    mTitleBar.addAction(new TitleBar.TextAction(getString(R.string.save_string)) {
      @Override
      public void performAction(View v) {
        // to get current start time again.
        int hour = startHourPicker.getSelectedItem();

        int minute = startMinutePicker.getSelectedItem();

        // update the alarm.
        alarmClock.setEndHour(hour);
        alarmClock.setEndMinute(minute);
        // Saving always re-enables the alarm, even if it was switched off before editing.
        alarmClock.setEnabled(true);
        Intent intent = getIntent();
        intent.putExtra("list_item_position", listPosition);
        intent.putExtra("alarm_clock", alarmClock);

        setResult(RESULT_OK, intent);
        AlarmEditActivity.this.finish();
      }
    });

    startHourPicker = (LoopView) findViewById(R.id.start_hour_picker);
    startMinutePicker = (LoopView) findViewById(R.id.start_hour_minute);
    startHourPicker.setDividerColor(getResources().getColor(R.color.line_grey));
    startMinutePicker.setDividerColor(getResources().getColor(R.color.line_grey));

    startHourPicker.setListener(this);
    startMinutePicker.setListener(this);

    durationLayout = (RelativeLayout) findViewById(R.id.rl_item_alarm_duration);
    durationLayout.setOnClickListener(this);
    durationTitle = (TextView) findViewById(R.id.tv_alarm_duration_title);
    durationTitle.setText(R.string.alarm_duration_title);
    durationName = (TextView) findViewById(R.id.tv_alarm_duration_name);

    ringtoneLayout = (RelativeLayout) findViewById(R.id.rl_item_alarm_ringtone);
    ringtoneLayout.setOnClickListener(this);
    ringtoneTitle = (TextView) findViewById(R.id.tv_alarm_ringtone_title);
    ringtoneTitle.setText(R.string.alarm_ringtone_title);
    ringtoneName = (TextView) findViewById(R.id.tv_alarm_ringtone_name);
  }
}

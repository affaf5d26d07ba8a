/*
 * Lets the user pick a sunrise duration on an hour wheel and a minute wheel and returns it in
 * seconds. The incoming "seconds" extra is read in onInitView and split into wheel positions in
 * onInitData, so that order is required, and Save turns the two wheel indexes back into seconds in
 * the same intent.
 */
package com.quarinor.babylamp.model.alarm.activity;

import android.content.Intent;
import android.view.View;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseActivity;
import com.quarinor.babylamp.model.alarm.view.loopview.LoopItemListener;
import com.quarinor.babylamp.model.alarm.view.loopview.LoopView;
import com.quarinor.library.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class SunrisePickerActivity extends BaseActivity implements LoopItemListener {
  private LoopView hourPicker;
  private LoopView minutePicker;

  /**
   * Holds the incoming duration until the wheels are set, then the value being returned.
   */
  private long seconds;
  private final List<String> hours = new ArrayList<>();
  private final List<String> minutes = new ArrayList<>();

  @Override
  public void onItemSelected(View view, int index) {
    switch (view.getId()) {
      default:
        break;
    }
  }

  @Override
  protected int getLayoutViewId() {
    return R.layout.activity_sunrise_picker;
  }

  @Override
  protected void onInitData(Intent intent) {
    super.onInitData(intent);

    // Labels are zero-padded, so index n shows n, e.g. index 5 is "05".
    for (int i = 0; i < 24; i++) {
      hours.add(String.format("%02d", i));
    }
    for (int i = 0; i < 60; i++) {
      minutes.add(String.format("%02d", i));
    }
    hourPicker.setItems(hours);
    hourPicker.setTextSize(20);
    hourPicker.setmTipsText("小时");

    minutePicker.setItems(minutes);
    minutePicker.setTextSize(20);
    minutePicker.setmTipsText("分钟");


    // From 60 minutes on, whole hours go to the hour wheel: 60 minutes is hour 1, minute 0, as the
    // minute rows end at 59.
    long totalMinutes = seconds / 60L;
    int hours = totalMinutes >= 60L ? (int) (totalMinutes / 60L) : 0;
    int minutes = totalMinutes >= 60L ? (int) (totalMinutes % 60L) : (int) totalMinutes;
    hourPicker.setCurrentPosition(hours);
    minutePicker.setCurrentPosition(minutes);
  }

  @Override
  protected void onInitView() {
    super.onInitView();

    seconds = getIntent().getLongExtra("seconds", 0L);

    // set the title bar
    mTitleBar.setTitle(R.string.alarm_edit_title);
    mTitleBar.setTitleColor(this.getResources().getColor(R.color.white));
    mTitleBar.setLeftClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancel hands back the launching intent unchanged, so the caller ignores it.
        SunrisePickerActivity.this.setResult(RESULT_CANCELED, getIntent());
        SunrisePickerActivity.this.finish();
      }
    });

    mTitleBar.setActionTextColor(this.getResources().getColor(R.color.white));
    mTitleBar.addAction(new TitleBar.TextAction(getString(R.string.save_string)) {
      @Override
      public void performAction(View v) {
        int hours = hourPicker.getSelectedItem();
        int minutes = minutePicker.getSelectedItem();
        // Rebuilds seconds from the two indexes, e.g. hour 1 and minute 30 give (60 + 30) * 60 =
        // 5400; the largest value, 23 h 59 min, is 86340, well within int range before it is
        // stored as a long.
        seconds = (hours * 60 + minutes) * 60;

        Intent intent = getIntent();
        intent.putExtra("seconds", seconds);

        setResult(RESULT_OK, intent);
        SunrisePickerActivity.this.finish();
      }
    });

    hourPicker = (LoopView) findViewById(R.id.sunrise_start_hour_picker);
    minutePicker = (LoopView) findViewById(R.id.sunrise_start_minute_picker);
    hourPicker.setDividerColor(getResources().getColor(R.color.line_grey));
    minutePicker.setDividerColor(getResources().getColor(R.color.line_grey));
    hourPicker.setListener(this);
    minutePicker.setListener(this);
  }
}

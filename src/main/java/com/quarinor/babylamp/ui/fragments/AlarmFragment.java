/*
 * Shows the user's alarm clocks in a list, persists each toggle or edit through AlarmDao and keeps
 * the AlarmScheduler entries in line with the stored alarms. Toggles come from the adapter
 * listener, and edits return from AlarmEditActivity through onActivityResult. Both paths end in
 * rescheduleSameTime, which arms an alarm and then cancels duplicates so that only one alarm per
 * hour and minute stays armed. initData loads the list and arms every enabled alarm, so listView
 * must already be set by initView.
 */
package com.quarinor.babylamp.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quarinor.account.store.AccountPreferences;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseFragment;
import com.quarinor.babylamp.model.alarm.AlarmDefaults;
import com.quarinor.babylamp.model.alarm.adapter.AlarmAdapter;
import com.quarinor.babylamp.model.alarm.activity.AlarmEditActivity;
import com.quarinor.babylamp.model.alarm.bean.AlarmClock;
import com.quarinor.babylamp.model.alarm.db.AlarmDao;
import com.quarinor.babylamp.model.alarm.scheduling.AlarmScheduler;

import java.util.List;

public class AlarmFragment extends BaseFragment {
    private AlarmAdapter adapter;
    private ListView listView;
    private List<AlarmClock> alarmClocks;

    /**
     * Receives the row actions from the adapter; the alarm passed in is the row's own object, so
     * flipping it also changes what the list shows.
     */
    private final AlarmAdapter.OnAlarmActionListener adapterListener = new AlarmAdapter.OnAlarmActionListener() {
        @Override
        public void onToggle(int position, AlarmClock alarm) {
            alarm.setEnabled(!alarm.isEnabled());
            adapter.notifyDataSetChanged();
            // Saved before scheduling so that rescheduleSameTime, which re-reads the database,
            // sees the new enabled state.
            AlarmDao.saveAlarm(alarm);
            if (alarm.isEnabled()) {
                rescheduleSameTime(alarm);
            } else {
                cancelAlarm(alarm.getId());
                // An enabled alarm at the same time, cancelled as its duplicate, is armed again.
                scheduleEnabledAlarms();
            }
        }

        @Override
        public void onEdit(int position, AlarmClock alarm) {
            // open edit activity
            Intent intent = new Intent(mContext, AlarmEditActivity.class);
            intent.putExtra("list_item_position", position);
            intent.putExtra("alarm_clock", alarm);
            // 101: request code for editing an alarm
            startActivityForResult(intent, 101);
        }
    };

    /**
     * Cancels by alarm id, so the id must match the one given to scheduleAlarm.
     */
    private void cancelAlarm(int id) {
        AlarmScheduler.cancelAlarm(getActivity(), "com.ice.alarm.clock", id);
    }

    private void scheduleAlarm(AlarmClock clock) {
        AlarmScheduler.scheduleAlarm(getActivity(), 1,
                clock.getEndHour(), clock.getEndMinute(), clock.getId(), 0);
    }

    /**
     * Arms the clock, then compares it with every stored enabled alarm at the same end hour and
     * minute and cancels whichever has the larger id. Example: clock id 5 at 7:30 against stored
     * id 3 at 7:30 cancels 5; against stored id 8 it cancels 8. An equal id is the clock itself
     * and is skipped.
     */
    private void rescheduleSameTime(AlarmClock clock) {
        scheduleAlarm(clock);
        List<AlarmClock> dbAlarms = AlarmDao.getAlarmsByUser(AccountPreferences.getInstance().getUsername());
        for (AlarmClock alarm : dbAlarms) {
            if (alarm.getEndHour() == clock.getEndHour() && alarm.getEndMinute() == clock.getEndMinute()) {
                if (alarm.isEnabled()) {
                    if (clock.getId() > alarm.getId()) {
                        cancelAlarm(clock.getId());
                    } else if (clock.getId() < alarm.getId()) {
                        cancelAlarm(alarm.getId());
                    }
                }
            }
        }
    }

    /**
     * Works from the in-memory list rather than the database, and arms each enabled alarm through
     * the duplicate check.
     */
    private void scheduleEnabledAlarms() {
        for (AlarmClock alarm : alarmClocks) {
            if (alarm.isEnabled()) {
                rescheduleSameTime(alarm);
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // init alarms
        String username = AccountPreferences.getInstance().getUsername();
        alarmClocks = AlarmDefaults.getAlarms(mContext, username);
        adapter = new AlarmAdapter(mContext, alarmClocks);
        adapter.setListener(adapterListener);
        listView.setAdapter(adapter);

        scheduleEnabledAlarms();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        listView = (ListView) view.findViewById(R.id.listview);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an OK result, the edit is dropped and nothing is saved or rescheduled.
        if (requestCode == 101
                && resultCode == Activity.RESULT_OK) {
            // save alarm
            int position = data.getIntExtra("list_item_position", 0);
            AlarmClock newAlarm = data.getParcelableExtra
                    ("alarm_clock");

            String username = AccountPreferences.getInstance().getUsername();
            List<AlarmClock> dbAlarms = AlarmDao.getAlarmsByUser(username);
            for (AlarmClock alarm : dbAlarms) {
                // Acts only on the stored alarm with the same id, and only when it was disabled or
                // its time or ring differs. An unchanged enabled alarm is neither saved nor
                // rescheduled.
                if (newAlarm.getId() == alarm.getId()
                        && (!alarm.isEnabled()
                        || newAlarm.getEndHour() != alarm.getEndHour()
                        || newAlarm.getEndMinute() != alarm.getEndMinute()
                        || !newAlarm.getRingUri().equals(alarm.getRingUri()))) {
                    // A ring change alone keeps the existing schedule. Example: stored 7:00
                    // enabled, edited to 7:30, takes the else branch, which cancels the old entry,
                    // arms 7:30 and saves.
                    if (alarm.isEnabled()
                            && newAlarm.getEndHour() == alarm.getEndHour()
                            && newAlarm.getEndMinute() == alarm.getEndMinute()
                            && !newAlarm.getRingUri().equals(alarm.getRingUri())) {
                        // only change the music
                        AlarmDao.saveAlarm(newAlarm);
                    } else {
                        // cancel the old one
                        cancelAlarm(alarm.getId());
                        if (newAlarm.isEnabled()) {
                            rescheduleSameTime(newAlarm);
                        }
                        AlarmDao.saveAlarm(newAlarm);
                    }
                }
            }
            // The row at the returned position is replaced even when nothing was saved; a missing
            // position extra falls back to row 0.
            alarmClocks.set(position, newAlarm);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_alarm, container, false);
        return setupView(root);
    }
}

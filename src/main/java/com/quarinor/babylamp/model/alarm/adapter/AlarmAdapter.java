/*
 * Binds alarm rows in a list. Each row shows the alarm's end time and marks its controller view as
 * selected when the alarm is enabled, with a matching edit icon. Clicks on the controller and on
 * the edit icon are forwarded, with the row position and alarm, to an optional
 * OnAlarmActionListener set after construction.
 */
package com.quarinor.babylamp.model.alarm.adapter;

import android.content.Context;
import android.view.View;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.alarm.bean.AlarmClock;
import com.quarinor.library.util.ScreenUtils;

import java.util.List;

public class AlarmAdapter extends BaseListAdapter<AlarmClock> {


    private OnAlarmActionListener listener;

    public AlarmAdapter(Context context, List<AlarmClock> datas) {
        super(context, R.layout.item_alarm, datas);
    }

    public void setListener(OnAlarmActionListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on every getView, so a recycled row gets fresh listeners each time it is rebound. The
     * position is read at bind time, so callbacks report the row the view was last bound to.
     */
    @Override
    public void bindView(ViewHolder holder, final AlarmClock item) {
        final int position = holder.getPosition();
        // Only the end hour and minute are shown, joined by a colon; the start time is not
        // displayed.
        holder.setText(R.id.ia_time, ScreenUtils.formatTwoDigits(item.getEndHour()) + ":" + ScreenUtils.formatTwoDigits(item.getEndMinute()));

        final View view = holder.findView(R.id.ia_controller);
        view.setSelected(item.isEnabled());

        if (view.isSelected()) {
            holder.setImageResource(R.id.ia_edit, R.mipmap.ic_edit_selected);
        } else {
            holder.setImageResource(R.id.ia_edit, R.mipmap.ic_edit_normal);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener is set, taps are ignored.
                if (listener != null) {
                    listener.onToggle(position, item);
                }
            }
        });

        holder.setOnClickListener(R.id.ia_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(position, item);
                }
            }
        });
    }


    public interface OnAlarmActionListener {
        void onToggle(int position, AlarmClock item);

        void onEdit(int position, AlarmClock item);
    }
}

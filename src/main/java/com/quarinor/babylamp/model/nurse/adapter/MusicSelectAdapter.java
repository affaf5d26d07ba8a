/*
 * Shows the sleep ringtones in a RecyclerView list where a click leaves at most one item selected.
 * onCreateViewHolder and onBindViewHolder hand off to createItemHolder and bindItemHolder. The
 * click handler set during binding rewrites the selected flag on every SleepRingtone in the shared
 * list. It then redraws the whole list and reports the new state to an optional
 * OnItemSelectListener.
 */
package com.quarinor.babylamp.model.nurse.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.alarm.bean.SleepRingtone;

import java.util.List;

public class MusicSelectAdapter extends RecyclerView.Adapter {
    /**
     * Stored as given rather than copied, so selection flags change in place on objects the caller
     * also holds.
     */
    private final List<SleepRingtone> ringtones;
    private OnItemSelectListener listener;

    public MusicSelectAdapter(List<SleepRingtone> ringtones) {
        this.ringtones = ringtones;
    }

    /**
     * Inflates item_nurse_music without a parent and wraps it in an ItemViewHolder; viewType is
     * ignored, so every row uses this one layout.
     */
    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_nurse_music, null);
        return new ItemViewHolder(itemView);
    }

    /**
     * The click handler reads the old state from the icon's selected flag set just below. For
     * example, clicking row 2 while it is selected clears every row and reports (2, false).
     * Clicking row 0 next selects only row 0 and reports (0, true).
     */
    public void bindItemHolder(final ItemViewHolder holder, final int position) {
        holder.icon.setImageResource(ringtones.get(position).getSelectorResId());
        holder.icon.setSelected(ringtones.get(position).getSelected());
        holder.title.setText(ringtones.get(position).getText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the clicked item and deselect all others
                boolean selected = holder.icon.isSelected();
                for (int i = 0; i < ringtones.size(); ++i) {
                    if (i == position) {
                        ringtones.get(i).setSelected(!selected);
                    } else {
                        ringtones.get(i).setSelected(false);
                    }
                }
                // Rebinds every row, so rows deselected in the loop also redraw their icons in the
                // unselected state.
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onItemSelected(position, !selected);
                }
            }
        });
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder instances.
        bindItemHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.iv_music_item);
            title = (TextView) itemView.findViewById(R.id.tv_music_item);
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position, boolean selected);
    }
}

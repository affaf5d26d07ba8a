/*
 * Lists music items with one selection mark. The row at the selected position shows the tick view,
 * and built-in items show their title in the operation view. setSelectedPosition changes the mark
 * and redraws the list.
 */
package com.quarinor.babylamp.model.alarm.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.alarm.bean.MusicItem;

import java.util.List;

public class MusicAdapter extends BaseListAdapter<MusicItem> {

    /**
     * Position 0 means no selection: getSelectedItem then returns noneItem, never the list's first
     * item.
     */
    private int selectedPosition = 0;//默认没有选择内置铃声
    private MusicItem noneItem = new MusicItem("无", 0);//创建一个无的定时功能

    public MusicAdapter(Context context, List<MusicItem> datas) {
        super(context, R.layout.item_music, datas);
    }

    public MusicItem getSelectedItem() {
        return selectedPosition == 0 ? noneItem : getItem(selectedPosition);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void bindView(ViewHolder holder, MusicItem item) {
        // For items that are not built in, the operation view is GONE and its text is cleared, so
        // recycled rows keep no stale title.
        holder.setVisible(R.id.im_operation, item.getBuiltIn());
        holder.setText(R.id.im_operation, item.getBuiltIn() ? item.getTitle() : "");
        holder.setVisible(R.id.im_selected, selectedPosition == holder.getPosition());
        holder.setText(R.id.im_name, TextUtils.isEmpty(item.getName()) ? "" : item.getName());
    }


}

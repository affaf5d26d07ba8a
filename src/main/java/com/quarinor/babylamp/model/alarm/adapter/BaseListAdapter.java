/*
 * Base for list adapters that use a single row layout. getView gets or creates a ViewHolder for
 * that layout id and passes it, with the item at that position, to the subclass's bindView. Count,
 * items and ids all come directly from the held list.
 */
package com.quarinor.babylamp.model.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    private int layoutId;

    /**
     * 数据集合融入Adapter中。注意：在不需要抽离出来时，mData声明成private吧
     */
    protected List<T> mData;

    /**
     * The list is kept by reference, not copied, so changes to it appear after
     * notifyDataSetChanged. It must not be null, because getCount reads its size.
     */
    public BaseListAdapter(Context context, int layoutId, List<T> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.mData = data;
    }

    public abstract void bindView(ViewHolder holder, T item);

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = ViewHolder.get(mContext,
                convertView, parent, layoutId, position);
        bindView(viewHolder, getItem(position));

        return viewHolder.getConvertView();
    }


}

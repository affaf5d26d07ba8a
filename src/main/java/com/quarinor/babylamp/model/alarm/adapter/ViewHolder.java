/*
 * Wraps one inflated list row so it can be reused. get either inflates a new row tagged with its
 * holder, or takes the holder back from a recycled view's tag and updates its position. findView
 * caches child views by id, so each id walks the view tree only once. The set helpers go through
 * findView and return the holder, so calls can be chained.
 */
package com.quarinor.babylamp.model.alarm.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

    private Context context;
    private View itemView;
    private int layoutId;
    private int position;

    // 控件保存集合
    private SparseArray<View> views;

    /**
     * Inflates against parent without attaching, so the parent's layout params apply. Tagging the
     * row with this holder is what get relies on for reuse.
     */
    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.layoutId = layoutId;
        this.position = position;

        this.views = new SparseArray<>();
        itemView = LayoutInflater.from(context).inflate(
                layoutId, parent, false);
        itemView.setTag(this);
    }

    /**
     * A non-null convertView must have been built by this class, since its tag is cast back to
     * ViewHolder; its layoutId is not compared with the requested one.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutId, position);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
        }
        return holder;
    }

    /**
     * 获取当前的位置（这里提供出去，方便后续直接用）
     *
     * @return the position
     */
    public int getPosition() {
        return position;
    }

    /**
     * 通过控件的Id获取对应的控件，如果没有则加入views，View只是类名，并不代表ViewGroup控件
     *
     * @param viewId viewId
     * @return 返回类型
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // A null entry counts as absent, so an id that findViewById cannot find is searched again
        // on every call.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong view type throws ClassCastException where
        // the caller assigns the result.
        return (T) view;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = findView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        // GONE removes the view from layout, so a hidden view takes up no space.
        findView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }


    public View getConvertView() {
        return itemView;
    }

}

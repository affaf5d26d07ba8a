/*
 * Lets the user pick a whole number of minutes from 0 to 99 on two digit wheels: the left wheel
 * gives the tens and the right gives the units. The base dialog's constructor inflates the layout
 * before this constructor's body finds and fills the wheels. The wheels start from the stored
 * duration, but only when the window attaches. On confirm the two digits become milliseconds and
 * go to the listener, with a separate callback for zero.
 */
package com.quarinor.babylamp.model.nurse.dialogs;

import android.content.Context;
import android.view.View;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.alarm.view.loopview.LoopItemListener;
import com.quarinor.babylamp.model.alarm.view.loopview.LoopView;
import com.quarinor.babylamp.model.nurse.widgets.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间选择对话框
 */

public class DurationDialog extends BaseDialog implements LoopItemListener {
    /**
     * Each wheel lists the strings 0 to 9, so a wheel's selected index equals its digit: tens on
     * the left, units on the right.
     */
    private LoopView leftPicker, rightPicker;         // 时间选择控件--以分钟为单位
    private final List<String> leftItems = new ArrayList<>();
    private final List<String> rightItems = new ArrayList<>();

    /**
     * In milliseconds and read only in onAttachedToWindow, so it must be set before the dialog is
     * shown to change the starting wheels.
     */
    private long duration; // 时长：用来设置默认显示时长
    private DurationListener listener;  // 对话框监听接口

    public DurationDialog(Context context) {
        super(context);
        // The wheels must be looked up before initView sets their items. findViewById works here
        // because the base constructor has already set the content view.
        initPickers(context);
        initView(context);
    }

    /**
     * 初始化时间选择控件
     */
    private void initView(Context context) {
        // item 数据源，将当成分钟数填充
        for(int i=0;i<10;i++){
            leftItems.add(String.valueOf(i));
        }
        for(int i=0;i<10;i++){
            rightItems.add(String.valueOf(i));
        }
        // 设置控件样式
        leftPicker.setItems(leftItems);
        leftPicker.setTextSize(23); // 修改字体大小
        leftPicker.setmTipsText("");

        rightPicker.setItems(rightItems);
        rightPicker.setTextSize(23);
        rightPicker.setmTipsText("");
    }

    private void initPickers(Context context) {
        leftPicker = (LoopView) findViewById(R.id.lv_left_picker);
        rightPicker = (LoopView) findViewById(R.id.lv_right_picker);
        leftPicker.setDividerColor(context.getResources().getColor(R.color.black));
        rightPicker.setDividerColor(context.getResources().getColor(R.color.black));
        leftPicker.setListener(this);
        rightPicker.setListener(this);
    }


    @Override
    protected void onConfirm() {
        int leftItem = leftPicker.getSelectedItem();
        int rightItem = rightPicker.getSelectedItem();
        if (listener != null) {
            // Both digits at zero is reported through onNoDuration instead of as a zero-length
            // value. With no listener set, the choice is dropped.
            if (leftItem == 0 && rightItem == 0) {
                listener.onNoDuration();
            } else {
                // Tens and units form the minute count, which is then multiplied by 60,000 to get
                // ms: left 2 and right 5 give 25 minutes, 1,500,000 ms.
                long durationSelected = (leftItem * 10 + rightItem) * 60*1000L;
                listener.onDurationSelected(durationSelected); // 回调用户选择的时长
            }
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void onItemSelected(View view, int position) {
    }

    public void setListener(DurationListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_nurse_duration_dialog;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //设置选择器默认显示的时长
        double minutes = Math.ceil(duration/(60*1000.0));
        // The stored ms are first rounded up to whole minutes. So 90,000 ms (1.5 min) becomes 2
        // and puts the wheels on 0 and 2, while 1,500,000 ms gives 25, tens 2 and units 5.
        leftPicker.setCurrentPosition((int)(minutes/10));
        rightPicker.setCurrentPosition((int)(minutes%10));
    }

    /**
     * 时间选择监听接口
     */
    public interface DurationListener {

        /**
         * 用户选择的时长为0
         */
        void onNoDuration();

        /**
         * 用户选择了时长
         * @param duration 选择的时长（ms）
         */
        void onDurationSelected(long duration);
    }
}

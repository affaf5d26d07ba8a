/*
 * Common base for the nurse dialogs. Its constructor inflates the subclass layout, sizes and
 * places the window, and wires optional cancel and confirm buttons to hooks that run before the
 * dialog is dismissed. getLayoutId is called from this constructor, before a subclass's fields are
 * initialized, so it must return a value that does not depend on subclass state. Window size is a
 * ratio of the screen size and is recomputed whenever setSizeRatio changes the ratios.
 */
package com.quarinor.babylamp.model.nurse.widgets;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.quarinor.babylamp.R;
import com.quarinor.library.util.DisplayUtils;

/**
 * 通用对话框基类，布局中可含两个按钮：R.id.bt_cancel、R.id.bt_sure,
 * 对话框大小：默认设置屏幕宽度的 0.85。
 * 子类设置 layout布局后可以通过setSizeRatio单独设置
 */

public abstract class BaseDialog extends Dialog {
    private Context context;
    private float widthRatio = 0.85f; // 对话框宽度比例，默认：0.85
    /**
     * 0 means wrap content. Any other value is a fraction of screen height.
     */
    private float heightRatio = 0.0f;   //  对话框高度比例，默认为WRAP_CONTENT

    /**
     * 对话框不能取消(按键、触摸)
     * @param context
     */
    public BaseDialog(Context context) {
        super(context);
        // The back key and outside touches do not close it, so only the buttons dismiss it.
        setCancelable(false);
        initView(context);
    }

    private void initView(Context context) {
        // Must be set before applyWindowParams, which reads resources from it.
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(getLayoutId(), null);
        setContentView(view);
        applyWindowParams();
        // 设置取消,确定按钮
        Button cancelButton, confirmButton;
        cancelButton = (Button) findViewById(R.id.bt_cancel);
        confirmButton = (Button) findViewById(R.id.bt_sure);
        // Both buttons are optional. A layout without them has to dismiss the dialog some other
        // way.
        if(cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The hook runs first, while the dialog is still showing, and then the dialog
                    // is dismissed. Confirm follows the same order.
                    onCancel();
                    BaseDialog.this.dismiss();
                }
            });
        }

        if(confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirm();
                    BaseDialog.this.dismiss();
                }
            });
        }

    }

    /**
     * 设置对话框窗口属性:大小、动画、背景 等
     */
    private void applyWindowParams() {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The negative y offset lifts the window 40 dp from its default position.
        lp.y = DisplayUtils.dip2px(getContext(), -40); // 往上移动
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        if (heightRatio == 0.0f) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }else {
            lp.height = (int) (dm.heightPixels * heightRatio);
        }
        // On a 1080 px wide screen, the 0.85 default gives 918 px and 0.8 gives 864 px.
        lp.width = (int) (dm.widthPixels * widthRatio);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.NurseDialogAnimationStyle); //设置动画显示效果
    }

    /**
     * 子布局Id
     * @return 子布局layout id
     */
    public abstract int getLayoutId();

    /**
     * 子类实现这个方法设置确定按钮处的动作
     */
    protected abstract void onConfirm();

    /**
     * 取消Dialog事件, 实现此方法处理用户点击取消事件
     */
    public void onCancel() {
    }

    /**
     * 设置对话框宽/高比例，高度比例为0时，在applyWindowParams()方法中会使用 WRAP_CONTENT
     * @param widthRatio 窗口宽度占屏幕宽度的比例
     * @param heightRatio 窗口高度占屏幕高度的比例；（当heightRatio和widthRatio同时为0时不起作用）
     */
    public void setSizeRatio(float widthRatio, float heightRatio) {
        // widthRatio, heightRatio同时为0时取默认窗口比例
        if (heightRatio == 0 && widthRatio == 0) {
            // A zero ratio keeps the current value, so (0.9, 0) changes only the width. Both zero
            // changes nothing and skips the recompute.
            return ;
        }

        if (widthRatio != 0) {
            this.widthRatio = widthRatio;
        }
        if (heightRatio != 0) {
            this.heightRatio = heightRatio;
        }
        applyWindowParams();
    }
}

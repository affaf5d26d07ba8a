/*
 * Lets the user pick one of three lamp effects (fade, breathing or steady) or none, and previews
 * the effect on a separate image. The mode is held as one of the codes 1, 2, 4 or 8. A tap on an
 * area first toggles the mode and the icon highlights, then switches the preview to match the new
 * mode. The mode given to setMode is applied to the icons and preview when the window attaches,
 * and the animations are stopped when it detaches. Confirm reports the current code to the
 * listener, including 8 for none.
 */
package com.quarinor.babylamp.model.nurse.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.nurse.widgets.BaseDialog;

/**
 * 情景模式选择对话框，可选择模式为 【呼吸、渐变、常亮】
 */

public class SceneModeDialog extends BaseDialog {
    private ImageView dimIcon, breathIcon, normalIcon; // 模式图标
    private ImageView actionIcon; // 灯环效果图标
    private AnimationDrawable dimAnimation; // 渐变效果动画
    private AnimationDrawable breathAnimation; // 呼吸效果动画
    /**
     * Clicks only ever set one of these four codes. Any other value makes applySelectedMode change
     * nothing, since its switch has no default.
     */
    private int mode = 8; // 当前选择的模式：1 渐变，2 呼吸，4 常亮，8 未选择
    private SceneModeListener listener; // 对话框监听接口

    public SceneModeDialog(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 初始化视图
     */
    @SuppressLint("ResourceType")
    private void initView(Context context) {
        // 三个模式点击区域
        LinearLayout ll_scene_dim_area = (LinearLayout) findViewById(R.id.ll_scene_mode_dim);
        LinearLayout ll_scene_breath_area = (LinearLayout) findViewById(R.id.ll_scene_mode_breath);
        LinearLayout ll_scene_normal_area = (LinearLayout) findViewById(R.id.ll_scene_mode_normal);
        // 灯环效果图像
        actionIcon = (ImageView) findViewById(R.id.iv_mode_action);
        // 模式图标
        dimIcon = (ImageView) findViewById(R.id.iv_scene_mode_dim);
        breathIcon = (ImageView) findViewById(R.id.iv_scene_mode_breath);
        normalIcon = (ImageView) findViewById(R.id.iv_scene_mode_normal);

        ll_scene_dim_area.setOnClickListener(clickListener);
        ll_scene_breath_area.setOnClickListener(clickListener);
        ll_scene_normal_area.setOnClickListener(clickListener);

        // Sets 0.8 of screen width and 0.6 of screen height. setSizeRatio recomputes the window
        // size at once, replacing the base default of 0.85 width and wrap-content height.
        setSizeRatio(0.8f, 0.6f); // 设置对话框宽高比例

        initAnimations(context); // 初始化动画
    }

    /**
     * 模式选择点击事件监听
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Must run before the switch below, which tests the freshly updated mode. With mode 1,
            // tapping the fade area sets mode to 8, so the preview shows the disabled image.
            updateSelectedMode(v.getId()); // 根据点击区域更新模式
            switch (v.getId()) {
                case R.id.ll_scene_mode_dim: // 渐变模式
                    // Switching to fade stops only the breathing loop. The one-shot fade is then
                    // set on the preview and started.
                    if (breathAnimation.isRunning()) { breathAnimation.stop(); }
                    if (mode == 1) {
                        actionIcon.setImageDrawable(dimAnimation);
                        dimAnimation.start();
                    } else {
                        actionIcon.setImageResource(R.mipmap.scene_mode_disabled);
                    }
                    break;
                case R.id.ll_scene_mode_breath: // 呼吸模式
                    if (dimAnimation.isRunning()) { dimAnimation.stop(); }
                    if (mode == 2) {
                        actionIcon.setImageDrawable(breathAnimation);
                        breathAnimation.start(); // 开始播放
                    } else {
                        actionIcon.setImageResource(R.mipmap.scene_mode_disabled);
                    }

                    break;
                case R.id.ll_scene_mode_normal: // 常亮模式
                    // Steady mode has no animation, so both animations are stopped before the
                    // static image is shown.
                    stopAnimations();
                    if (mode == 4) {
                        actionIcon.setImageResource(R.drawable.scene_action_normal);
                    } else {
                        actionIcon.setImageResource(R.mipmap.scene_mode_disabled);
                    }
                    break;
            }
        }
    };

    /**
     * 根据用户点击的模式图标更新模式图标的选中状态及当前模式
     * @param id 用户点击的模式图标Id
     */
    private void updateSelectedMode(int id) {
        switch (id) {
            case R.id.ll_scene_mode_breath: // 呼吸模式
                dimIcon.setSelected(false);
                // The icon's selected state becomes the opposite of whether breathing was already
                // the mode, so a second tap on the same area clears the mode. Mode 2 gives false
                // and mode 8; mode 1 gives true and mode 2.
                breathIcon.setSelected(mode != 2);
                mode = breathIcon.isSelected()? 2 : 8;
                normalIcon.setSelected(false);
                break;
            case R.id.ll_scene_mode_dim: // 渐变模式
                // Same toggle as breathing: tapping fade while mode is 1 clears it to 8, and from
                // any other mode it sets 1.
                dimIcon.setSelected(mode != 1);
                mode = dimIcon.isSelected() ? 1 : 8;
                breathIcon.setSelected(false);
                normalIcon.setSelected(false);
                break;
            case R.id.ll_scene_mode_normal: // 常亮模式
                dimIcon.setSelected(false);
                breathIcon.setSelected(false);
                // Same toggle for steady: mode 4 goes to 8, and any other mode goes to 4.
                normalIcon.setSelected(mode != 4);
                mode = normalIcon.isSelected() ? 4 : 8;
                break;
        }
    }

    /**
     * 初始化渐变、呼吸动画效果
     */
    private void initAnimations(Context context) {
        Resources resources = context.getResources();

        // 渐变动画效果, 只播放一次
        if (dimAnimation == null) {
            // Four frames of 200 ms played once, so the fade preview lasts 800 ms and then stays
            // on its last frame.
            dimAnimation = new AnimationDrawable();
            dimAnimation.addFrame(resources.getDrawable(R.drawable.scene_action_breath_00), 200);
            dimAnimation.addFrame(resources.getDrawable(R.drawable.scene_action_breath_01), 200);
            dimAnimation.addFrame(resources.getDrawable(R.drawable.scene_action_breath_02), 200);
            dimAnimation.addFrame(resources.getDrawable(R.drawable.scene_action_breath_03), 200);
            dimAnimation.setOneShot(true);
        }

        // 呼吸动画效果, 循环播放
        if (breathAnimation == null) {
            // The same four frames forward and then backward, 200 ms each, repeated, so one
            // breathing cycle lasts 1,600 ms.
            breathAnimation = new AnimationDrawable();
            breathAnimation.addFrame(resources.getDrawable(R.drawable.scene_action_breath_00), 200);
            breathAnimation.addFrame(resources.getDrawable(R.drawable.scene_action_breath_01), 200);
            breathAnimation.addFrame(resources.getDrawable(R.drawable.scene_action_breath_02), 200);
            breathAnimation.addFrame(resources.getDrawable(R.drawable.scene_action_breath_03), 200);
            breathAnimation.addFrame(resources.getDrawable(R.drawable.scene_action_breath_03), 200);
            breathAnimation.addFrame(resources.getDrawable(R.drawable.scene_action_breath_02), 200);
            breathAnimation.addFrame(resources.getDrawable(R.drawable.scene_action_breath_01), 200);
            breathAnimation.addFrame(resources.getDrawable(R.drawable.scene_action_breath_00), 200);
            breathAnimation.setOneShot(false);
        }

    }

    /**
     * 根据当前选中模式，应用图标选中状态及灯环效果
     */
    private void applySelectedMode() {
        // Runs on attach to show the mode given by setMode. Unlike a click, it sets the icons
        // directly and does not toggle.
        switch (mode) {
            case 1: // 当前为渐变模式
                dimIcon.setSelected(true);
                breathIcon.setSelected(false);
                normalIcon.setSelected(false);
                actionIcon.setImageDrawable(dimAnimation);
                dimAnimation.start();
                break;
            case 2: // 当前为呼吸模式
                dimIcon.setSelected(false);
                breathIcon.setSelected(true);
                normalIcon.setSelected(false);
                actionIcon.setImageResource(R.drawable.scene_action_normal);
                actionIcon.setImageDrawable(breathAnimation);
                breathAnimation.start();
                break;
            case 4: // 当前为常亮模式
                dimIcon.setSelected(false);
                breathIcon.setSelected(false);
                normalIcon.setSelected(true);
                actionIcon.setImageResource(R.drawable.scene_action_normal);
                break;
            case 8: // 未选择模式
                dimIcon.setSelected(false);
                breathIcon.setSelected(false);
                normalIcon.setSelected(false);
                actionIcon.setImageResource(R.mipmap.scene_mode_disabled);
                break;
        }
    }

    /**
     * 停止渐变及呼吸动画效果
     */
    private void stopAnimations() {
        dimAnimation.stop();
        breathAnimation.stop();
    }

    @Override
    protected void onConfirm() {
        if (listener != null) {
            // Reports the code as it stands, so a mode toggled off is sent as 8.
            listener.onModeChanged(mode);
        }
    }

    /**
     * Expects 1, 2, 4 or 8. The value shows on screen only when the window next attaches.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListener(SceneModeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_nurse_scenes_dialog;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        applySelectedMode();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the looping breathing animation so it does not keep running after the dialog is
        // gone.
        stopAnimations();
    }

    /**
     * 场景模式选择对话框监听接口
     */
    public interface SceneModeListener {
        /**
         * 模式发生了改变
         * @param mode 当前选择模式
         */
        void onModeChanged(int mode);
    }
}

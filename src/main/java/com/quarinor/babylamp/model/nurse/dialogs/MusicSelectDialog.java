/*
 * Shows sleep ringtones in a three-column grid and reports the user's choice. Each item click
 * records the ringtone and its checked state and passes them on at once through onSelected. The
 * confirm button later sends the last recorded pair through onConfirm. When the window attaches,
 * the first ringtone saved in the ringtone database becomes the current choice, and matching items
 * are marked only if checkedByDefault is set. So setRingtones and setCheckedByDefault should be
 * called before the dialog is shown.
 */
package com.quarinor.babylamp.model.nurse.dialogs;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.alarm.bean.SleepRingtone;
import com.quarinor.babylamp.model.alarm.db.SleepRingtoneDBManger;
import com.quarinor.babylamp.model.alarm.scheduling.CollectionUtils;
import com.quarinor.babylamp.model.nurse.adapter.MusicSelectAdapter;
import com.quarinor.babylamp.model.nurse.widgets.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐选择对话框，从音乐库中选择音乐
 */

public class MusicSelectDialog extends BaseDialog {
    /**
     * The one list instance handed to the adapter. setRingtones refills it in place rather than
     * replacing the reference.
     */
    private List<SleepRingtone> ringtones;
    private MusicSelectAdapter adapter;
    private MusicSelectListener listener;
    /**
     * Checked state of the most recent choice. On attach it is reset to checkedByDefault whenever
     * a ringtone is chosen.
     */
    private boolean selected = false;
    private boolean checkedByDefault;   // 添加的铃声是否默认选中：在初始化时设置
    private SleepRingtone selectedRingtone;

    public MusicSelectDialog(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        ringtones = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new MusicSelectAdapter(ringtones);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Field initializers run after the base constructor but before this constructor's body, so
     * this listener already exists when initView attaches it to the adapter.
     */
    MusicSelectAdapter.OnItemSelectListener itemClickListener = new MusicSelectAdapter.OnItemSelectListener() {
        @Override
        public void onItemSelected(int position, boolean checked) {
            selected = checked;
            selectedRingtone = ringtones.get(position);
            if (listener != null) {
                listener.onSelected(selectedRingtone, checked);
            }
        }
    };


    @Override
    protected void onConfirm() {
        // Sends whatever a click or onAttachedToWindow last recorded. The ringtone is null if
        // neither set one.
        if (listener != null) {
            listener.onConfirm(selectedRingtone, selected);
        }
    }

    public void setListener(MusicSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 设置音乐铃声列表
     */
    public void setRingtones(List<SleepRingtone> ringtones) {
        // A null or empty list is ignored, and the items already shown stay.
        if (ringtones != null && !ringtones.isEmpty()) {
            this.ringtones.clear();
            this.ringtones.addAll(ringtones);
            adapter.notifyDataSetChanged();
        }
    }

    public void setCheckedByDefault(boolean checkedByDefault) {
        this.checkedByDefault = checkedByDefault;
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_nurse_music_dialog;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A saved ringtone replaces any choice made before the window attached.
        List<SleepRingtone> sleepRingtones = SleepRingtoneDBManger.INSTANCE.getSelectedRingtones();
        if (!CollectionUtils.isNullOrEmpty(sleepRingtones)) {
            //设置已保存的铃声
           selectedRingtone = sleepRingtones.get(0);
        }
        if (selectedRingtone != null) {
            selected = checkedByDefault;
            // Items are matched by text, not by identity. With checkedByDefault false every item
            // is unchecked, yet selectedRingtone is still kept.
            for (int i = 0; i < ringtones.size(); i++) {
                boolean select = TextUtils.equals(ringtones.get(i).getText(), selectedRingtone.getText());
                ringtones.get(i).setSelected(checkedByDefault ? select : false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加铃声对话框回调接口
     */
    public interface MusicSelectListener {
        /**
         * 用户选择了一首音乐
         * @param ringtone 选择的音乐
         * @param selected 是否选中
         */
        void onSelected(SleepRingtone ringtone, boolean selected);

        /**
         * 用户点击确定
         * @param ringtone 选择的音乐
         * @param selected 是否选中
         */
        void onConfirm(SleepRingtone ringtone, boolean selected);

        /**
         * 用户点击取消
         */
        void onCancel();
    }
}

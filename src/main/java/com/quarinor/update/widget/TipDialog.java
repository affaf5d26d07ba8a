/*
 * One-button notice dialog built from layout_tip_dialog. Title, text and button label are set by
 * string resource id. A single OnConfirmListener is told when the button is pressed.
 */
package com.quarinor.update.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.update.R;

/**
 * A tip with a title, a text and one button.
 */
public class TipDialog extends Dialog implements View.OnClickListener {

    private final TextView titleView;
    private final TextView contentView;
    private final Button okButton;
    private OnConfirmListener listener;

    public TipDialog(Context context) {
        super(context, R.style.dialog_style);
        // Not cancelable, so neither the back key nor an outside touch closes it; pressing the
        // button is the only user action that dismisses it.
        setCancelable(false);
        setContentView(R.layout.layout_tip_dialog);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        okButton = (Button) findViewById(R.id.bt_sure);
        okButton.setOnClickListener(this);
    }

    public void setTipTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void setTipContent(int contentRes) {
        contentView.setText(contentRes);
    }

    public void setOkText(int textRes) {
        okButton.setText(textRes);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the listener runs; with no listener set, a click only closes
        // it.
        dismiss();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}

/*
 * Two-button dialog built from layout_confirm_dialog, with its title hidden until showTitle is
 * called. Callers set texts through string resource ids and register one OnButtonClickListener.
 * Every button click first dismisses the dialog and then reports which button was pressed.
 */
package com.quarinor.update.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.update.R;

/**
 * A message with two buttons (for example retry and cancel); the title shows after showTitle.
 */
public class ErrorDialog extends Dialog implements View.OnClickListener {

    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;
    private OnButtonClickListener listener;

    public ErrorDialog(Context context) {
        super(context, R.style.dialog_style);
        // An outside touch does not close it, but the back key can still cancel it, and cancelling
        // calls neither listener method.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_confirm_dialog);
        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_content);
        positiveButton = (Button) findViewById(R.id.bt_sure);
        negativeButton = (Button) findViewById(R.id.bt_cancel);
        // Hidden by default, so setTitle alone shows nothing until showTitle is also called.
        titleView.setVisibility(View.GONE);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    public void setButtons(int positiveRes, int negativeRes) {
        positiveButton.setText(positiveRes);
        negativeButton.setText(negativeRes);
    }

    /**
     * Overrides Dialog.setTitle so the text goes into the layout's own title view instead of the
     * window title.
     */
    @Override
    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void showTitle() {
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageRes) {
        messageView.setText(messageRes);
    }

    public void setButtonListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before checking the listener, so a click closes the dialog even when no
        // listener is set.
        dismiss();
        if (listener == null) {
            return;
        }
        // Only the two buttons are registered with this handler, so any click other than the
        // positive button counts as negative.
        if (v == positiveButton) {
            listener.onPositiveClick();
        } else {
            listener.onNegativeClick();
        }
    }

    public interface OnButtonClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}

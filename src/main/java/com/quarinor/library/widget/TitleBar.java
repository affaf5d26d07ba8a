/*
 * Builds its three text views in code: a left item pinned left, a title centred and an action
 * pinned right, each as tall as the bar and padded 12dp on both sides. The action stays hidden
 * until addAction gives it a text and a click handler. Each setter changes one view; a left image
 * is drawn as a compound drawable beside the left text.
 */
package com.quarinor.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar: a back item on the left, the title in the middle, text actions on the right.
 */
public class TitleBar extends RelativeLayout {
    private final TextView leftText;
    private final TextView titleText;
    private final TextView actionText;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftText = addText(RelativeLayout.ALIGN_PARENT_LEFT, Gravity.CENTER_VERTICAL);
        titleText = addText(RelativeLayout.CENTER_IN_PARENT, Gravity.CENTER);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        actionText = addText(RelativeLayout.ALIGN_PARENT_RIGHT, Gravity.CENTER_VERTICAL);
        actionText.setVisibility(GONE);
    }

    private TextView addText(int rule, int gravity) {
        TextView text = new TextView(getContext());
        // 12dp in pixels, e.g. 24px at density 2.0; the cast drops any fraction.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, 0, padding, 0);
        text.setGravity(gravity);
        // MATCH_PARENT height together with the gravity passed in centres the text vertically
        // within the whole bar.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        addView(text, params);
        return text;
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }

    public void setLeftTextColor(int color) {
        leftText.setTextColor(color);
    }

    public void setLeftTextSize(float size) {
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setLeftImageResource(int resId) {
        // A resId of 0 removes the image.
        leftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * Shows the image at the left of the left text, or no image.
     */
    public void setLeftImageResource(boolean visible, int resId) {
        setLeftImageResource(visible ? resId : 0);
    }

    public void setLeftVisible(boolean visible) {
        leftText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftClickListener(OnClickListener listener) {
        leftText.setOnClickListener(listener);
    }

    public void addAction(final TextAction action) {
        // Each call replaces the text and click handler of the single action view, so only the
        // last action added is shown.
        actionText.setText(action.text);
        actionText.setVisibility(VISIBLE);
        actionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is passed on, so performAction receives the action text view.
                action.performAction(v);
            }
        });
    }

    public void setActionTextColor(int color) {
        actionText.setTextColor(color);
    }

    /**
     * Enables or disables the action.
     */
    public void setmActionTextAbled(boolean enabled) {
        actionText.setEnabled(enabled);
    }

    /**
     * An action shown as text at the right of the bar.
     */
    public abstract static class TextAction {
        /**
         * Read by TitleBar.addAction as the label of the action.
         */
        private final String text;

        public TextAction(String text) {
            this.text = text;
        }

        public abstract void performAction(View view);
    }
}

/*
 * Builds a horizontal row of an EditText, which takes all spare width, and a trailing Button that
 * exists only when the layout sets extraButtonText. Hint and input type come from the layout
 * attributes, and the text, IME, focus and watcher methods pass straight to the EditText. The
 * button's enabled state joins two inputs: dependenceAllowed from the form and secondsLeft from
 * the countdown, which must be zero before the button can be enabled.
 */
package com.quarinor.account.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.account.R;

/**
 * An input line with an optional button at its end (extraButtonText), such as "get code", which
 * counts down 60 s once used.
 */
public class TextField extends LinearLayout {
    private static final int COUNT_DOWN_SECONDS = 60;
    private final EditText editText;
    private Button extraButton;
    private CharSequence extraButtonText;
    private boolean dependenceAllowed = true;
    /**
     * Seconds still to show in the countdown; zero means no countdown is running.
     */
    private int secondsLeft;

    public TextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Every attribute is read before a.recycle(); the array must not be used after it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextField);
        editText = new EditText(context);
        editText.setHint(a.getText(R.styleable.TextField_android_hint));
        // Without an inputType attribute the field takes plain text.
        editText.setInputType(a.getInt(R.styleable.TextField_android_inputType, InputType.TYPE_CLASS_TEXT));
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        extraButtonText = a.getText(R.styleable.TextField_extraButtonText);
        a.recycle();
        // With no extraButtonText the button stays null, so the three extra button methods below
        // may only be called on fields that set it.
        if (extraButtonText != null) {
            extraButton = new Button(context);
            extraButton.setText(extraButtonText);
            addView(extraButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public String getContent() {
        return editText.getText().toString();
    }

    public void setContent(String content) {
        editText.setText(content);
    }

    public void setImeOptions(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void requestEditFocus() {
        editText.requestFocus();
    }

    public void setSelection(int index) {
        editText.setSelection(index);
    }

    public void setOnExtraButtonClickListener(final ExtraButtonListener listener) {
        extraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExtraButtonClick();
            }
        });
    }

    /**
     * Whether the rest of the form allows the button, such as a valid number for "get code".
     */
    public void setExtraButtonDependenceAllowed(boolean allowed) {
        dependenceAllowed = allowed;
        // While a countdown runs the button stays disabled; the stored flag is applied when the
        // countdown ends.
        extraButton.setEnabled(allowed && secondsLeft == 0);
    }

    /**
     * Locks the button for 60 s, showing the seconds left.
     */
    public void startCountDown() {
        secondsLeft = COUNT_DOWN_SECONDS;
        extraButton.setEnabled(false);
        // The first run shows 60s at once, and each run a second later shows one less, from 60s
        // down to 1s; the run after 1s restores the label and the form's enabled state, about 60 s
        // after the start.
        post(new Runnable() {
            @Override
            public void run() {
                if (secondsLeft == 0) {
                    extraButton.setText(extraButtonText);
                    extraButton.setEnabled(dependenceAllowed);
                } else {
                    extraButton.setText(secondsLeft + "s");
                    secondsLeft--;
                    postDelayed(this, 1000);
                }
            }
        });
    }

    public interface ExtraButtonListener {
        void onExtraButtonClick();
    }
}

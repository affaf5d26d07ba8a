/*
 * Button that keeps its selected state, visibility, the levels of its four compound drawables and
 * its text across a view state save and restore. onSaveInstanceState wraps the parent's state in a
 * SavedState holding these values. onRestoreInstanceState unwraps it, lets the parent restore
 * first and then applies the values on top. SavedState writes its fields to a Parcel in a fixed
 * order, and its CREATOR reads them back in the same order.
 */
package com.quarinor.babylamp.model.nurse.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * 保存并恢复选中状态、可见性、图标level及文字的按钮
 */

public class SkinCompatButton extends AppCompatButton {
    public SkinCompatButton(Context context) {
        super(context);
    }

    public SkinCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static class SavedState extends View.BaseSavedState {
        boolean selected = false;
        int visibility = View.VISIBLE;
        /**
         * One level per compound drawable, in the left, top, right, bottom order of
         * getCompoundDrawables. An absent drawable is stored as 0.
         */
        int[] compoundDrawableLevels = new int[4];
        String text;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Fields are read in exactly the order writeToParcel writes them: selected byte,
            // visibility, levels, text. Changing only one side misreads everything after the
            // change.
            this.selected = in.readByte() != 0;
            this.visibility = in.readInt();
            // readIntArray fills the existing four-slot array and needs the written array to be
            // the same length.
            in.readIntArray(this.compoundDrawableLevels);
            this.text = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (selected ? 1 : 0));
            out.writeInt(this.visibility);
            out.writeIntArray(this.compoundDrawableLevels);
            out.writeString(this.text);
        }

        /**
         * Parcel uses this to rebuild a SavedState when the view state is restored.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State saved by any other class is handed to the parent untouched.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;

        // The parent restores first, so the values set below win over anything it restored,
        // including the text.
        super.onRestoreInstanceState(ss.getSuperState());

        setSelected(ss.selected);
        setVisibility(ss.visibility);

        // Only drawables present now get a level. A slot that was empty at save time was stored as
        // 0.
        Drawable[] drawables = this.getCompoundDrawables();
        // 还原图标level
        if (drawables[0] != null) drawables[0].setLevel(ss.compoundDrawableLevels[0]);
        if (drawables[1] != null) drawables[1].setLevel(ss.compoundDrawableLevels[1]);
        if (drawables[2] != null) drawables[2].setLevel(ss.compoundDrawableLevels[2]);
        if (drawables[3] != null) drawables[3].setLevel(ss.compoundDrawableLevels[3]);

        setText(ss.text);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.selected = this.isSelected();
        ss.visibility = this.getVisibility();

        Drawable[] drawables = this.getCompoundDrawables();

        // 保存图标level
        ss.compoundDrawableLevels[0] = drawables[0] == null ? 0 : drawables[0].getLevel();
        ss.compoundDrawableLevels[1] = drawables[1] == null ? 0 : drawables[1].getLevel();
        ss.compoundDrawableLevels[2] = drawables[2] == null ? 0 : drawables[2].getLevel();
        ss.compoundDrawableLevels[3] = drawables[3] == null ? 0 : drawables[3].getLevel();

        // The stored text is never null: empty text is stored as the empty string.
        ss.text = TextUtils.isEmpty(this.getText().toString())? "": this.getText().toString();

        return ss;
    }
}

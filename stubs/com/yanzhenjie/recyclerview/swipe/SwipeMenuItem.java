// Stand-in for the swipe-menu RecyclerView library's SwipeMenuItem: the look of one menu item (background, text, text colour, size), set through chained calls.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

public class SwipeMenuItem {

    int backgroundRes;
    String text;
    int textColor = Color.BLACK;
    int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    int height = ViewGroup.LayoutParams.MATCH_PARENT;

    public SwipeMenuItem(Context context) {
    }

    /**
     * Background, a colour or drawable resource.
     */
    public SwipeMenuItem setBackground(int backgroundRes) {
        this.backgroundRes = backgroundRes;
        return this;
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Text colour, a colour value.
     */
    public SwipeMenuItem setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * Width in pixels, or a ViewGroup.LayoutParams size.
     */
    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    /**
     * Height in pixels, or a ViewGroup.LayoutParams size.
     */
    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }
}

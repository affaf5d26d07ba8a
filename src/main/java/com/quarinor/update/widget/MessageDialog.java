package com.quarinor.update.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A titled message with a negative and a positive button.
 */
public class MessageDialog {

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}

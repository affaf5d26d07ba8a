package com.quarinor.babylamp.model.alarm.view.loopview;

import android.view.View;

/**
 * Told when a LoopView's selected item changes.
 */
public interface LoopItemListener {
    void onItemSelected(View view, int index);
}

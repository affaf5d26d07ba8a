package com.quarinor.babylamp.ui.callbacks;

/**
 * The Interface PanelCallback.
 */
public interface PanelCallback {

    /**
     * Ensure panel shown.
     */
    void ensurePanelShown();

}

package com.quarinor.babylamp.ui.callbacks;

/**
 * The Interface PanelListener.
 */
public interface PanelListener {
    
    /**
     * Reveal panel.
     */
    void revealPanel();
    
    /**
     * Sets the low energy.
     *
     * @param lowEnergy the new low energy
     */
    void setLowEnergy(boolean lowEnergy);
    
    /**
     * Show panel.
     */
    void showPanel();
}

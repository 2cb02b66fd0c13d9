package com.talmelin.core.utils.keyboard;

/**
 * Told each time the soft keyboard opens or closes.
 */
public interface KeyboardVisibilityEventListener {
    /**
     * Called from layout passes, only when the state flips.
     */
    void onVisibilityChanged(boolean isOpen);
}

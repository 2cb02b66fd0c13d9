package com.talmelin.core.ui.userprofile.events;

/**
 * Carries the choice made in the change picture dialog.
 */
public class ChangePictureEvent {

    private final int choice;

    /**
     * Kept as given; no range is checked here.
     */
    public ChangePictureEvent(int choice) {
        this.choice = choice;
    }

    public int getChoice() {
        return choice;
    }
}

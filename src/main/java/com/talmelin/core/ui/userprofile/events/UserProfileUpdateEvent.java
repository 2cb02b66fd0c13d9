package com.talmelin.core.ui.userprofile.events;

/**
 * Posted when the user profile was updated.
 */
public class UserProfileUpdateEvent {
}

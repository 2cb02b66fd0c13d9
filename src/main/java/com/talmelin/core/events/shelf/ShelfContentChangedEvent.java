package com.talmelin.core.events.shelf;

/**
 * Posted when the shelf content changed.
 */
public class ShelfContentChangedEvent {
}

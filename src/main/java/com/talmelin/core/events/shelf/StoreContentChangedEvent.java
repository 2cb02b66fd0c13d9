package com.talmelin.core.events.shelf;

/**
 * Posted when the store content changed.
 */
public class StoreContentChangedEvent {
}

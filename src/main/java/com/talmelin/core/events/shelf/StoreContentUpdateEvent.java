package com.talmelin.core.events.shelf;

/**
 * Asks for the store content to be reloaded.
 */
public class StoreContentUpdateEvent {
}

package com.talmelin.core.events.shelf;

/**
 * Asks for the shelf content to be reloaded.
 */
public class ShelfContentUpdateEvent {
}

package com.talmelin.core.events.shelf;

/**
 * Posted when a license will soon expire.
 */
public class NewLicenseSoonToExpireEvent {
}

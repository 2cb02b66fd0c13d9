package com.talmelin.core.config.v4.app;

/**
 * Desk bottom bar; its items come from the enabled desk items, not from the config.
 */
public class ConfigBottomBar {
}

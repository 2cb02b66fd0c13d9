package com.talmelin.core.config.v4.app;

/**
 * Workspace choice screen, shown after login when enabled.
 */
public class ConfigAppWorkspace extends ConfigAppViewBase {
}

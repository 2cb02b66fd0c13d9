package com.talmelin.core.config.v4.app;

/**
 * Language choice screen.
 */
public class ConfigAppLanguages extends ConfigAppViewBase {
}

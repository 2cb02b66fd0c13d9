package com.talmelin.core.config.v4.app;

/**
 * Reader templates; the reader takes no template settings of its own.
 */
public class ConfigAppReaderViews {
}

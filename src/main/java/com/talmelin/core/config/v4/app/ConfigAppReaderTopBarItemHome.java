package com.talmelin.core.config.v4.app;

/**
 * The reader top bar "home" item; shown when topbar.desc holds "home", it takes no settings.
 */
public class ConfigAppReaderTopBarItemHome {
}

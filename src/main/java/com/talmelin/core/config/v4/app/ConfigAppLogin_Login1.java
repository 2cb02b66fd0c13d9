package com.talmelin.core.config.v4.app;

/**
 * Settings of the "login1" login template, which has none beyond the screen's own.
 */
public class ConfigAppLogin_Login1 {
}

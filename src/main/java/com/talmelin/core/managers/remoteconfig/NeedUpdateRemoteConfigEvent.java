package com.talmelin.core.managers.remoteconfig;

/**
 * Asks for the remote config to be fetched again.
 */
public class NeedUpdateRemoteConfigEvent {
}

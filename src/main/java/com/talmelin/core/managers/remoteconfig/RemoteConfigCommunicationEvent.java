package com.talmelin.core.managers.remoteconfig;

/**
 * Posted when the remote config holds a communication to show.
 */
public class RemoteConfigCommunicationEvent {
}

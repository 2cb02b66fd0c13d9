/*
 * Wraps one fixed SHOW or HIDE action in a small event object.
 */
package com.talmelin.core.managers.tts;

public class TtsPlayerEvent
{
	final Action action;

	public TtsPlayerEvent(Action action)
	{
		this.action = action;
	}

	public Action getAction()
	{
		return action;
	}

	public enum Action
	{
		SHOW,
		HIDE
	}
}

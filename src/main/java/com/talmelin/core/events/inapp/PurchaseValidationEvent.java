/*
 * Event carrying a Begin or End state, set in the constructor.
 */
package com.talmelin.core.events.inapp;

public class PurchaseValidationEvent {

	public enum State {
		Begin,
		End
	}

	private State state;

	public PurchaseValidationEvent(State state) {
		this.state = state;
	}

	public State getState() {
		return state;
	}
}

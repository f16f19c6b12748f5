package com.bda.controller;

// Stand-in for the game-pad SDK's state event (e.g. state 1 = connection, action 1 = connected).
public final class StateEvent {
	private final int state;
	private final int action;

	public StateEvent(int state, int action) {
		this.state = state;
		this.action = action;
	}

	public int getState() {
		return state;
	}

	public int getAction() {
		return action;
	}
}

package com.bda.controller;

// Stand-in for the game-pad SDK's key event.
public final class KeyEvent {
	private final long eventTime;
	private final int controllerId;
	private final int keyCode;
	private final int action;

	public KeyEvent(long eventTime, int controllerId, int keyCode, int action) {
		this.eventTime = eventTime;
		this.controllerId = controllerId;
		this.keyCode = keyCode;
		this.action = action;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public int getAction() {
		return action;
	}
}

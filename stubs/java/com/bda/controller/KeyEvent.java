package com.bda.controller;

// Stand-in for the game-pad SDK's key event.
public final class KeyEvent {
	private final int keyCode;
	private final int action;

	public KeyEvent(int keyCode, int action) {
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

package com.bda.controller;

// Stand-in for the game-pad SDK's motion (stick) event; the app ignores its content.
public final class MotionEvent {
	private final long eventTime;
	private final int controllerId;

	public MotionEvent(long eventTime, int controllerId) {
		this.eventTime = eventTime;
		this.controllerId = controllerId;
	}
}

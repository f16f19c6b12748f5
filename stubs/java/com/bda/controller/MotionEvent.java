package com.bda.controller;

// Stand-in for the game-pad SDK's motion (stick) event; the app ignores its content.
public final class MotionEvent {
}

/*
 * Keeps the time of the last tap and compares each new tap against it.
 */
package com.evlelor.game.yoob.framework.ui;

import android.os.SystemClock;

/**
 * Tells whether a tap came within the given time of the previous one (e.g. Back pressed twice).
 */
public class CatchDoubleTap {

	private int windowMs;
	/**
	 * -1 means no tap yet, so the first tap is never a double.
	 */
	private long lastTap = -1;

	public CatchDoubleTap(int windowMs) {
		this.windowMs = windowMs;
	}

	/**
	 * Records this tap; true when the previous one was less than the window ago.
	 */
	public boolean isDoubleTap() {
		long now = SystemClock.elapsedRealtime();
		// Uses the uptime clock, which wall-clock changes do not affect. With a 2000 ms window,
		// taps at 10000 and 11500 give true, and a third tap at 14000 gives false.
		boolean doubleTap = lastTap >= 0 && now - lastTap < windowMs;
		lastTap = now;
		return doubleTap;
	}
}

/*
 * Callbacks for left and right swipes at a position, and for taps.
 */
package com.evlelor.game.yoob.ui.interfaces;

public interface ISwipeDetector {
	
	boolean swipeLeft(int position);
	boolean swipeRight(int position);
	void onTap();
	
}

/*
 * Callbacks for short and long presses of the home key.
 */
package com.evlelor.game.yoob.ui.interfaces;

public interface OnHomePressedListener {
	
	void onHomePressed();
	void onHomeLongPressed();

}

package com.evlelor.game.yoob.interfaces;

/**
 * Callback from a paint surface to the screen that hosts it.
 */
public interface IPaint {

	/** The picture is decoded and drawn: the host hides its loading screen. */
	public void removeLoading();
}

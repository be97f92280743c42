package com.evlelor.game.yoob.interfaces;

/**
 * Callbacks from the rows of the child's phone book to the dialer screen.
 */
public interface IDialAdapter {

	/** number is the Uri text to dial, "tel:<number>". */
	public void dialNumber(String number);

	/** The id of the resource of that type and name, 0 when there is none. */
	public int getIntResourceByName(String type, String name);
}

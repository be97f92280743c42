/*
 * Receives footer button clicks from UpdateUI, told which side was pressed.
 */
package com.evlelor.game.yoob.ui.interfaces;

import com.evlelor.game.yoob.ui.UpdateUI;

public interface IFooterButtons {
	
	public void onFooterButtonClicked(UpdateUI.Side side);

}

/*
 * Setters for a seek bar's minimum, maximum and limit values, as doubles.
 */
package com.evlelor.game.yoob.ui.interfaces;

public interface ISeekBar {

	public void setMaxValue(double maxValue);
	public void setMinValue(double minValue);
	public void setLimitValue(double limitValue);
}

/*
 * Callback pair notified when an animation starts and when it ends.
 */
package com.evlelor.game.yoob.ui.interfaces;

public interface IAnimation
{
	public void onAnimationEnd();
	
	public void onAnimationStart();
}

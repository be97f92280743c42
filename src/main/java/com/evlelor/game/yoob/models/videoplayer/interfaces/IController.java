/*
 * Callbacks the video Controller raises for its buttons, its seek bar and the delete and report
 * actions; PlayerActivity implements them.
 */
package com.evlelor.game.yoob.models.videoplayer.interfaces;

public interface IController {
	public void onPlayButtonClick();
	public void onPauseButtonClick();
	public void onNextButtonClick();
	public void onPreviousButtonClick();
	public void onCloseButtonClick();
	public void onSeekBarChanged(int newPosition);
	public void askToDelete();
	public void alertUs();
}

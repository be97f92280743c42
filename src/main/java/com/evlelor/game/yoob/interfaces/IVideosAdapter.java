package com.evlelor.game.yoob.interfaces;

/**
 * Callbacks from the video tiles and the category bar to the screen that shows them.
 */
public interface IVideosAdapter {

	/** A playable video was tapped; its seconds are counted until the screen resumes. */
	public void nowPlaying(String ID);

	/** A channel tile was tapped. */
	public void startChannelActivity(int channelID, String channelName, String headerURL);

	/** A category button was tapped; sound is the raw resource to play. */
	public void selectedCategory(int position, int sound);

	/** The parent's video choice was asked for. */
	public void selectMusic();
}

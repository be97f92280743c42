package com.evlelor.game.yoob.interfaces;

/**
 * Callbacks from the recordings grid (AudioGalleryAdapter) to the screen that shows it.
 */
public interface IAudioGalleryAdapter {

	/** A resource id by its type ("drawable") and name, or 0 when there is none. */
	public int getIntResourceByName(String type, String name);

	/** A fraction of the square root of the screen area, in sp. */
	public float pixelsToSp(float px);

	/** The recording at path, cell position in the grid, was tapped. */
	public void startPlayAudio(String path, int position);
}

/*
 * Groups what a tile of the home grid can ask of its screen. That covers the play checks, the
 * reveal and play-time records, one start method per built-in module, and the launch and store
 * paths for installed and promoted apps.
 */
package com.evlelor.game.yoob.interfaces;

/**
 * Callbacks from the tiles of the child's home grid to the screen that shows them.
 */
public interface IAppsGridAdapter {

	/** The package was already revealed to the child, or is a promoted one. */
	public boolean isRevealedApps(String packageName);

	/** Marks the package as revealed. */
	public void updateRevealedApps(String packageName);

	/** Starts counting the play time of the tile; built-in tiles are "launch:<name>". */
	public void updatePlayTimeApps(String packageName);

	/** Whether the time window and the daily limit still allow opening a tile. */
	public boolean checkIfICanPlay();

	public void passToYouTubeViewer();

	public void startBooks();

	public void startMusicPlayer();

	public void startPaint();

	public void startCamera();

	public void startRecorder();

	public void startGallery();

	public void startHopy();

	public void startWebsites();

	public void startDialer();

	/** An installed app is about to be launched; watches for the child leaving it. */
	public void detectBackground(String packageName);

	/** A promoted app that is not installed: its store page, behind the PIN. */
	public void requestForGooglePlay(String packageName);
}

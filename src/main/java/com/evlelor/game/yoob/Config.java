/*
 * Holds one static setting that stays null until a caller assigns it.
 */
package com.evlelor.game.yoob;

/**
 * App-wide settings. appFolder is the folder (ending in "/") where the games feed keeps its
 * thumbnails and downloaded zip; HopyActivity sets it before the games code runs.
 */
public class Config {
	public static String appFolder;
}

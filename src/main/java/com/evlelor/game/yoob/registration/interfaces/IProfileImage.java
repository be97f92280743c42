/*
 * Callback that ProfileImage calls when a picture the user may edit is tapped.
 */
package com.evlelor.game.yoob.registration.interfaces;

/**
 * Told when the user taps the profile picture to change it.
 */
public interface IProfileImage {

	void onEditImageClicked();
}

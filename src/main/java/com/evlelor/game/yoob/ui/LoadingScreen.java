/*
 * Builds a new, parentless overlay on each call. The caller adds it over its own content and
 * removes it when loading ends.
 */
package com.evlelor.game.yoob.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The view shown while a screen waits for its data: a spinner in the middle of a full-size frame.
 */
public class LoadingScreen {

	/**
	 * Builds a new loading view with no parent. dim is how dark its background is, from 0
	 * (see-through, over a list screen) to 1 (black); the player passes 0.2 to shade the video.
	 */
	public static View getLayout(Activity ctx, float dim) {
		FrameLayout layout = new FrameLayout(ctx);
		// MATCH_PARENT makes the overlay cover the whole parent it is added to.
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Clamps dim to 0..1 so any input gives a valid alpha, e.g. 1.5 becomes 1 (alpha 255) and
		// -1 becomes 0 (transparent).
		float alpha = Math.max(0f, Math.min(1f, dim));
		// A black background whose alpha is the clamped dim times 255, truncated, e.g. 0.2 gives
		// 51.
		layout.setBackgroundColor(Color.argb((int) (alpha * 255), 0, 0, 0));

		ProgressBar spinner = new ProgressBar(ctx);
		spinner.setIndeterminate(true);
		FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		layout.addView(spinner, spinnerParams);
		return layout;
	}
}

/*
 * The owner must feed every touch through onTouch into a GestureDetector whose Gestures callbacks
 * read and update currentPosition. The position moves only when the listener's swipeRight or
 * swipeLeft returns true. The owner can re-sync it with setPosition, for example after jumping to
 * a page.
 */
package com.evlelor.game.yoob.ui;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.ui.interfaces.ISwipeDetector;

/**
 * Turns the touches it is fed into page moves: a right-to-left fling asks the listener for the
 * next page (swipeRight(current + 1)), a left-to-right fling for the previous one
 * (swipeLeft(current - 1)), and a tap calls onTap. The flipper gets the matching animations
 * first; the listener flips it and its answer decides whether the position moves.
 */
public class SwipeDetector {

	/**
	 * GestureDetector reports velocity in pixels per second, so slower flings are ignored whatever
	 * their length.
	 */
	private static final int SWIPE_MIN_VELOCITY = 100;

	private Activity ctx;
	private ISwipeDetector listener;
	private ViewFlipper flipper;
	private int animLeftIn, animLeftOut, animRightIn, animRightOut;
	/**
	 * No bounds are kept here. The listener's return value is what stops the position going below
	 * 0 or past the last page.
	 */
	private int currentPosition = 0;
	private GestureDetector gestureDetector;

	public SwipeDetector(Activity ctx, ISwipeDetector listener, ViewFlipper flipper, int totalPages,
			int animLeftIn, int animLeftOut, int animRightIn, int animRightOut) {
		this.ctx = ctx;
		this.listener = listener;
		this.flipper = flipper;
		this.animLeftIn = animLeftIn;
		this.animLeftOut = animLeftOut;
		this.animRightIn = animRightIn;
		this.animRightOut = animRightOut;
		gestureDetector = new GestureDetector(ctx, new Gestures());
	}

	public boolean onTouch(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setPosition(int position) {
		currentPosition = position;
	}

	/**
	 * A null flipper is allowed; the swipe is still passed to the listener.
	 */
	private void setAnimations(int in, int out) {
		if (flipper != null) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(ctx, in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(ctx, out));
		}
	}

	private class Gestures extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Claiming the down event is what makes GestureDetector go on to report the tap or fling
		 * that follows.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			listener.onTap();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The start event can be null. A fling counts only when both its horizontal speed and
			// its distance pass their thresholds.
			if (e1 == null || e2 == null || Math.abs(velocityX) <= SWIPE_MIN_VELOCITY) {
				return false;
			}
			// Positive when the finger moved left, e.g. from x 500 to 200 gives 300. If that is
			// above the minimum, it asks for the next page.
			float distance = e1.getX() - e2.getX();
			float minDistance = GlobalValues.getSwipeMinDistance();
			if (distance > minDistance) {
				// The animations are set before the listener runs, because the listener performs
				// the flip.
				setAnimations(animLeftIn, animLeftOut);
				if (listener.swipeRight(currentPosition + 1)) {
					currentPosition++;
				}
				return true;
			} else if (-distance > minDistance) {
				setAnimations(animRightIn, animRightOut);
				if (listener.swipeLeft(currentPosition - 1)) {
					currentPosition--;
				}
				return true;
			}
			// Flings that are mostly vertical or too short are not consumed.
			return false;
		}
	}
}

/*
 * A childless ViewGroup that consumes every touch. Intercepting returns true and onTouchEvent
 * returns true, so nothing underneath the area it covers receives a touch.
 */
package com.evlelor.game.yoob.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * An empty view group that takes every touch, so the screen area it covers cannot be used. The
 * home screen lays it over the screen, and LockWindow over the status bar.
 */
public class customViewGroup extends ViewGroup {

	public customViewGroup(Context context) {
		super(context);
	}

	/**
	 * There are no children, so there is nothing to lay out.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}

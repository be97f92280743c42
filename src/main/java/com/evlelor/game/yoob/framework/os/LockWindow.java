/*
 * Builds window parameters for a transparent strip at the top of the screen, as tall as the status
 * bar, and adds a customViewGroup there as a system overlay. All of this happens in the
 * constructor, so creating an instance is the whole API.
 */
package com.evlelor.game.yoob.framework.os;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.evlelor.game.yoob.ui.customViewGroup;

/**
 * Covers the status bar with a view that takes every touch, so the child cannot pull down the
 * notification shade. The overlay is added when the object is created.
 */
public class LockWindow {

	public LockWindow(Context context) {
		WindowManager manager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params.gravity = Gravity.TOP;
		// NOT_FOCUSABLE leaves key input with the app, NOT_TOUCH_MODAL lets touches outside the
		// strip pass through, and LAYOUT_IN_SCREEN lets the strip sit over the status bar.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = statusBarHeight(context);
		params.format = PixelFormat.TRANSPARENT;

		customViewGroup blocker = new customViewGroup(context);
		try {
			manager.addView(blocker, params);
		}
		catch (Exception e) {
			// Without the overlay permission the status bar stays usable.
			e.printStackTrace();
		}
	}

	private int statusBarHeight(Context context) {
		// Uses the platform's status_bar_height dimension; if it cannot be found, 25 dp is used,
		// which is 50 pixels at density 2.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0)
			return context.getResources().getDimensionPixelSize(id);
		return (int) (25 * context.getResources().getDisplayMetrics().density);
	}
}

/*
 * Reads the default display's metrics fresh on each call, so width and height follow the current
 * rotation.
 */
package com.evlelor.game.yoob.framework.hardware;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, as the activity's display reports it.
 */
public class Screen {

	public static int height(Activity activity) {
		return metrics(activity).heightPixels;
	}

	public static int width(Activity activity) {
		return metrics(activity).widthPixels;
	}

	/**
	 * A new DisplayMetrics is filled on every call; nothing is cached.
	 */
	private static DisplayMetrics metrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}

/*
 * Bitmap helpers for the games screens: a rounded-corner call passed on to BitmapGraphics, and a
 * decoder that stretches a drawable to the full screen.
 */
package com.evlelor.game.yoob.models.hopy.libraries;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.evlelor.game.yoob.framework.grahpic.BitmapGraphics;

public class Graphics {

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		return BitmapGraphics.getRoundedCornerBitmap(bitmap, pixels);
	}

	/**
	 * Decodes the resource and scales it to the screen size, for use as a background.
	 */
	public static Bitmap getScaledBitmap(Resources res, int resId) {
		DisplayMetrics dm = res.getDisplayMetrics();
		// Stretches to exactly widthPixels × heightPixels without keeping the aspect ratio, so a
		// 500×500 image on a 1080×1920 screen becomes 1080×1920; true turns on smoothing.
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, resId),
				dm.widthPixels, dm.heightPixels, true);
	}
}

/*
 * Static helpers that build Android layout parameters and text views, convert pixel sizes for
 * text, and set view backgrounds across API levels. createTextView relies on pixelsToSp, and
 * setScaleBackground feeds a scaled bitmap into setBackground. Failures in margin setup and
 * background loading are printed or logged rather than thrown, so callers always get params back
 * and a view is left unchanged when loading fails.
 */
package com.evlelor.game.yoob.models.hopy.libraries;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlelor.game.yoob.framework.app.Logs;

public class Views {

	private final static String TAG = "myapp";

	public static FrameLayout.LayoutParams createFrameParams(int width,
			int height) {
		return createFrameParams(width, height, null);
	}

	public static FrameLayout.LayoutParams createFrameParams(int width,
			int height, int[] margins) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
				height);
		if (margins != null) {
			// Margins are read in the order left, top, right, bottom; an array shorter than four
			// throws, the exception is printed, and the params are returned without margins.
			try {
				params.setMargins(margins[0], margins[1], margins[2],
						margins[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return params;
	}

	public static LinearLayout.LayoutParams createLinearParams(int width,
			int height) {
		return createLinearParams(width, height, null);
	}

	public static LinearLayout.LayoutParams createLinearParams(int width,
			int height, int[] margins) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height);
		if (margins != null) {
			// Same order and fallback as the frame version: left, top, right, bottom, and a short
			// array leaves the margins unset.
			try {
				params.setMargins(margins[0], margins[1], margins[2],
						margins[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return params;
	}

	public static TextView createTextView(Context ctx, String content,
			float size, int color, int gravity, int typeFace, boolean singleLine) {
		TextView txt = new TextView(ctx);
		txt.setText(content);
		// setTextSize(float) reads its argument in sp, so the pixel size is converted first to
		// make the text size come out in pixels.
		txt.setTextSize(pixelsToSp(ctx, size));
		txt.setTextColor(color);
		txt.setGravity(gravity);
		txt.setSingleLine(singleLine);
		// Passing a null typeface applies the style constant to the default font.
		txt.setTypeface(null, typeFace);
		return txt;
	}

	/**
	 * Divides by the display's scaled density; with a scaled density of 2.0, 30 px becomes 15 sp.
	 */
	public static float pixelsToSp(Context ctx, float px) {
		float scaledDensity = ctx.getResources().getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}

	public static void setScaleBackground(Context ctx, View v, int resourceID) {
		// Any failure while loading or scaling the bitmap is logged, and the view keeps its
		// current background.
		try {
			setBackground(
					v,
					new BitmapDrawable(Graphics.getScaledBitmap(
							ctx.getResources(), resourceID)));
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(TAG, e.getMessage());
		}
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(View v, Drawable background) {
		// A null drawable leaves the view untouched instead of clearing its background.
		if (background != null) {

			// View.setBackground exists only from API 16 (Jelly Bean), so older devices use the
			// deprecated setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				v.setBackgroundDrawable(background);
			} else {
				v.setBackground(background);
			}
		}
	}

}

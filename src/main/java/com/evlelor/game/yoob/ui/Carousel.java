/*
 * Builds the indicator afresh on every drawCircles call: the container is emptied, a horizontal
 * row gets total dots, and the row is centred in the container.
 */
package com.evlelor.game.yoob.ui;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlelor.game.yoob.GlobalValues;

/**
 * Page indicator: one dot per page in a centred row inside the container, the dot of the current
 * page drawn with the "selected" drawable and the others with the "empty" one.
 */
public class Carousel {

	private Activity ctx;
	private FrameLayout container;
	private int total;
	private int selectedDrawable;
	private int emptyDrawable;
	/**
	 * Side of each dot in pixels. It defaults to 3% of the screen width, truncated, e.g. 1080 *
	 * 0.03 = 32.4 gives 32.
	 */
	private int circleSize;

	public Carousel(Activity ctx, FrameLayout container, int total, int selectedDrawable, int emptyDrawable) {
		this.ctx = ctx;
		this.container = container;
		this.total = total;
		this.selectedDrawable = selectedDrawable;
		this.emptyDrawable = emptyDrawable;
		circleSize = (int) (GlobalValues.getScreenWidth() * 0.03f);
	}

	/**
	 * Takes effect only at the next drawCircles. Zero or a negative value makes the dots
	 * WRAP_CONTENT.
	 */
	public void setCircleSize(int circleSize) {
		this.circleSize = circleSize;
	}

	/**
	 * Draws the dots again with the one at position selected.
	 */
	public void drawCircles(int position) {
		// Without clearing, each call would stack another row on top of the old one.
		container.removeAllViews();
		LinearLayout row = new LinearLayout(ctx);
		row.setOrientation(LinearLayout.HORIZONTAL);
		int size = circleSize > 0 ? circleSize : LinearLayout.LayoutParams.WRAP_CONTENT;
		for (int i = 0; i < total; i++) {
			ImageView circle = new ImageView(ctx);
			circle.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// A position outside 0..total-1 leaves every dot empty. A total of zero gives an empty
			// row.
			circle.setImageResource(i == position ? selectedDrawable : emptyDrawable);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			// Half a dot of margin on each side puts a full dot's width between neighbours, e.g.
			// 16 px either side of 32-px dots.
			params.setMargins(size / 2, 0, size / 2, 0);
			row.addView(circle, params);
		}
		container.addView(row, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}

/*
 * Draws a filled disc with a ring around it. Both are sized from the values that setProperties
 * stores. Each setProperties call saves the size and ring ratio, sets both paint colours and asks
 * for a redraw. onDraw works out the geometry again from those fields every time it runs.
 */
package com.evlelor.game.yoob.models.paint.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A round button: a filled circle with a ring, drawn from the top-left of the view. size is the
 * circle's diameter in pixels, and getRadius() gives back the size last set.
 */
public class CircleButton extends View {
	// the ring width as a part of the size when none is given
	private static final float DEFAULT_STROKE_RATIO = 0.04f;

	private int size;
	private float strokeRatio;
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleButton(Context context) {
		super(context);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
	}

	public void setProperties(int size, String strokeColor, String fillColor) {
		setProperties(size, DEFAULT_STROKE_RATIO, strokeColor, fillColor);
	}

	public void setProperties(int size, float strokeRatio, String strokeColor, String fillColor) {
		this.size = size;
		this.strokeRatio = strokeRatio;
		// Color.parseColor throws IllegalArgumentException on a string it cannot read. In that
		// case size and ratio are already stored, but the colours and invalidate are not applied.
		strokePaint.setColor(Color.parseColor(strokeColor));
		fillPaint.setColor(Color.parseColor(fillColor));
		invalidate();
	}

	public int getRadius() {
		return size;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring is always at least 1 px wide. With size 100 and the default ratio: stroke is 4
		// and radius is 50. The fill radius is 46 and the ring is centred at 48, so the ring's
		// outer edge touches 50.
		float stroke = Math.max(1f, size * strokeRatio);
		float radius = size / 2f;
		strokePaint.setStrokeWidth(stroke);
		canvas.drawCircle(radius, radius, radius - stroke, fillPaint);
		canvas.drawCircle(radius, radius, radius - stroke / 2f, strokePaint);
	}
}

/*
 * A custom View that holds whole integer steps. On a touch, xToValue turns the x position into a
 * step, and trackTouch clamps it, stores it and notifies the listener. onDraw turns the stored
 * steps back into x positions with valueToX. Both mappings inset the track by thumbRadius at each
 * end, so a thumb at either limit is drawn whole. pressedThumb is chosen on ACTION_DOWN, decides
 * which value the rest of the gesture moves, and is cleared on up or cancel.
 */
package com.evlelor.game.yoob.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.evlelor.game.yoob.ui.interfaces.ISeekBar;

/**
 * A horizontal bar of whole steps from absoluteMin to absoluteMax that the user drags.
 * In range mode it has two thumbs, a start kept below an end, reported through
 * ISeekBar.setMinValue / setMaxValue; otherwise it has one thumb (the max, the min stays where it
 * was set) reported through ISeekBar.setLimitValue. A step counts as half an hour, so each value is
 * reported as step / 48.0, the fraction of a day that the listener reads. Setting a value from code
 * reports nothing.
 */
public class RangeSeekBar<T extends Number> extends View {

	/**
	 * Divisor for every reported value, e.g. step 18 is reported as 18 / 48 = 0.375.
	 */
	private static final double STEPS_PER_DAY = 48.0;
	/**
	 * Values of pressedThumb: no gesture, the start thumb, or the end thumb (the only thumb
	 * outside range mode).
	 */
	private static final int NO_THUMB = 0, MIN_THUMB = 1, MAX_THUMB = 2;

	/**
	 * The generic bounds become ints through intValue, so any fraction is dropped.
	 */
	private final int absoluteMin;
	private final int absoluteMax;
	private final ISeekBar listener;
	private final boolean rangeMode;

	/**
	 * Invariant: absoluteMin <= selectedMin <= selectedMax <= absoluteMax. In range mode
	 * selectedMin < selectedMax as well.
	 */
	private int selectedMin;
	private int selectedMax;
	private int pressedThumb = NO_THUMB;

	private final float thumbRadius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context, ISeekBar listener, boolean rangeMode) {
		super(context);
		this.absoluteMin = absoluteMin.intValue();
		// Forces at least one step of span so valueToX never divides by zero, e.g. bounds 5 and 5
		// become 5 and 6.
		this.absoluteMax = Math.max(absoluteMax.intValue(), this.absoluteMin + 1);
		this.listener = listener;
		this.rangeMode = rangeMode;
		// Starts with the full span selected.
		selectedMin = this.absoluteMin;
		selectedMax = this.absoluteMax;
		// 14 dp in pixels, e.g. 28 px at density 2.
		thumbRadius = 14 * context.getResources().getDisplayMetrics().density;
	}

	public void setSelectedMinValue(T value) {
		// Each setter clamps against the other value's current setting, so call order matters. In
		// range mode from 0..48, setting max 10 and then min 20 leaves min at 9.
		selectedMin = clamp(value.intValue(), absoluteMin, rangeMode ? selectedMax - 1 : selectedMax);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		// Outside range mode the max may come down to equal the min, but never below it.
		selectedMax = clamp(value.intValue(), rangeMode ? selectedMin + 1 : selectedMin, absoluteMax);
		invalidate();
	}

	private int clamp(int value, int low, int high) {
		return Math.max(low, Math.min(high, value));
	}

	private float valueToX(int value) {
		float usable = getWidth() - 2 * thumbRadius;
		// Float arithmetic, e.g. width 200 and radius 20 give usable 160; with span 0..48, step 24
		// maps to 20 + 160 * 24 / 48 = 100.
		return thumbRadius + usable * (value - absoluteMin) / (absoluteMax - absoluteMin);
	}

	private int xToValue(float x) {
		float usable = getWidth() - 2 * thumbRadius;
		// Before layout, or when the view is narrower than two radii, usable is not positive and
		// every touch maps to absoluteMin.
		float ratio = usable > 0 ? (x - thumbRadius) / usable : 0;
		ratio = Math.max(0f, Math.min(1f, ratio));
		// Rounds to the nearest step. With the numbers above, x = 103 gives ratio 83 / 160 =
		// 0.519, and 0.519 * 48 = 24.9 rounds to 25.
		return absoluteMin + Math.round(ratio * (absoluteMax - absoluteMin));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width constraint the bar asks for 20 radii. Otherwise it takes the offered size
		// even under AT_MOST.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? (int) (thumbRadius * 20) : MeasureSpec.getSize(widthMeasureSpec);
		// The preferred height of three radii is fitted to the parent's height spec.
		int height = resolveSize((int) (thumbRadius * 3), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while disabled lets the touch go to other views.
		if (!isEnabled())
			return false;
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The thumb nearer the finger is chosen, and a tie goes to the end thumb. Outside
			// range mode the end thumb is always chosen.
			if (rangeMode && Math.abs(x - valueToX(selectedMin)) < Math.abs(x - valueToX(selectedMax)))
				pressedThumb = MIN_THUMB;
			else
				pressedThumb = MAX_THUMB;
			setPressed(true);
			// Stops a scrolling parent from taking over the drag partway through.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			// The chosen thumb jumps to the finger at once, so a tap on the track moves it.
			trackTouch(x);
			return true;
		case MotionEvent.ACTION_MOVE:
			trackTouch(x);
			return true;
		// The release point is applied first; then the shared cancel path clears the pressed
		// state.
		case MotionEvent.ACTION_UP:
			trackTouch(x);
			// fall through
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = NO_THUMB;
			setPressed(false);
			invalidate();
			return true;
		}
		// Other actions, such as a second pointer, get the default View handling.
		return super.onTouchEvent(event);
	}

	private void trackTouch(float x) {
		int value = xToValue(x);
		if (pressedThumb == MIN_THUMB) {
			// The start thumb stops one step short of the end.
			value = clamp(value, absoluteMin, selectedMax - 1);
			// The listener hears only real changes, so moving within one step reports once.
			if (value != selectedMin) {
				selectedMin = value;
				if (listener != null)
					listener.setMinValue(value / STEPS_PER_DAY);
			}
		} else if (pressedThumb == MAX_THUMB) {
			// Range mode keeps one step of gap. A single thumb may meet the fixed min.
			value = clamp(value, rangeMode ? selectedMin + 1 : selectedMin, absoluteMax);
			if (value != selectedMax) {
				selectedMax = value;
				if (listener != null) {
					if (rangeMode)
						listener.setMaxValue(value / STEPS_PER_DAY);
					else
						listener.setLimitValue(value / STEPS_PER_DAY);
				}
			}
		}
		// Redraws even when nothing changed, so the pressed colour shows.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float lineHeight = thumbRadius / 2;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFCCCCCC);
		// Grey track between the two insets.
		canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, paint);

		float startX = valueToX(selectedMin);
		float endX = valueToX(selectedMax);
		paint.setColor(0xFF00A79D);
		// The selected segment runs from the min to the max. In single mode it starts at the min
		// set from code.
		canvas.drawRect(startX, centerY - lineHeight / 2, endX, centerY + lineHeight / 2, paint);

		// Only range mode has a start thumb to draw.
		if (rangeMode)
			drawThumb(canvas, startX, centerY, pressedThumb == MIN_THUMB);
		drawThumb(canvas, endX, centerY, pressedThumb == MAX_THUMB);
	}

	private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(pressed ? 0xFF00A79D : 0xFFFFFFFF);
		// Radius minus 2 keeps the 3-px outline drawn below it inside the thumbRadius used for the
		// insets.
		canvas.drawCircle(x, y, thumbRadius - 2, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(0xFF00776F);
		canvas.drawCircle(x, y, thumbRadius - 2, paint);
	}
}

/*
 * Rebuilds the category bar on every drawList call. Old buttons are removed, and each category
 * with a plain icon gets an equal-width ImageView. shown and buttons are parallel lists indexed by
 * button position. select gives every button its lit or plain icon, so the lit state exists only
 * in the drawables. A tap lights its own button first, then tells the listener.
 */
package com.evlelor.game.yoob.models.videos.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlelor.game.yoob.interfaces.IVideosAdapter;
import com.evlelor.game.yoob.models.videos.parser.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * The category bar: one button per category that has an icon, drawn into a LinearLayout. A tap
 * lights the button and hands the category's type and its sound to the listener.
 */
public class CategoriesAdapter {

	private Activity ctx;
	private LinearLayout container;
	/**
	 * shown.get(i) is the category of buttons.get(i). The two lists are always filled and cleared
	 * together.
	 */
	private List<Category> shown = new ArrayList<Category>();
	private List<ImageView> buttons = new ArrayList<ImageView>();

	public CategoriesAdapter(Activity ctx, LinearLayout container) {
		this.ctx = ctx;
		this.container = container;
	}

	/**
	 * Draws the bar; selected is the position of the lit button. A null list draws an empty bar.
	 */
	public void drawList(final IVideosAdapter listener, List<Category> categories, int selected) {
		container.removeAllViews();
		shown.clear();
		buttons.clear();
		if(categories == null) {
			return;
		}
		for(int i = 0; i < categories.size(); i++) {
			final Category category = categories.get(i);
			if(category.getIcon(false) == null) {
				continue;
			}
			// Counts only buttons already shown, so skipped categories leave no gaps. If the
			// second of three categories has no icon, the third gets position 1.
			final int position = shown.size();
			ImageView button = new ImageView(ctx);
			button.setScaleType(ImageView.ScaleType.FIT_CENTER);
			button.setAdjustViewBounds(true);
			// A width of 0 with weight 1 splits the bar's width equally between the buttons.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			container.addView(button, params);
			shown.add(category);
			buttons.add(button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(position);
					listener.selectedCategory(category.getType(), getSound(category));
				}
			});
		}
		// A selected value outside 0 to size-1 lights no button.
		select(selected);
	}

	private void select(int selected) {
		for(int i = 0; i < buttons.size(); i++) {
			Drawable icon = shown.get(i).getIcon(i == selected);
			buttons.get(i).setImageDrawable(icon);
		}
	}

	/**
	 * The category's sound is the raw resource named as its icon ("movies", "funny", ...).
	 */
	private int getSound(Category category) {
		// getIdentifier returns 0 when no raw resource has that name, and the listener then
		// receives 0.
		return ctx.getResources().getIdentifier(category.getIconName(), "raw", ctx.getPackageName());
	}
}

/*
 * createImage swaps whatever the container held for one new ImageView and fills it through
 * updateProfileImage. Callers can call updateProfileImage again later on that same view to change
 * the picture. The read-only flag rides in the view's tag, so later updates respect it without
 * taking it as a parameter.
 */
package com.evlelor.game.yoob.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.registration.interfaces.IProfileImage;

/**
 * The child's picture: a bitmap when there is one, otherwise the built-in drawable named by the
 * image id (e.g. "profile_photo_0"), and the empty "unimage_profile" when the id names none.
 * Where a listener is given and the image is not read only, tapping it asks to change it.
 */
public class ProfileImage {

	public static View createImage(Activity ctx, IProfileImage listener, FrameLayout container,
			boolean readOnly, String imageId, Bitmap bitmap) {
		ImageView image = new ImageView(ctx);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setAdjustViewBounds(true);
		// This tag is what updateProfileImage checks before it makes the view clickable.
		image.setTag(readOnly);
		container.removeAllViews();
		container.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		updateProfileImage(image, listener, imageId, bitmap, ctx);
		return image;
	}

	/**
	 * image must be an ImageView, or the cast below throws. A non-null bitmap takes priority over
	 * imageId.
	 */
	public static void updateProfileImage(View image, final IProfileImage listener, String imageId,
			Bitmap bitmap, Activity ctx) {
		ImageView imageView = (ImageView) image;
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			int resId = 0;
			// A null or empty id skips the lookup and falls through to the placeholder.
			if (imageId != null && !imageId.equals("")) {
				// getIdentifier returns 0 when no drawable of that name exists in this package,
				// which also selects the placeholder.
				resId = ctx.getResources().getIdentifier(imageId, "drawable", ctx.getPackageName());
			}
			imageView.setImageResource(resId != 0 ? resId : R.drawable.unimage_profile);
		}
		// Listeners are attached only when the tag is not TRUE. A later call with a listener
		// replaces the earlier one, and a call with null leaves any earlier listener in place.
		if (listener != null && !Boolean.TRUE.equals(imageView.getTag())) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onEditImageClicked();
				}
			});
		}
	}
}

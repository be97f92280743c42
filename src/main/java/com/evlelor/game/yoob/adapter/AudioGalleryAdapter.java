/*
 * Builds grid cells for an array of files, showing one shared icon and each file's last-modified
 * time. The icon is decoded and scaled on the first getView and reused by every cell until
 * cleanCache drops it. After that, the next getView decodes it again. A null array shows no cells.
 */
package com.evlelor.game.yoob.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.interfaces.IAudioGalleryAdapter;

import java.io.File;

/**
 * The recordings grid of RecorderGalleryActivity: one cell a file, with an icon and the time it
 * was recorded. A tap hands the file and its cell to the listener.
 */
public class AudioGalleryAdapter extends BaseAdapter {

	private Context ctx;
	private Activity activity;
	private IAudioGalleryAdapter listener;
	private File[] list;
	private int iconSize;
	/** The cell icon, decoded and scaled once for every cell. */
	private Bitmap iconBitmap;

	public AudioGalleryAdapter(Context ctx, Activity activity, IAudioGalleryAdapter listener, File[] list, int screenHeight, int screenWidth) {
		this.ctx = ctx;
		this.activity = activity;
		this.listener = listener;
		this.list = list;
		// Three cells share the width, so the icon takes a quarter of it: 1080 px gives 270 px.
		this.iconSize = (int) (screenWidth * 0.25);
	}

	public void cleanCache() {
		// Dropping the reference lets the bitmap be collected; the next getView rebuilds it.
		iconBitmap = null;
		System.gc();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.length;
	}

	@Override
	public Object getItem(int index) {
		return list[index];
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = activity.getLayoutInflater().inflate(R.layout.audio_gallery_item, parent, false);
		}
		ImageView icon = (ImageView) cell.findViewById(R.id.audio_icon);
		TextView name = (TextView) cell.findViewById(R.id.audio_name);

		// Skipped when the size is zero or the drawable cannot be found or decoded, and then the
		// cells show no icon.
		if (iconBitmap == null && iconSize > 0) {
			int iconId = listener.getIntResourceByName("drawable", "audio_gallery_item");
			if (iconId != 0) {
				Bitmap decoded = BitmapFactory.decodeResource(ctx.getResources(), iconId);
				if (decoded != null) {
					iconBitmap = Bitmap.createScaledBitmap(decoded, iconSize, iconSize, true);
				}
			}
		}
		icon.setImageBitmap(iconBitmap);
		// With a zero size, the layout's own icon size stays.
		if (iconSize > 0) {
			icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
		}

		final File file = list[position];
		// The day and month come first, e.g. 5 March at 14:07 shows as 05/03 14:07.
		name.setText(DateFormat.format("dd/MM HH:mm", file.lastModified()));
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, listener.pixelsToSp(0.025f));

		// The listener is set again each time because a recycled cell may now stand for another
		// file.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.startPlayAudio(file.getAbsolutePath(), position);
			}
		});
		return cell;
	}
}

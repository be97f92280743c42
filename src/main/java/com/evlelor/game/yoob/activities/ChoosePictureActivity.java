/*
 * Shows a fixed number of pictures in a grid and returns the name of the tapped one to the caller.
 * Each picture is a drawable looked up by name, made from a shared prefix plus its position. The
 * result is set to cancelled up front and replaced only by a tap.
 */
package com.evlelor.game.yoob.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;

/**
 * Lets the user pick one of the built-in pictures profile_photo_0 ... profile_photo_N. The pick
 * returns RESULT_OK with "photo_id" (the drawable's name) and an empty "photo_path".
 */
public class ChoosePictureActivity extends Activity {

	private static final String PHOTO_PREFIX = "profile_photo_";
	/**
	 * Must match the number of profile_photo_ drawables; positions 0 to 7 form the names.
	 */
	private static final int TOTAL_PHOTOS = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_picture_activity);
		// Back, or any exit without a tap, thus answers RESULT_CANCELED.
		setResult(RESULT_CANCELED);

		// A fifth of the shorter side: 1080 x 1920 gives 216 px squares. It is zero when
		// GlobalValues has not been measured, and then the cells wrap their content.
		final int pictureSize = (int) (Math.min(GlobalValues.getScreenWidth(), GlobalValues.getScreenHeight()) * 0.2f);
		GridView grid = (GridView) findViewById(R.id.pictures_grid);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return TOTAL_PHOTOS;
			}

			@Override
			public Object getItem(int position) {
				return PHOTO_PREFIX + position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView picture = convertView instanceof ImageView ? (ImageView) convertView
						: new ImageView(ChoosePictureActivity.this);
				picture.setLayoutParams(new GridView.LayoutParams(pictureSize > 0 ? pictureSize
						: GridView.LayoutParams.WRAP_CONTENT, pictureSize > 0 ? pictureSize
						: GridView.LayoutParams.WRAP_CONTENT));
				picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// getIdentifier returns 0 when no drawable has the name.
				picture.setImageResource(getResources().getIdentifier(PHOTO_PREFIX + position,
						"drawable", getPackageName()));
				return picture;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				result.putExtra("photo_id", PHOTO_PREFIX + position);
				result.putExtra("photo_path", "");
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}
}

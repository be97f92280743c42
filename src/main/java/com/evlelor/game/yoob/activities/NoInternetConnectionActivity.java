/*
 * Shows a fixed layout whose OK button only finishes the activity, so whatever screen lies beneath
 * it comes back; Back is left to the default handling, which also finishes.
 */
package com.evlelor.game.yoob.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evlelor.game.yoob.R;

/**
 * Tells the child that the tile needs the internet, which is not there. OK or back closes it and
 * returns to the home screen.
 */
public class NoInternetConnectionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_internet_connection);

		findViewById(R.id.no_internet_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

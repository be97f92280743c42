/*
 * Displays the new profile's name and picture from the launching intent and, on OK or Back, starts
 * the profile chooser and finishes itself.
 */
package com.evlelor.game.yoob.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.ui.ProfileImage;

/**
 * Shows the child whose profile was just created. Every screen beneath it has finished, so it
 * goes on to the profile chooser itself (its button or Back).
 */
public class CreatedProfileDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.created_profile_dialog);

		Profile profile = getIntent().getParcelableExtra("profile");
		String photoId = getIntent().getStringExtra("photo_id");
		if (profile != null) {
			((TextView) findViewById(R.id.created_child_name)).setText(profile.getName());
			// A picture id passed in the intent wins; an empty or missing one falls back to the
			// profile's own image id. Without a profile, both the name and the fallback are
			// skipped.
			if (photoId == null || photoId.equals("")) {
				photoId = profile.getProfileImageId();
			}
		}
		ProfileImage.createImage(this, null, (FrameLayout) findViewById(R.id.created_avatar_box), true,
				photoId, profile != null ? profile.getProfileImageBitmap() : null);

		findViewById(R.id.created_ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openProfiles();
			}
		});
	}

	@Override
	public void onBackPressed() {
		openProfiles();
	}

	private void openProfiles() {
		// Finishing after the start keeps this dialog off the back stack.
		startActivity(new Intent(this, SelectProfileActivity.class));
		finish();
	}
}

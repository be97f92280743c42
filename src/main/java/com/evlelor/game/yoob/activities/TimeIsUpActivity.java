/*
 * Shows a full-screen, keep-screen-on time-out notice for the child profile passed in the
 * launching intent, plays a timeout sound, and puts both of its buttons behind a PIN check. Each
 * button records in exit which way it went before opening PinCodeActivity. When the PIN result
 * returns, exit decides between finishing and opening ParentMainActivity. A result from
 * ParentMainActivity carries a new time limit, which is written to the profile and saved through
 * ProfilesManager. If the played time is then below the limit, UserAppsActivity is brought back
 * and this screen closes.
 */
package com.evlelor.game.yoob.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.models.parental.ParentMainActivity;
import com.evlelor.game.yoob.pincode.activities.PinCodeActivity;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;

public class TimeIsUpActivity extends Activity {

	public static final String PROFILE_KEY = "child_profile";
	private ProfilesManager profilesManager;
	Preference preference;

	private final Activity instance = this;
	private Profile currentProfile;
	private int screenWidth;
	private int screenHeight;
	/**
	 * The button handlers set this just before the PIN window opens, and onActivityResult reads
	 * it: true means a correct PIN finishes this screen, false means it opens parental settings.
	 */
	private boolean exit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_time_is_up);

		// Keeps the screen on while this activity is running:
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Immersive sticky mode needs API 19 or later, so older devices keep their system bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide
																			// nav
																			// bar
									| View.SYSTEM_UI_FLAG_FULLSCREEN // hide
																		// status
																		// bar
									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		profilesManager = new ProfilesManager(this);
		screenHeight = GlobalValues.getScreenHeight();
		screenWidth = GlobalValues.getScreenWidth();
		preference = GlobalValues.getPreference();
		// Runs after the screen sizes are read. It finishes the activity when the intent has no
		// extras or no Profile under PROFILE_KEY.
		setBundle();
		((TextView) findViewById(R.id.timeisup)).setTextSize(pixelsToSp(0.105f));
		((TextView) findViewById(R.id.moretime)).setTextSize(pixelsToSp(0.05f));
		((TextView) findViewById(R.id.exit_text)).setTextSize(pixelsToSp(0.05f));
		((LinearLayout) findViewById(R.id.more_time))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exit = false;
						openPinCodeWindow();
					}
				});
		((LinearLayout) findViewById(R.id.exit))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exit = true;
						openPinCodeWindow();
					}
				});
		playSound(R.raw.timeout);
	}
	

	/**
	 * Converts a fraction of the screen's geometric mean size into sp: the fraction scales the
	 * square root of width times height, and the result is divided by scaledDensity. For example,
	 * on a 1080 by 1920 screen with scaledDensity 3, sqrt(2073600) is 1440, times 0.05 is 72 px,
	 * which is 24 sp.
	 */
	public float pixelsToSp(float px) {
		int screenSize;
		screenSize = screenHeight * screenWidth;
		float pixel = (float) (px * Math.sqrt(screenSize));
		return pixel / getResources().getDisplayMetrics().scaledDensity;
	}

	private void bringToFront() {

		Intent i = new Intent(getBaseContext(), UserAppsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.putExtra(PROFILE_KEY, currentProfile);
		getBaseContext().startActivity(i);
	}

	public void setBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				currentProfile = bundle.getParcelable(PROFILE_KEY);
				// getParcelable returns null when the key is missing, and null fails this
				// instanceof test, so a missing profile also finishes the screen.
				if (!(currentProfile instanceof Profile)) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			finish();
		}
	}

	/**
	 * Left empty so the back key cannot dismiss the time-out screen.
	 */
	@Override
	public void onBackPressed() {
	}

	private void openPinCodeWindow() {

		String chosenPinCode = "";
		try {
			// An empty string is passed on when no PIN was stored or reading it throws.
			chosenPinCode = preference.getString("CHOSEN_PINCODE", "");

		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent i = new Intent(instance, PinCodeActivity.class);
		i.putExtra("pincode_body",
				instance.getString(R.string.pincode_confirm));
		i.putExtra("verify_message",
				instance.getString(R.string.pincode_confirm));
		i.putExtra("wrong_verify_message",
				instance.getString(R.string.try_again));
		i.putExtra("transparent_activity", true);
		i.putExtra("verify_pinocde", false);
		// Unlike the tutorial's call, this one passes the saved PIN as user_code and sets
		// verify_pinocde to false.
		i.putExtra("user_code", chosenPinCode);

		startActivityForResult(i, PinCodeActivity.PINCODE_RESULT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == PinCodeActivity.PINCODE_RESULT)
				&& (resultCode == RESULT_OK)) {
			try {
				if (!exit) {
					startParentalControl();
				} else {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((requestCode == ParentMainActivity.ACTIVITY_RESULT_CODE)
				&& (resultCode == RESULT_OK)) {
			Log.e("myapp", "rqst code");
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// Bundle.getInt yields 0 when new_time_limit is absent, so a result without it
				// sets the limit to 0.
				int newTimeLimit = bundle
						.getInt("new_time_limit");
				currentProfile.setTimeLimit(newTimeLimit);
				Log.e("myapp",
						"get time limit: "
								+ (currentProfile.getTimeLimit() * 60));
				profilesManager.updateProfile(currentProfile,
						currentProfile.getId());
			}

			// The app list comes back only when the updated limit leaves time to play; otherwise
			// this screen stays up.
			if (canIPlay()) {
				Intent i = new Intent(getBaseContext(), UserAppsActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				i.putExtra(PROFILE_KEY, currentProfile);
				getBaseContext().startActivity(i);
				finish();
			}
		}

	}

	private void startParentalControl() {
		try {
			Intent userInterface = new Intent(this, ParentMainActivity.class);
			userInterface.putExtra(PROFILE_KEY,
					currentProfile);
			startActivityForResult(userInterface,
					ParentMainActivity.ACTIVITY_RESULT_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The stored limit is multiplied by 60 before the comparison. For example, a limit of 30 gives
	 * 1800, so 1799 played returns true and 1800 returns false.
	 */
	public boolean canIPlay() {
		boolean result;
		Log.e("myapp", "Played Today: " + currentProfile.getPlayedToday());
		Log.e("myapp", "Time Limit: " + (currentProfile.getTimeLimit() * 60));
		if (currentProfile.getPlayedToday() < currentProfile.getTimeLimit() * 60) {
			result = true;
		} else
			result = false;
		return result;
	}

	@Override
	protected void onResume() {
		Log.e("myapp", "on resume");
		super.onResume();

	}


	/**
	 * The player is released in its own completion listener, because no field keeps a reference to
	 * it.
	 */
	public void playSound(int sound) {
		MediaPlayer mp = MediaPlayer.create(this, sound);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
				mp.release();
			}
		});
		mp.start();
	}

	@Override
	protected void onDestroy() {
		// Clears the keep-screen-on flag added in onCreate.
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onDestroy();
	}

}

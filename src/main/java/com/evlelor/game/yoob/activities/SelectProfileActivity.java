package com.evlelor.game.yoob.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.Settings;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.analytics.MyAnalytics;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.models.parental.ParentMainActivity;
import com.evlelor.game.yoob.pincode.activities.PinCodeActivity;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;
import com.evlelor.game.yoob.registration.activities.CreateProfileActivity;
import com.evlelor.game.yoob.ui.ProfileImage;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 
 * SelectProfileActivity - this activity is responsible of showing all created
 * profiles that were created for this user. The UI let the user choose between
 * created profiles and or create new profiles
 * 
 */
public class SelectProfileActivity extends Activity {
	/**
	 * the number of profiles found when this activity was created
	 */
	public static int totalProfiles=0;
	/**
	 * The total number of profiles the parent made
	 */
	private int totalStoredUsers = 0;
	/**
	 * the position of the shown profile in the profiles list
	 */
	private int currentProfilePosition = 0;
	/**
	 * a list that holds all the profiles
	 */
	private List<Profile> profilesList;
	
	/**
	 * local variable for the chosen profile
	 */
	private int profilePosition = 0;
	/**
	 * a gesture detector that lets us know when do swipes from left to right or
	 * vice versa
	 */
	private GestureDetector swipeDetector;

	/**
	 * reference to this activity
	 */
	private Activity ctx;
	/**
	 * the current profile
	 */
	private Profile currentProfile;

	Preference preference;
	/**
	 * the layout of the profile details
	 */
	private LinearLayout profileContainer;
	/**
	 * the screen height
	 */
	private int screenHeight;
	/**
	 * the child name title
	 */
	private TextView childNameTitle;
	/**
	 * the definition of the background
	 */
	private ImageView background;
	/**
	 * the arrows for moving between the profiles
	 */
	private ImageView rightArrow, leftArrow;
	/**
	 * the container of the profile image
	 */
	private FrameLayout profileImageContainer;
	/**
	 * the New Profile fragment - hidden in the normal situation
	 */
	private FrameLayout newProfileFragment;
	/**
	 * the calendar used to get the current day
	 */
	private Calendar calendar;
	/**
	 * the image view - a hook to the view that shows the user the the selected
	 * profile
	 */
	private View profileImage;
	/**
	 * the button that starts the selected profile
	 */
	private TextView goButton;
	/**
	 * the button that forwards the user to the parental control area
	 */
	private TextView parentalControlButton;
	/**
	 * the button that opens the new Profile window
	 */
	private TextView addChildButton;
	/**
	 * just a local managers
	 */
	private ProfilesManager profilesManager;
	/**
	 * whether this is the first run
	 */
	private boolean firstRun = true;
	
	/**
	 * reference to this activity, used from the listeners
	 */
	private final Activity instance = this;
	/**
	 * the "New profile" button
	 */
	private TextView newProfileButton;

	/**
	 * The entry point for this activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// calling parent on create
		super.onCreate(savedInstanceState);

		// make the opening of the app easier
		getWindow().setWindowAnimations(0);
		// Together with the zero window animations this opens the screen with no transition.
		overridePendingTransition(0, 0);
		/**
		 * Get tracker.
		 */
		((MyAnalytics) getApplication())
				.getTracker(MyAnalytics.TrackerName.APP_TRACKER);

		// If necessary (like from the parental control), exit me. Good bye.
		if (getIntent().getBooleanExtra("Exit me", false)) {
			// Finishing inside onCreate sends the activity straight to onDestroy, so onStart and
			// onResume never run with the fields left unset.
			finish();
		} else {
				calendar = Calendar.getInstance();
				profilesManager = new ProfilesManager(this);
				// get all of the created profiles
				profilesList = profilesManager.getAllProfiles();

				// if the number of profiles is larger then 0
				if (profilesList != null && profilesList.size() > 0) {
					// Static and set only on this path, so with no profiles it keeps 0 or the
					// count from an earlier instance.
					totalProfiles = profilesList.size();
				// Setting the content view
				setContentView(R.layout.select_profile_activity);
				try {
					GlobalValues.setValues(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// instance to the parent
				ctx = this;
				// getting the preferences from the device's storage
				preference = GlobalValues.getPreference();
				// Falls back to a new Preference when GlobalValues has none, so later reads and
				// commits have a store.
				if (preference == null)
					preference = new Preference(ctx);
				// the total number of stored profiles
				totalStoredUsers = profilesList.size();
				// taking the profile at the current position
				currentProfile = profilesList.get(currentProfilePosition);
				// currentProfilePosition starts at 0, so the first stored profile is the one shown
				// first.
				screenHeight = GlobalValues.getScreenHeight();

				// the container of the profile image
				profileImageContainer = (FrameLayout) findViewById(R.id.profile_photo_container);
				// the child name title
				childNameTitle = (TextView) findViewById(R.id.child_name);
				// the "BLAST OFF" button
				goButton = (TextView) findViewById(R.id.go_button);
				parentalControlButton = (TextView) findViewById(R.id.parental_control);

				// the "ADD NEW PROFILE" button
				addChildButton = (TextView) findViewById(R.id.add_child);
				leftArrow = (ImageView) findViewById(R.id.left_arrow);
				rightArrow = (ImageView) findViewById(R.id.right_arrow);
				profileContainer = (LinearLayout) findViewById(R.id.profile_details);
				newProfileFragment = (FrameLayout) findViewById(R.id.new_profile_fragment);
				newProfileButton = (TextView) findViewById(R.id.new_profile);
				// The image view is created once here; later profile changes reuse it through
				// updateProfileImage.
				profileImage = ProfileImage
						.createImage(this, null, profileImageContainer, true,
								currentProfile.getProfileImageId(), currentProfile.getProfileImageBitmap());

				swipeDetector = new GestureDetector(new Swipe());

				// Updating all buttons and textual stuff
				childNameTitle.setTextSize(GlobalValues
						.getProfileChildTitleSize());
				goButton.setTextSize(GlobalValues.getProfileBigButtonTextSize());
				parentalControlButton.setTextSize(GlobalValues
						.getParentButtonSize());
				addChildButton
						.setTextSize(GlobalValues.getParentButtonSize());
				// Setting the background of the buttons according to the
				// integer-defined color code
				setButtonBackground(goButton,
						R.color.dialog_go_button_background);
				setButtonBackground(parentalControlButton,
						R.color.dialog_confirm_button_background);
				setButtonBackground(addChildButton,
						R.color.dialog_add_child_button_background);
				updateNewProfileFragment();
				// Both arrows are sized to 4% of the screen height, e.g. 1280 px gives 51 px
				// square; the change runs later from the view's message queue.
				leftArrow.post(new Runnable() {

					@Override
					public void run() {
						leftArrow.getLayoutParams().height = (int) (screenHeight * 0.04);
						leftArrow.getLayoutParams().width = (int) (screenHeight * 0.04);
					}
				});
				rightArrow.post(new Runnable() {

					@Override
					public void run() {
						rightArrow.getLayoutParams().height = (int) (screenHeight * 0.04);
						rightArrow.getLayoutParams().width = (int) (screenHeight * 0.04);
					}
				});
				// SETTING CLICK LISTENERS
				findViewById(R.id.left_arrow_container).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Position -1 is the "new profile" slot, so going left from the
								// first profile shows the add panel instead of a profile.
								previousProfile(currentProfilePosition - 1);
							}
						});
				findViewById(R.id.right_arrow_container).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Past the last profile, get throws inside nextProfile and the
								// catch leaves the current profile and position unchanged.
								nextProfile(currentProfilePosition + 1);
							}
						});
				findViewById(R.id.new_profile_block).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									startActivity(new Intent(instance,
											CreateProfileActivity.class));
									// Finishing removes this screen from the back stack, so coming
									// back needs a new instance, which reloads the profiles.
									finish();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
				addChildButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							startActivity(new Intent(instance,
									CreateProfileActivity.class));
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				findViewById(R.id.profile_details).setOnTouchListener(
						new View.OnTouchListener() {
							@Override
							public boolean onTouch(View view, MotionEvent e) {
								swipeDetector.onTouchEvent(e);
								// Consuming every touch, ACTION_DOWN included, makes the detector
								// receive the whole gesture; onFling only fires after it has seen
								// the down event.
								return true;
							}
						});
				goButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectProfile();
					}
				});
				parentalControlButton.setOnClickListener(new View.OnClickListener() {


					@Override
					public void onClick(View v) {
						openPinCodeWindow();

					}
				});
				// just update the data
				updateProfileDetails();
				background = (ImageView) findViewById(R.id.background);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at half width and half height, a quarter of the pixels, e.g. 2048x1536
				// becomes 1024x768.
				options.inSampleSize = 2;

				Bitmap bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.background_0, options);
				background.setImageBitmap(bm);
				System.gc();
				// Must run after ctx is set, since the logger calls use it.
				setFacebookLogger();

				/**
				 * with a single profile, or when the "AWAKE" preference is set,
				 * the profile is selected right away
				 */
				if (profilesList.size() == 1)
					selectProfile();
				else {
					// load "Awake" boolean attribute from the preferences
					boolean awake = false;
					// Any failure reading the flag leaves awake false, so the profile chooser
					// stays on screen.
					try {
						awake = GlobalValues.getPreference().getBoolean(
								"AWAKE", false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (awake) // if can awake!
						try {
							// activate the latest profile (its position is
							// taken from the preference storage)
							int latestPosition = preference.getInt("LATEST_PROFILE_POSITION", 0);
							currentProfile = profilesList.get(latestPosition);
							currentProfilePosition = latestPosition;
							// The stored position is the one selectProfile saved last; if it is
							// past the current list, get throws and the catch skips the automatic
							// start.
							selectProfile();
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			} else {
				// With no profiles there is nothing to choose, so the tutorial opens and this
				// screen closes.
				Intent tutorialIntent = new Intent(this, TutorialActivity.class);
				startActivity(tutorialIntent);
				finish();
			}
		}
	}

	/**
	 * next profile
	 * 
	 * @param profilePosition
	 */
	private void nextProfile(int profilePosition) {
		try {
			// get runs before the position is updated, so an out-of-range index throws before any
			// state changes.
			currentProfile = profilesList.get(profilePosition);
			currentProfilePosition = profilePosition;
			updateProfileDetails();
			hideNewProfileFragment();
			// hideNewProfileFragment has just made the right arrow visible, so the last-profile
			// check is repeated after it.
			if (profilePosition + 1 >= totalStoredUsers)
				rightArrow.setVisibility(View.GONE);
			else
				rightArrow.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * previous profile
	 * 
	 * @param profilePosition
	 */
	private void previousProfile(int profilePosition) {
		// The else belongs to the inner if: positions 0 and up show that profile, exactly -1 shows
		// the add panel, and anything below -1 does nothing.
		if (profilePosition >= -1)
			if (profilePosition > -1)
					try {
						currentProfile = profilesList.get(profilePosition);
						currentProfilePosition = profilePosition;
						updateProfileDetails();
						hideNewProfileFragment();
					} catch (Exception e) {
						e.printStackTrace();
					}
			else {
				// Keeping -1 as the position lets the right arrow call nextProfile(0) and return
				// to the first profile.
				currentProfilePosition = profilePosition;
				showNewProfileFragment();
			}
	}

	/**
	 * this function checks if the current profile may still play. If the time
	 * is up, the Time is up activity is started; if not, the profile position
	 * is saved to the preference storage and the user apps activity is started
	 * with the current profile.
	 */
	private void selectProfile() {
		// Whether the profile may still play decides between the apps screen and the time-is-up
		// screen.
		if (canIPlay()) {

			try {
				Intent userInterface = new Intent(this, UserAppsActivity.class); // load
																			// the
																			// "User
																			// Interface"
																			// of
																			// Yoob!
				userInterface.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// This saved position is what the AWAKE path in onCreate reads back to start the
				// latest profile.
				preference.putInt("LATEST_PROFILE_POSITION",
										currentProfilePosition);
				// Commits the position before this activity finishes.
				preference.commit(); // makes sure all the preferences will be
										// saved in the Preference file.
				userInterface.putExtra("child_profile", currentProfile); // export
																			// profile
																			// to
																			// future
																			// calls
				startActivity(userInterface); // starts the target Activity
	
				finish(); // called finish in order to close THIS activity
			} catch (Exception e) {
				e.printStackTrace();
			}
	} else
			startTimeIsUp();
	}

	/**
	 * this function shows parental control. It is accessible by a pin
	 * number.
	 */
	private void startParentalControl() {
		try {
			// This screen is not finished, so leaving parental control returns here.
			Intent userInterface = new Intent(this, ParentMainActivity.class); // loading
																				// parental
																				// control
			userInterface.putExtra("child_profile", currentProfile); // setting
																			// the
																			// profile
																			// to
																			// the
																			// "Parental
																			// Control"
																			// environment
			startActivity(userInterface);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * hide the button that lets the user add a new profile and show other
	 * profile label and image
	 */
	private void hideNewProfileFragment() {
		profileContainer.setVisibility(View.VISIBLE);
		leftArrow.setVisibility(View.VISIBLE);
		newProfileFragment.setVisibility(View.GONE);
		rightArrow.setVisibility(View.VISIBLE);
	}

	/**
	 * hide the other profile label and image and show the button that lets the
	 * user add a new profile
	 */
	private void showNewProfileFragment() {
		profileContainer.setVisibility(View.GONE);
		leftArrow.setVisibility(View.GONE);
		newProfileFragment.setVisibility(View.VISIBLE);
		// The right arrow stays visible on the add panel as the only way back to the profiles.
		rightArrow.setVisibility(View.VISIBLE);
	}

	/**
	 * update the profile details
	 */
	private void updateProfileDetails() {
		childNameTitle.setText(currentProfile.getName());
		ProfileImage.updateProfileImage(profileImage, null,
				currentProfile.getProfileImageId(), currentProfile.getProfileImageBitmap(), ctx);
		// Hides the right arrow on the last profile, e.g. with 3 profiles at position 2, 2 + 1 >=
		// 3.
		if (currentProfilePosition + 1 >= totalStoredUsers)
			rightArrow.setVisibility(View.GONE);
		else
			rightArrow.setVisibility(View.VISIBLE);
	}

	/**
	 * update the new profile button
	 */
	private void updateNewProfileFragment() {
		try {
			// The block and its text get the same width and height, so the new profile button is
			// square.
			findViewById(R.id.new_profile_block).getLayoutParams().height = GlobalValues
					.getNewProfileButtonSize();
			findViewById(R.id.new_profile_block).getLayoutParams().width = GlobalValues
					.getNewProfileButtonSize();
			findViewById(R.id.new_profile_text).getLayoutParams().width = GlobalValues
					.getNewProfileButtonSize();
			findViewById(R.id.new_profile_text).getLayoutParams().height = GlobalValues
					.getNewProfileButtonSize();
			((TextView) findViewById(R.id.new_profile))
					.setTextSize(GlobalValues.getNewProfileButtonTextSize());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * sets a rounded, colored background to a button
	 * 
	 * @param button
	 * @param colorResource
	 */
	private void setButtonBackground(View button, int colorResource) {
		try {
			// first we create a drawable for the button
			GradientDrawable shape = new GradientDrawable();
			// the corners are 1% of the screen height
			shape.setCornerRadius(screenHeight * 0.01f);
			// now we set the color according to the defined color code
			shape.setColor(getResources().getColor(colorResource));
			// now we set the background according to different API versions
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				button.setBackground(shape);
			else
				button.setBackgroundDrawable(shape);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * applies the language preference and reloads the profiles when returning
	 * to this activity
	 */
	@Override
	protected void onResume() {
		// get language preferences
		String lang = null;
		try {
			lang = preference.getString("CURRENT_LANGUAGE", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// after we got the language - change the string resources to display on
		// the screen according to the language preference
		if (lang != null) {
			// Updating the configuration changes later resource lookups; text already set on views
			// keeps its old language.
			Locale myLocale = new Locale(lang);
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			conf.locale = myLocale;
			res.updateConfiguration(conf, dm);
		}

		// an exit was requested - so just exit
		if (getIntent().getBooleanExtra("Exit me", false))
			finish();
		else {

			// in a case of an intent to return - do so
			if (getIntent().getBooleanExtra("Exit me and Return", false)) {
				// The new intent carries neither exit extra, so the fresh instance takes the
				// normal path and does not loop back here.
				Intent pushIntent = new Intent(this,
						SelectProfileActivity.class);
				// Allow returning home and closing this one
				pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pushIntent);
				finish();
				super.onResume();
			}

			// If the alarm manager is found - well, cancel it
			// we don't want time-out
			if (UserAppsActivity.alarmManager != null) {
				// alarmManager and sender are static fields of UserAppsActivity; the pending alarm
				// is cancelled when this screen comes to the front.
				UserAppsActivity.alarmManager
						.cancel(UserAppsActivity.sender);
			}
			super.onResume();

			try {
				// Profiles are reloaded because the screens opened from here can change them; a kept
				// position past the new end moves to the last profile, and at -1 get throws and the
				// add panel stays on screen.
				profilesList = profilesManager.getAllProfiles();
				if (profilesList != null && profilesList.size() > 0) {
					totalStoredUsers = profilesList.size();
					if (currentProfilePosition >= totalStoredUsers)
						currentProfilePosition = totalStoredUsers - 1;
					currentProfile = profilesList.get(currentProfilePosition);
					updateProfileDetails();
				} else {
					Intent tutorialIntent = new Intent(this,
							TutorialActivity.class);
					startActivity(tutorialIntent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens a pin code window
	 */
	private void openPinCodeWindow() {
		String chosenPinCode = "";

		try {
			chosenPinCode = preference.getString("CHOSEN_PINCODE", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		/* Open pin code activity */
		Intent pinCodeIntent = new Intent(instance, PinCodeActivity.class);
		// These extra keys, spelling included, must match the names PinCodeActivity reads.
		pinCodeIntent.putExtra("pincode_body",
				instance.getString(R.string.pincode_confirm));
		pinCodeIntent.putExtra("verify_message",
				instance.getString(R.string.pincode_confirm));
		pinCodeIntent.putExtra("wrong_verify_message",
				instance.getString(R.string.try_again));
		pinCodeIntent.putExtra("transparent_activity", true);
		pinCodeIntent.putExtra("verify_pinocde", false);
		// The stored pin code goes along as user_code; a failed read leaves it at its default.
		pinCodeIntent.putExtra("user_code", chosenPinCode);
		// Request code 102 must match the check in onActivityResult.
		startActivityForResult(pinCodeIntent, PinCodeActivity.PINCODE_RESULT);
	}

	/**
	 * handles the result of the pin code window
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// now catches the result from the pinCodeActivity
		// when the pin code was OK, the parental activity
		// is opened
		if (requestCode == PinCodeActivity.PINCODE_RESULT && resultCode == RESULT_OK) {
			/* start parental control */
			try {
				// Only request 102 with RESULT_OK opens parental control; a cancelled or failed
				// pin entry leaves this screen as it is.
				startParentalControl();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Swiping right to left shows the next profile and left to right the previous one; the move
	 * must exceed the minimum distance and the horizontal speed 100 px per second. For example, a
	 * fling from x 600 to x 300 moves 300 px leftward.
	 */
	public class Swipe extends GestureDetector.SimpleOnGestureListener {
		/**
		 * the minimal horizontal distance of a fling to count as a swipe
		 */
		private float swipeMinDistance = GlobalValues.getSwipeMinDistance();

		/**
		 * moves to the next or previous profile on a horizontal swipe
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			boolean ans = false;
			// if that's a swipe take me to the proper destination
			if (e1.getX() - e2.getX() > swipeMinDistance
					&& Math.abs(velocityX) > 100) {
				ans = true;
				nextProfile(currentProfilePosition + 1);
			} else if (e2.getX() - e1.getX() > swipeMinDistance
					&& Math.abs(velocityX) > 100)
				previousProfile(currentProfilePosition - 1);
			return ans;
		}
	}

	/**
	 * Tells if the current child may still play today
	 * 
	 * @return
	 */
	public boolean canIPlay() {
		// calendar is created once in onCreate and set to now here, so a screen left open past
		// midnight sees the new day of month.
		calendar.setTimeInMillis(System.currentTimeMillis());
		int currentDay = calendar.get(Calendar.DATE);

		// The time limit is scaled by 60 before comparing, e.g. a limit of 30 gives 1800; a last
		// played day other than today allows play regardless of the count.
		if (currentProfile.getPlayedToday() < (currentProfile.getTimeLimit() * 60)
				|| currentProfile.getLastPlayedDay() != currentDay) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Give him the time is up activity
	 */
	public void startTimeIsUp() {
		// Starting from the base context needs FLAG_ACTIVITY_NEW_TASK; this screen itself is not
		// finished.
		Intent userInterface = new Intent(getBaseContext(),
				TimeIsUpActivity.class);
		userInterface.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		userInterface.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		userInterface.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		userInterface.putExtra("child_profile", currentProfile);
		getBaseContext().startActivity(userInterface);

	}

	/**
	 * add the logger for facebook to provide the data to facebook
	 */
	public void setFacebookLogger() {
		try {
			Settings.setApplicationId("YOUR_FACEBOOK_APP_ID");
			Settings.setShouldAutoPublishInstall(true);
			AppEventsLogger.activateApp(ctx, "YOUR_FACEBOOK_APP_ID");
			AppEventsLogger.newLogger(ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		// Start and stop reports are paired in onStart and onStop so each visible period is
		// counted once.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}

/*
 * Collects a new child profile's name, birth date, gender and picture, marking each field with an
 * ok or error icon and keeping whether it is filled in the four selected* flags. The footer's
 * forward button checks those flags and, only when all are set, opens SelectAppsActivity. Its
 * result flows through onActivityResult into buildProfile, which stores the profile through
 * ProfilesManager, shows CreatedProfileDialogActivity and finishes. The other footer button either
 * just closes the screen or, when no profile exists yet, creates a default profile. The picture
 * comes from ChoosePictureActivity (request code 123) or from a default chosen by gender.
 */
package com.evlelor.game.yoob.registration.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.ChoosePictureActivity;
import com.evlelor.game.yoob.activities.CreatedProfileDialogActivity;
import com.evlelor.game.yoob.activities.SelectAppsActivity;
import com.evlelor.game.yoob.framework.ui.CatchDoubleTap;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;
import com.evlelor.game.yoob.registration.interfaces.IProfileImage;
import com.evlelor.game.yoob.ui.ProfileImage;
import com.evlelor.game.yoob.ui.UpdateUI;
import com.evlelor.game.yoob.ui.interfaces.IFooterButtons;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CreateProfileActivity extends Activity implements IFooterButtons {
	/**
	 * Kept so the anonymous IProfileImage can build an Intent, where this would refer to the
	 * anonymous class instead of the activity.
	 */
	private Activity instance = this;
	private View profileImage;
	private EditText childName;
	private TextView birthDate;
	private FrameLayout profilePhotoContainer;
	private ImageView boyButton;
	private ImageView girlButton;
	private Format dateFormat;
	private String datePattern;
	private int maxChildNameChars;
	/**
	 * Makes the too-long-name toast appear at most once for the life of this activity.
	 */
	private boolean maxCharsMessageShown = false;
	/**
	 * These four flags must all be true before openSelectAppsActivity moves on; each is set by its
	 * own input handler.
	 */
	private boolean selectedName = false;
	private boolean selectedBirthDate = false;
	private boolean selectedGender = false;
	private boolean selectedProfilePicture = false;
	/**
	 * Starts as the current time and is replaced only when the date picker accepts a date; the
	 * skip path does not use it.
	 */
	private Calendar childBirthDate = Calendar.getInstance();
	private boolean isMale = false;
	/**
	 * Stays true unless onCreate finds stored profiles; it picks the footer label and what
	 * skipChild does.
	 */
	private boolean firstChild = true;
	private String photoPath;
	private String photoId;
	public static final int DEFAULT_AGE = 8;
	private Bitmap profilePhotoBitmap;
	private Activity ctx;
	private CatchDoubleTap doubleTap;
	private IProfileImage iProfileImage;
	private ProfilesManager profilesManager;
	private String selectedApps;
	private String allApps;
	private int nextProfileId;
	private TextView childTitle;
	private TextView birthDateTitle;
	private ImageView nameState;
	private ImageView birthDateState;
	private ImageView genderState;

	private int birthDateDay;
	private int birthDateMonth;	
	private int birthDateYear;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_profile);
		ctx = this;

		try {
			GlobalValues.setValues(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		profilesManager = new ProfilesManager(this);

		
		// Check if first time get in to create profile activity
		try {
			// If loading profiles throws, firstChild keeps its default of true and the screen
			// behaves as the first-profile flow.
			List<Profile> profilesList = profilesManager.getAllProfiles();
			if (profilesList != null && profilesList.size() > 0) {
				firstChild = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// update header and footer
		try {
			UpdateUI.update(this, true, getString(R.string.create_profile));
			// Must run after the profile check, because the secondary footer label depends on
			// firstChild.
			UpdateUI.updateFooterByDirection(this, this, true, true, true,
					firstChild ? getString(R.string.skip)
							: getString(R.string.alert_us_no),
					getString(R.string.next));
		} catch (Exception e) {
			e.printStackTrace();
		}

		doubleTap = new CatchDoubleTap(1500);
		// The id is reserved now so ChoosePictureActivity can be told which profile the picture is
		// for before the profile is saved.
		nextProfileId = profilesManager.getNextId();
		Log.i("myapp", "Next profile id: " + nextProfileId);

		// locale date format
		dateFormat = DateFormat
				.getDateFormat(getApplicationContext());

		// The localized pattern serves as placeholder text for the date field and later decides
		// whether the day or the month is shown first.
		datePattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
		maxChildNameChars = getResources().getInteger(R.integer.max_child_name_chars);

		profilePhotoContainer = (FrameLayout) findViewById(R.id.avatar_box);
		childName = (EditText) findViewById(R.id.child_name);
		birthDate = (TextView) findViewById(R.id.birth_date);
		boyButton = (ImageView) findViewById(R.id.boy_button);
		girlButton = (ImageView) findViewById(R.id.girl_button);
		childTitle = (TextView) findViewById(R.id.child_title);
		birthDateTitle = (TextView) findViewById(R.id.birth_date_title);
		nameState = (ImageView) findViewById(R.id.name_icon_state);
		birthDateState = (ImageView) findViewById(R.id.birth_date_state_icon);
		genderState = (ImageView) findViewById(R.id.gender_state_icon);

		
		// profile image
		iProfileImage = new IProfileImage() {
			@Override
			public void onEditImageClicked() {
				Intent intent = new Intent(instance,
						ChoosePictureActivity.class);
				intent.putExtra("profile_id", nextProfileId);
				// Request code 123 is the value onActivityResult checks to read the chosen
				// picture.
				startActivityForResult(intent, 123);
			}
		};

		// Starts with an empty image id and no bitmap; the default image is set at the end of
		// onCreate.
		profileImage = ProfileImage.createImage(this, iProfileImage,
				profilePhotoContainer, false, "", null);

		try {
			childName.setTextSize(GlobalValues.getProfileTextBoxSize());
			birthDate.setTextSize(GlobalValues.getProfileTextBoxSize());
			childTitle.setTextSize((int) GlobalValues.getProfileTitleSize());
			birthDateTitle.setTextSize((int) GlobalValues.getProfileTitleSize());
			birthDate.setText(datePattern);

		} catch (Exception e) {
			e.printStackTrace();
		}


		// date picker
		final Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		final DatePickerDialog dpd = new DatePickerDialog(CreateProfileActivity.this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int month,
							int day) {
						// Starts from the current moment and changes only the date fields, so the
						// time of day is still the time of selection.
						Calendar selectedDate = Calendar.getInstance();
						selectedDate.set(Calendar.YEAR, year);
						selectedDate.set(Calendar.MONTH, month);
						selectedDate.set(Calendar.DAY_OF_MONTH, day);

						// Only dates not later than c are accepted; any later date shows the
						// invalid-date toast and leaves the previous value in place.
						if (c.getTimeInMillis() >= selectedDate
								.getTimeInMillis()) {
							String sDay, sMonth;
							// Values below 10 are zero padded, e.g. day 5 becomes "05", and month
							// index 2 (March) becomes "03".
							if (day < 10) {
								sDay = "0" + day;
							} else {
								sDay = "" + day;
							}
							// Calendar months are zero-based
							if (month + 1 < 10) {
								sMonth = "0" + (month + 1);
							} else {
								sMonth = "" + (month + 1);
							}
							// With a pattern such as "dd/MM/yyyy", 5 March 2015 is shown as
							// "05/03/2015"; any pattern not starting with d gives "03/05/2015".
							// The separator is always "/".
							if (datePattern.toLowerCase().startsWith("d")) {
								birthDate.setText(sDay + "/" + sMonth + "/"
										+ year);
							} else {
								birthDate.setText(sMonth + "/" + sDay + "/"
										+ year);
							}
							childBirthDate = selectedDate;
							updateStateIcon(birthDateState, true);
							selectedBirthDate = true;
						} else {
							// Invalid date.
							Toast.makeText(getApplicationContext(),
									getString(R.string.invalid_date),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, mYear, mMonth, mDay);

		birthDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dpd.show();
			}
		});

		
		// Name
		childName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int childNameLength = childName.getText().length();
				// A name is valid only if it has between 2 and maxChildNameChars characters, both
				// ends included.
				boolean nameValid = childNameLength <= maxChildNameChars && childNameLength > 1;
				// The toast fires when the length first reaches the limit. After that, only the
				// validity rule applies.
				if (childNameLength >= maxChildNameChars && !maxCharsMessageShown) {
					try {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.max) + " "
										+ maxChildNameChars + " "+ getString(R.string.chars),
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					maxCharsMessageShown = true;
					selectedName = nameValid;
				}else if (childNameLength <= 1) {
					selectedName = false;
				} else {
					selectedName = nameValid;
				}
				// The icon is refreshed on every edit, so it shows the current validity of the
				// name.
				updateStateIcon(nameState, nameValid);
			}
		});

		
		// Update the default profile image
		ProfileImage.updateProfileImage(profileImage, iProfileImage,
				"unimage_profile", null, ctx);
	}

	
	/**
	 * Shared by the name watcher, the date picker, the gender buttons and the failed-validation
	 * path. Any exception while updating the icon is only printed.
	 */
	private void updateStateIcon(ImageView icon, final boolean valid) {
		try {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(valid ? R.drawable.ok_circle_icon : R.drawable.error_circle_icon);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void genderButtonClicked(View button) {
		// Any view other than boy_button is handled as the girl choice.
		switch (button.getId()) {
		case R.id.boy_button:
			boyButton.setImageResource(R.drawable.boy_selected_button);
			girlButton.setImageResource(R.drawable.girl_unselected_button);
			updateStateIcon(genderState, true);
			isMale = true;
			selectedGender = true;
			// A default picture is set only if none has been chosen yet, and it also sets
			// selectedProfilePicture. A later gender switch keeps whichever picture is already
			// set.
			if (photoId == null || photoId.equals("")) {
				selectedProfilePicture = true;
				photoId = "profile_photo_0";
				ProfileImage.updateProfileImage(profileImage, iProfileImage,
						photoId, null, ctx);
			}
			break;
		default:
			boyButton.setImageResource(R.drawable.boy_unselected_button);
			girlButton.setImageResource(R.drawable.girl_selected_button);
			updateStateIcon(genderState, true);
			isMale = false;
			selectedGender = true;
			if (photoId == null || photoId.equals("")) {
				selectedProfilePicture = true;
				photoId = "profile_photo_6";
				ProfileImage.updateProfileImage(profileImage, iProfileImage,
						photoId, null, ctx);
			}
			break;

		}
	}


	/**
	 * When a field is missing, its icon turns to error and its prompt is added to the toast. For
	 * example, with name and gender missing the text is please_select, then the name prompt, then
	 * the gender prompt, each followed by ", ". The picture has no state icon, so only its text is
	 * shown.
	 */
	private void openSelectAppsActivity() {
		if (selectedName && selectedBirthDate && selectedGender && selectedProfilePicture) {
			Intent chooseAppsIntent = new Intent(this, SelectAppsActivity.class);
			startActivityForResult(chooseAppsIntent,
					SelectAppsActivity.ACTIVITY_RESULT_CODE);
		} else {
			String warningText = getString(R.string.please_select) + " ";
			
			if (!selectedName) {
				updateStateIcon(nameState, false);
				warningText = warningText + getString(R.string.please_select_name) + ", ";
			}
			
			if (!selectedBirthDate) {
				updateStateIcon(birthDateState, false);
				warningText = warningText + getString(R.string.please_select_birth_date) + ", ";
			}
			
			if (!selectedGender) {
				updateStateIcon(genderState, false);
				warningText = warningText + getString(R.string.please_select_gender) + ", ";
			}
			
			if (!selectedProfilePicture) {
				warningText = warningText + getString(R.string.please_select_profile_picture);
			}
			
			Toast.makeText(getApplicationContext(), warningText, Toast.LENGTH_LONG).show();
		}
	}


	private void buildProfile() {

		try {
			TimeZone.getDefault().getDisplayName();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Uses the name field's current text, the picked birth date, the picture values from
			// ChoosePictureActivity or the gender default, and the app strings stored by
			// onActivityResult.
			Profile profile = profilesManager
					.createNewProfile(childName.getText().toString(),
							childBirthDate.getTimeInMillis(), isMale, photoPath,
							photoId, selectedApps, allApps);

			Intent intent = new Intent(this, CreatedProfileDialogActivity.class);
			intent.putExtra("profile", profile);
			intent.putExtra("profile_id", profile.getId());
			if (profilePhotoBitmap != null) {
				intent.putExtra("photo_id", photoId);
			} else {
				intent.putExtra("photo_id", photoId);
			}
			startActivity(intent);
			// Finishing removes this screen, so going back from the dialog does not return to the
			// form.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Used by the skip button to create a default profile when none exists yet
	private void buildProfile(String childName, boolean isMale, String photoPath, String photoId, String selectedApps) {

		try {
			TimeZone.getDefault().getDisplayName();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// set age to default
		Calendar cal = Calendar.getInstance();
		// The birth date is set DEFAULT_AGE years before now, e.g. 8 years before the moment skip
		// is pressed.
		cal.add(Calendar.YEAR, -DEFAULT_AGE);
		try {
			Profile profile = profilesManager
					.createNewProfile(childName,
							cal.getTimeInMillis(), isMale, photoPath,
							photoId, selectedApps, allApps);

			Intent intent = new Intent(this, CreatedProfileDialogActivity.class);
			intent.putExtra("profile", profile);
			intent.putExtra("profile_id", profile.getId());
			if (profilePhotoBitmap != null) {
				intent.putExtra("photo_id", photoId);
			} else {
				intent.putExtra("photo_id", photoId);
			}
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	@Override
	public void onFooterButtonClicked(UpdateUI.Side buttonSide) {

		// The buttons are mirrored: with RTL, left skips and right goes forward. Otherwise right
		// skips and left goes forward.
		boolean isRTL = GlobalValues.isRTL();
		if (isRTL) {
			if (buttonSide == UpdateUI.Side.LEFT) {
				skipChild();
			} else {
				// Right - done button.
				openSelectAppsActivity();
			}

		} else {
			if (!isRTL) {
				if (buttonSide == UpdateUI.Side.RIGHT) {
					skipChild();
				} else {
					// Left - done button.
					openSelectAppsActivity();
				}
			}
		}

	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result sets selectedProfilePicture, including the apps-selection result and
		// picture results that carry an error_id.
		if (resultCode == Activity.RESULT_OK) {
			selectedProfilePicture = true;
			if (requestCode == 123) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					int errorCode = extras.getInt(
							"error_id", -1);
					// A missing error_id reads as -1 and counts as success; any value of 0 or more
					// makes the result ignored.
					if (errorCode < 0) {
						photoPath = extras
								.getString("photo_path");

						photoId = extras.getString("photo_id", "");

						// An empty or missing path means a built-in image chosen by photo_id.
						// Otherwise the bitmap from the extras is shown, and the image is left
						// unchanged if that bitmap is absent.
						if (photoPath == null || photoPath.equals("")) {
							ProfileImage.updateProfileImage(profileImage,
									iProfileImage, photoId, null, ctx);
						} else {
							profilePhotoBitmap = (Bitmap) extras
									.getParcelable("photo_bitmap");
							if (profilePhotoBitmap != null) {
								ProfileImage.updateProfileImage(profileImage,
										iProfileImage, "", profilePhotoBitmap,
										ctx);
							}
						}
					}
				}
			} else if (requestCode == SelectAppsActivity.ACTIVITY_RESULT_CODE) {
				Log.e("reg", "SelectedApp");
				Bundle extras = data.getExtras();
				// The profile is built only when this result carries extras; without them the form
				// stays open with its current values.
				if (extras != null) {
					selectedApps = extras
							.getString("child_name");
					allApps = extras.getString("all_apps");
					buildProfile();
				}
			}
		}

	}

	
	@Override
	public void onBackPressed() {
		// doubleTap was built with 1500 in onCreate. Back leaves only when isDoubleTap returns
		// true; otherwise it shows a hint to tap again.
		if (doubleTap.isDoubleTap()) {
			super.onBackPressed();
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.tap_again_to_exit), Toast.LENGTH_SHORT)
					.show();
		}
	}

	
	public void skipChild() {
		// child has one profile at least - dismiss this activity
		if (!firstChild) {
			finish();
		} else {
			// there are no profiles yet - create a default one
			buildProfile("Child", true, "", "profile_photo_1", "[]");
		}
	}

}

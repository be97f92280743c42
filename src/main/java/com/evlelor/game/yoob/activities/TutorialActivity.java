/*
 * Runs the first-launch tutorial: a ViewFlipper of swipe screens driven by SwipeDetector, with
 * Carousel dots and a description text that follow the current position. A language spinner
 * switches the app locale. Swiping right at the later positions, or tapping the start button,
 * opens PinCodeActivity to choose a PIN. A successful PIN is saved under CHOSEN_PINCODE and
 * followed by a confirmation DialogActivity under request code 125, whose return opens
 * CreateProfileActivity and closes the tutorial. The swipe callbacks share the fragmentShown flag
 * and the cubesTitles view through delayed show and hide posts.
 */
package com.evlelor.game.yoob.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.pincode.activities.PinCodeActivity;
import com.evlelor.game.yoob.registration.activities.CreateProfileActivity;
import com.evlelor.game.yoob.ui.Carousel;
import com.evlelor.game.yoob.ui.SwipeDetector;
import com.evlelor.game.yoob.ui.interfaces.ISwipeDetector;

import java.util.Locale;

public class TutorialActivity extends Activity implements
		ISwipeDetector {

	private Carousel carousel;
	private SwipeDetector swipeDetector;
	private ViewFlipper flipper;
	private TextView description;
	private FrameLayout circlesContainer;
	private TextView startButton;
	private View cubesTitles;
	Activity ctx;
	/**
	 * The same count of two drives SwipeDetector and Carousel, and fragmentScreen reuses it, so
	 * the cubes titles belong to position 2.
	 */
	private final int totalSwipeScreens = 2;
	private boolean fragmentShown = false;
	private final int fragmentScreen = totalSwipeScreens;
	/**
	 * Indexed by swipe position, so entry 0 is the first screen; its four entries cover positions
	 * 0 to 3.
	 */
	private final int[] tutorialDescriptions = { R.string.tutorial_description_0,
			R.string.tutorial_description_3, R.string.tutorial_description_2,
			R.string.tutorial_description_1 };
	Preference preference;
	private int screenWidth, screenHeight;
	private final Activity instance = this;
	Spinner mySpinner;
	private Language[] languages;

	/**
	 * languageNames and langTags are parallel arrays and must keep the same length and order. A tag
	 * also names its flag drawable, e.g. "en" gives flag_en.
	 */
	private String[] languageNames = { "English", "Português", "Deutsch",
			"Español", "Français", "हिंदी", "Italiano", "עברית", "日本語",
			"한국어\u202b", "Русский", "العربية" };
	private String[] langTags = { "en", "pt", "de", "es", "fr", "hi", "it",
			"iw", "ja", "ko", "ru", "ar" };
	 Spinner spin;
	 BitmapFactory.Options options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome);
		
		try {
			// GlobalValues must be filled before the screen sizes and the shared Preference are
			// read. A failure here is only logged, and a null Preference is replaced below.
			GlobalValues.setValues(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		screenHeight = GlobalValues.getScreenHeight();
		screenWidth = GlobalValues.getScreenWidth();
		options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		
		// Builds one Language per name, pairing each name with the tag at the same index.
		languages = new Language[languageNames.length];
		for (int i = 0; i < languageNames.length; i++) {
			languages[i] = new Language(languageNames[i], langTags[i]);
		}
		
		flipper = (ViewFlipper) findViewById(R.id.swipe_tutorial);
		description = (TextView) findViewById(R.id.tutorial_description);
		circlesContainer = (FrameLayout) findViewById(R.id.circles_container);
		startButton = (TextView) findViewById(R.id.start_button);
		cubesTitles = findViewById(R.id.cubes_titles);
		ctx = this;

		preference = GlobalValues.getPreference();
		if (preference == null)
			preference = new Preference(ctx);

		swipeDetector = new SwipeDetector(this, this, flipper,
				totalSwipeScreens, R.anim.left_in, R.anim.left_out,
				R.anim.right_in, R.anim.right_out);
		carousel = new Carousel(this, circlesContainer,
				totalSwipeScreens, R.drawable.carousel_ball,
				R.drawable.carousel_empty_ball);

		carousel.drawCircles(0);

		// Every touch on the flipper goes to SwipeDetector, which calls back swipeLeft, swipeRight
		// or onTap. Returning true keeps the rest of the gesture coming to this listener.
		flipper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				swipeDetector.onTouch(event);
				return true;
			}
		});

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPinCodeWindow();
			}
		});

		mySpinner = (Spinner) findViewById(R.id.spinner);
		mySpinner.setAdapter(new MyAdapter(this, R.layout.custom_spinner,
				languageNames));
		// Starts at English (index 0) and moves to the entry whose tag equals the device's current
		// language code, if one matches.
		int pos =0;
		String currentLanguage = Locale.getDefault().getLanguage();
		for (int i =0; i < langTags.length;i++){
			if (currentLanguage.equals(languages[i].getTag())){
				pos = i;
				break;
			}
		}
		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Reads the spinner's own selected position rather than the position argument;
				// both name the chosen row.
				String lan = languages[mySpinner.getSelectedItemPosition()]
						.getTag();
				Locale myLocale = new Locale(lan);
				Resources res = getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration conf = res.getConfiguration();
				// updateConfiguration affects only strings looked up afterwards, so the
				// description and start button text are reloaded right below. Text already
				// inflated from the layout keeps its earlier language.
				conf.locale = myLocale;
				res.updateConfiguration(conf, dm);

				description.setText(getString(tutorialDescriptions[0]));
				startButton
						.setText(getString(R.string.tutorial_start_button));

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// This is set after the listener is attached, so the initial selection can go through the
		// same locale update.
		mySpinner.setSelection(pos);
	}

	private void openPinCodeWindow() {

		Intent i = new Intent(instance, PinCodeActivity.class);
		i.putExtra("pincode_body",
				instance.getString(R.string.pincode_body));
		i.putExtra("verify_message",
				instance.getString(R.string.pincode_confirm));
		i.putExtra("wrong_verify_message",
				instance.getString(R.string.try_again));
		i.putExtra("transparent_activity", true);
		// Here verify_pinocde is true and no user_code is given, unlike the time-out screen's
		// call.
		i.putExtra("verify_pinocde", true);

		startActivityForResult(i, PinCodeActivity.PINCODE_RESULT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == PinCodeActivity.PINCODE_RESULT)
				&& (resultCode == RESULT_OK)) {
			try {
				Intent dialogIntent = new Intent(this, DialogActivity.class);
				dialogIntent.putExtra("dialog_type", 0);
				dialogIntent
						.putExtra("dialog_body",
								getString(R.string.successfully_pin_selected));
				dialogIntent.putExtra("dialog_button_text",
						getString(R.string.next));
				// Request code 125 is matched below. Whatever result the dialog returns, the flow
				// moves on to profile creation.
				startActivityForResult(dialogIntent, 125);
				
				// The PIN is stored after the dialog is started. TimeIsUpActivity reads the same
				// key back when it opens its PIN check.
				preference.putString("CHOSEN_PINCODE",
						data.getStringExtra("pincode_result"));
				preference.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 125) {
			try {

				startActivity(new Intent(this, CreateProfileActivity.class));
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean swipeRight(int position) {
		boolean result = false;
		if (totalSwipeScreens <= position) {
			openPinCodeWindow();
		} else {
			if (position == 1)
				openPinCodeWindow();

			onFragmentScreen(position);
			if (1 <= position) {
				startButton.setVisibility(View.VISIBLE);
			}
			try {
				description.setText(getString(tutorialDescriptions[position]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			carousel.drawCircles(position);
			flipper.showNext();
			mySpinner.setVisibility(View.GONE);
			result = true;
		}

		return result;
	}

	@Override
	public boolean swipeLeft(int position) {
		// Any non-negative position goes back one screen, hides the start button and shows the
		// spinner again. A negative position changes nothing and returns false.
		boolean result = false;
		if (position >= 0) {
			onFragmentScreen(position);
			startButton.setVisibility(View.GONE);
			try {
				description.setText(getString(tutorialDescriptions[position]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			carousel.drawCircles(position);
			flipper.showPrevious();
			mySpinner.setVisibility(View.VISIBLE);
			result = true;
		}

		return result;

	}

	@Override
	public void onTap() {
	}

	private void onFragmentScreen(int position) {
		// At fragmentScreen the cubes titles appear after 380 ms. At any other position they are
		// hidden after 80 ms, but only if they were shown, so repeated swipes away post nothing.
		if (position != fragmentScreen) {

			if (fragmentShown) {
				// The Handler is created on the UI thread here, and the nested runOnUiThread calls
				// keep the visibility change and the flag update on that thread.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										cubesTitles
												.setVisibility(View.GONE);
										fragmentShown = false;
									}
								});
							}
						});
					}
				}, 80L);

			}
		} else {

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									cubesTitles
											.setVisibility(View.VISIBLE);
									fragmentShown = true;
								}
							});
						}
					});

				}
			}, 380L);

		}
	}

	/**
	 * Spinner adapter that draws each language as its name plus a flag, in both the closed spinner
	 * and its drop-down list.
	 */
	public class MyAdapter extends ArrayAdapter {

		public MyAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View row = getLayoutInflater().inflate(
					R.layout.custom_spinner, parent, false);
			TextView tvLanguage = (TextView) row
					.findViewById(R.id.tvLanguage);
			tvLanguage.setText(languageNames[position]);
			tvLanguage.setTextColor(Color.BLACK);
			// Text is 0.04 of the screen scale computed by pixelsToSp.
			tvLanguage.setTextSize(pixelsToSp((float) 0.04));
			final ImageView img = (ImageView) row
					.findViewById(R.id.imgLanguage);
			// getIdentifier returns 0 when no drawable named flag_ plus the tag exists.
			img.setImageResource(getIntResourceByName("drawable",
					languages[position].getFlag()));
			return row;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}
	}

	/**
	 * Holds a display name and a tag. The flag drawable name is derived as flag_ plus the tag,
	 * e.g. ja gives flag_ja.
	 */
	protected class Language {
		String name = null;
		String flag = null;
		String tag;

		public Language() {
		}

		public Language(String Name, String Tag) {
			this.name = Name;
			flag = "flag_" + Tag;
			tag = Tag;
		}

		public String getName() {
			return name;
		}

		public String getFlag() {
			return flag;
		}

		public String getTag() {
			return tag;
		}
	}

	/**
	 * Looks up a resource id by name and type in this app's package; 0 means it was not found.
	 */
	public int getIntResourceByName(String type, String name) {
		String packageName = ctx.getPackageName();
		return ctx.getResources().getIdentifier(name, type, packageName);
	}

	/**
	 * Uses the same scaling as the time-out screen: the fraction multiplies the square root of
	 * width times height, then the result is divided by scaledDensity. For example, on 720 by 1280
	 * with scaledDensity 2, sqrt is 960, and 0.04 gives 38.4 px, or 19.2 sp.
	 */
	public float pixelsToSp(float px) {
		int screenSize;
		screenSize = screenHeight * screenWidth;
		float pixel = (float) (px * Math.sqrt(screenSize));
		return pixel / getResources().getDisplayMetrics().scaledDensity;
	}

}

/*
 * Shows a child profile's selected contacts as a dial list, and lets the user add contacts after
 * passing a PIN prompt. During onCreate, setBundle reads the profile from the PROFILE_KEY extra.
 * Each onResume then rebuilds either the list or the tap-to-add label from that profile. A
 * RESULT_OK from PinCodeActivity starts ContactListActivity. The list it returns is saved to the
 * profile through ProfilesManager and handed back to the caller in onBackPressed. Sounds play on a
 * background SoundTask that reuses one shared MediaPlayer.
 */
package com.evlelor.game.yoob.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.adapter.DialListAdapter;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.interfaces.IDialAdapter;
import com.evlelor.game.yoob.models.parental.ContactListActivity;
import com.evlelor.game.yoob.pincode.activities.PinCodeActivity;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;

public class DialerActivity extends Activity implements IDialAdapter {
	public final static String NEW_CONTACT_LIST = "new_contact_list";
	public final static String PROFILE_KEY = "child_profile";
	public static int ACTIVITY_RESULT_CODE = 148;
	private DialListAdapter adapter;
	private ImageView backButton;
	private TextView addContacts;
	private boolean emptyContacts = false;
	/**
	 * Blocks a second PIN prompt from repeated taps; onResume clears it so the label works again
	 * after returning.
	 */
	private boolean tapped = false;
	/**
	 * List returned to the caller on back. It starts as the profile's stored list and is replaced
	 * when ContactListActivity returns a new one.
	 */
	private String newContactList;
	private Profile currentProfile;
	private final Activity instance = this;
	private ListView contactList;
	/**
	 * Shared by every SoundTask; each task resets it, so a new sound stops the one already
	 * playing.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private int whip[] = { R.raw.whip1, R.raw.whip2, R.raw.whip3 };
	Context ctx;
	Preference preference;
	private ProfilesManager profilesManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialer);
		Log.e("exra", "ONCREATE");

		// The immersive sticky flags need API 19, so older devices keep the system bars.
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

		this.ctx = this;
		UserAppsActivity.RETURN_ACTIVITY = getClass().getName();
		profilesManager = new ProfilesManager(this);
		preference = GlobalValues.getPreference();
		backButton = (ImageView) findViewById(R.id.back_button);
		addContacts = (TextView) findViewById(R.id.tap_to_add);
		// Must run before onResume, because setAdapter dereferences currentProfile; if setBundle
		// calls finish here, onResume is skipped.
		setBundle();
		setSquareSize(backButton, 0.07f, 0.045f);
		findViewById(R.id.back_button_container).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Math.random() * 1000 gives 0 to 999, and modulo 3 picks an index; for
						// example 0.4567 gives 456, 456 % 3 = 0, so whip1 plays.
						playVoice(whip[(int) (Math.random() * 1000)
								% whip.length]);
						onBackPressed();

					}

				});
		addContacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The PIN prompt opens only when the list is empty, and only once until the next
				// onResume.
				if (emptyContacts && !tapped) {
					tapped = true;
					openPinCodeWindow();
				}
			}
		});
		// Plays once per creation, because onDestroy sets the flag back to true.
		if (UserAppsActivity.phoneVoice) {
			playVoice(R.raw.phone);
			UserAppsActivity.phoneVoice = false;
		}
	}

	@Override
	public void onBackPressed() {
		Intent resultIntent = new Intent();
		// This literal key equals NEW_CONTACT_LIST, the key that onActivityResult reads.
		resultIntent.putExtra("new_contact_list", newContactList);
		setResult(RESULT_OK, resultIntent);
		adapter = null;
		System.gc();
		super.onBackPressed();
	}

	@Override
	public void dialNumber(String number) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call; the
		// string is parsed as given, so it should carry its scheme, such as tel:.
		Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
		startActivity(callIntent);
	}

	@Override
	public int getIntResourceByName(String type, String name) {
		String packageName = getPackageName();
		// getIdentifier returns 0 when no resource of that type and name exists.
		return getResources().getIdentifier(name, type, packageName);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		UserAppsActivity.homeKeyLock.lock(UserAppsActivity.userAppsActivity);
		tapped = false;

		setAdapter();
		super.onResume();
	}

	public void setAdapter() {
		// A stored list of two characters or fewer counts as empty; three or more builds the list.
		if (currentProfile.getSelectedContacts().length() > 2) {
			((TextView) findViewById(R.id.tap_to_add)).setVisibility(View.GONE);
			emptyContacts = false;
			adapter = new DialListAdapter(this,
					currentProfile.getSelectedContacts(), this,
					GlobalValues.getScreenWidth(), GlobalValues
							.getScreenHeight());
			contactList = ((ListView) findViewById(R.id.contact_list));
			contactList.setVisibility(View.VISIBLE);
			contactList.setAdapter(adapter);
			contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Any exception from the adapter's click handling is printed, and the list
					// stays as it was.
					try {
						UserAppsActivity.homeKeyLock.unlock();
						adapter.onItemClicked(position);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} else {
			// Text size is 0.035 of the screen's square-root area, converted to sp by pixelsToSp.
			emptyContacts = true;
			((TextView) findViewById(R.id.tap_to_add))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tap_to_add))
					.setTextSize(pixelsToSp(0.035f));
			((ListView) findViewById(R.id.contact_list))
					.setVisibility(View.GONE);

		}

	}

	/**
	 * Scales a fraction by the square root of the screen area, then divides by scaledDensity. For
	 * 1080x1920 the root is 1440, so 0.035 gives 50.4 px, which is 16.8 sp at scaledDensity 3.
	 */
	public float pixelsToSp(float px) {
		int screenSize = GlobalValues.getScreenHeight()
				* GlobalValues.getScreenWidth();
		float scaled = (float) (px * Math.sqrt(screenSize));
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;

		return scaled / scaledDensity;
	}

	private void openPinCodeWindow() {

		String chosenPinCode = "";

		try {
			// Stays empty when no PIN is stored or reading the preference fails.
			chosenPinCode = preference.getString("CHOSEN_PINCODE", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		final Intent i = new Intent(instance, PinCodeActivity.class);
		i.putExtra("pincode_body",
				instance.getString(R.string.pincode_confirm));
		i.putExtra("verify_message",
				instance.getString(R.string.pincode_confirm));
		i.putExtra("wrong_verify_message",
				instance.getString(R.string.try_again));
		i.putExtra("transparent_activity", true);
		i.putExtra("verify_pinocde", false);
		i.putExtra("user_code", chosenPinCode);
		// onActivityResult handles the outcome under PINCODE_RESULT.
		startActivityForResult(i, PinCodeActivity.PINCODE_RESULT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PinCodeActivity.PINCODE_RESULT && resultCode == RESULT_OK) {
			// This text shows while ContactListActivity starts; it is restored to tap_to_add when
			// that activity returns.
			addContacts.setText(getString(R.string.dialer_please_wait));
			try {
				startContactList();
			} catch (Exception e) {

				e.printStackTrace();
			}

		} else if (requestCode == ContactListActivity.ACTIVITY_RESULT_CODE
				&& resultCode == RESULT_OK) {
			if (addContacts.getVisibility() == View.VISIBLE)
				addContacts.setText(getString(R.string.tap_to_add));
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				newContactList = bundle.getString(NEW_CONTACT_LIST);

				// The profile is updated in memory and persisted. onResume runs after this
				// callback and rebuilds the list from the new contacts.
				currentProfile.setSelectedContacts(bundle
						.getString(NEW_CONTACT_LIST));

				profilesManager.updateProfile(currentProfile,
						currentProfile.getId());
			}
		} else if (requestCode == ContactListActivity.ACTIVITY_RESULT_CODE
				&& resultCode == RESULT_CANCELED) {
			if (addContacts.getVisibility() == View.VISIBLE)
				addContacts.setText(getString(R.string.tap_to_add));
		}
	}

	public void startContactList() {

		try {
			final Intent userInterface = new Intent(this,

			ContactListActivity.class);

			userInterface.putExtra(PROFILE_KEY, currentProfile);

			userInterface.putExtra("selected_contacts",
					currentProfile.getSelectedContacts());

			startActivityForResult(userInterface,
					ContactListActivity.ACTIVITY_RESULT_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Both sizes are fractions of the square root of the screen area, truncated to whole pixels.
	 * On 1080x1920 the back button's 0.07 and 0.045 give 100 x 64 px. The view must already have
	 * layout params.
	 */
	public void setSquareSize(View view, float height, float width) {
		int screenSize = GlobalValues.getScreenHeight()
				* GlobalValues.getScreenWidth();
		float heightPx = (float) (height * Math.sqrt(screenSize));
		float widthPx = (float) (width * Math.sqrt(screenSize));
		view.getLayoutParams().height = (int) heightPx;
		view.getLayoutParams().width = (int) widthPx;
	}

	private void playVoice(int resource) {
		// Runs playback setup off the UI thread, so the prepare step does not block the screen.
		new SoundTask().execute(resource);
	}

	@Override
	protected void onDestroy() {
		Log.e("exra", "ON DESTROY");
		// Re-arms the phone sound for the next time this activity is created.
		UserAppsActivity.phoneVoice = true;
		
		try {
			// adapter is null when the list was empty or after onBackPressed; the catch absorbs
			// that case.
			adapter.cleanCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}

	protected class SoundTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... resource) {
			AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(
					resource[0]);
			try {
				// Returns the shared player to idle, so setDataSource is allowed on a player that
				// was already used.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getDeclaredLength());
				mediaPlayer.prepare();
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.seekTo(0);
						mediaPlayer.start();

					}
				});
				// Any failure in this block is ignored silently, so a sound that cannot load
				// simply does not play.
				afd.close();
			} catch (Exception e) {
			}

			return null;
		}

	}

	/**
	 * With no extras, or a value that is not a Profile (null included), the activity finishes.
	 */
	public void setBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				currentProfile = bundle
						.getParcelable(PROFILE_KEY);

				if (!(currentProfile instanceof Profile)) {
					finish();
				} else {

					newContactList = currentProfile.getSelectedContacts();

				}
			} catch (Exception e) {

				e.printStackTrace();
			}

		} else {
			finish();
		}
	}

}

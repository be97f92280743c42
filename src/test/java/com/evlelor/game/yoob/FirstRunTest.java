/*
 * Drives the app's first-run and profile screens under Robolectric as a user would. Each screen is
 * started with the intent the previous one recorded, real views are clicked, and results are
 * handed back through receiveResult, so every transition between activities is checked.
 * assertStarted consumes the next recorded intent, so its calls must follow the order in which the
 * screens launched things. storeChildren seeds two profiles and the PIN "2468" through
 * ProfilesManager and the shared Preference from GlobalValues, and several tests build on that
 * state.
 */
package com.evlelor.game.yoob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlelor.game.yoob.activities.ChoosePictureActivity;
import com.evlelor.game.yoob.activities.CreatedProfileDialogActivity;
import com.evlelor.game.yoob.activities.DialogActivity;
import com.evlelor.game.yoob.activities.SelectAppsActivity;
import com.evlelor.game.yoob.activities.SelectProfileActivity;
import com.evlelor.game.yoob.activities.SplashActivity;
import com.evlelor.game.yoob.activities.TimeIsUpActivity;
import com.evlelor.game.yoob.activities.TutorialActivity;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.models.parental.ParentMainActivity;
import com.evlelor.game.yoob.pincode.activities.PinCodeActivity;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;
import com.evlelor.game.yoob.registration.activities.CreateProfileActivity;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: the first run and the profile screens, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	/**
	 * Used for the package name, the launch intent and the application-wide record of started
	 * activities.
	 */
	private Application app;

	@Before
	public void setUp() {
		// Fetched again before every test because Robolectric gives each test a fresh Application.
		app = RuntimeEnvironment.getApplication();
		// the sounds are placeholders the player must accept, as a device would
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@Test
	public void launcherShowsSplashThenTutorialWhenNoProfileExists() throws Exception {
		// Resolves the launcher entry from the manifest, so this checks which activity the
		// launcher really opens, not only which one the test picks.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		// frames only as the clock moves: the endless loading spin would keep idle() busy for ever
		ShadowChoreographer.setPaused(true);
		// The splash moves on by itself, and there is no view to click.
		SplashActivity splash = start(SplashActivity.class, launch);
		Intent next = null;
		// Sleeps in real time between main-looper drains so that work timed by the wall clock or
		// posted from other threads can land; it gives up after 50 rounds of 100 ms, about five
		// seconds, leaving next null.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			idle();
			// The splash's start is read from the application's record because the splash itself
			// may already be finishing.
			next = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(SelectProfileActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// With no profile stored yet, the chooser must hand over to the tutorial and close itself.
		SelectProfileActivity chooser = start(SelectProfileActivity.class, next);
		assertStarted(TutorialActivity.class, chooser);
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void tutorialChangesLanguageSwipesAndSetsThePin() throws Exception {
		// A null intent lets Robolectric build a default one; these screens need no extras to
		// open.
		TutorialActivity tutorial = start(TutorialActivity.class, null);
		TextView description = tutorial.findViewById(R.id.tutorial_description);
		Spinner languages = tutorial.findViewById(R.id.spinner);
		// The spinner lists 12 languages; row 2 is checked for its flag resource, so a reordered
		// language list fails here first.
		assertEquals(12, languages.getCount());
		View germanRow = languages.getAdapter().getView(2, null, languages);
		assertEquals(R.drawable.flag_de, shadowOf(((ImageView) germanRow.findViewById(R.id.imgLanguage))
				.getDrawable()).getCreatedFromResId());
		// idle() lets the selection listener, which runs through the main looper, switch the texts
		// before they are read back.
		languages.setSelection(2);
		idle();
		assertEquals("Ein sicherer Ort für Ihr Kind zum Spielen, Schauen und Lernen", description.getText().toString());
		assertEquals("Starten", ((TextView) tutorial.findViewById(R.id.start_button)).getText().toString());

		// A leftward swipe from x 300 to x 20 advances one page: the first dot turns empty and the
		// second filled, and the start button shows.
		fling(tutorial.findViewById(R.id.swipe_tutorial), 300, 20);
		ViewGroup dots = (ViewGroup) ((ViewGroup) tutorial.findViewById(R.id.circles_container)).getChildAt(0);
		assertEquals(R.drawable.carousel_empty_ball, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.carousel_ball, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.start_button).getVisibility());

		// No tap precedes this, so the PIN screen's start was already recorded by the steps above.
		Intent pinIntent = assertStarted(PinCodeActivity.class, tutorial);
		PinCodeActivity pin = start(PinCodeActivity.class, pinIntent);
		TextView body = pin.findViewById(R.id.pincode_body);
		// The first four digits are the choice, and a second entry must match them; a mismatch
		// shows try again and keeps the screen open without forgetting the first entry, so
		// retyping it finishes with RESULT_OK.
		typePin(pin, "1234");
		assertEquals(tutorial.getString(R.string.pincode_confirm), body.getText().toString());
		typePin(pin, "1235");
		assertEquals(tutorial.getString(R.string.try_again), body.getText().toString());
		assertFalse(pin.isFinishing());
		typePin(pin, "1234");
		assertTrue(pin.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());

		// Feeding the PIN result into the tutorial is what stores it under CHOSEN_PINCODE and
		// opens the confirmation dialog.
		shadowOf(tutorial).receiveResult(pinIntent, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
		assertEquals("1234", GlobalValues.getPreference().getString("CHOSEN_PINCODE", null));
		Intent dialogIntent = assertStarted(DialogActivity.class, tutorial);
		DialogActivity dialog = start(DialogActivity.class, dialogIntent);
		assertEquals(tutorial.getString(R.string.successfully_pin_selected),
				((TextView) dialog.findViewById(R.id.dialog_body)).getText().toString());
		// The confirmation has a single button; the second one is hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_button2).getVisibility());
		dialog.findViewById(R.id.dialog_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

		// The dialog's result carries no data; RESULT_OK alone moves the tutorial on to the
		// profile form, and the tutorial closes.
		shadowOf(tutorial).receiveResult(dialogIntent, Activity.RESULT_OK, null);
		assertStarted(CreateProfileActivity.class, tutorial);
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void createProfilePicksPictureAndAppsThenSavesAndMovesOn() throws Exception {
		CreateProfileActivity form = start(CreateProfileActivity.class, null);
		((EditText) form.findViewById(R.id.child_name)).setText("Dana");
		// DatePicker months are zero-based, so 4 is May; only the year is checked in the shown
		// text.
		pickDate(form, 2018, 4, 20);
		assertTrue(((TextView) form.findViewById(R.id.birth_date)).getText().toString().contains("2018"));
		// Picking the girl button is what later makes isMale false.
		form.findViewById(R.id.girl_button).performClick();

		((FrameLayout) form.findViewById(R.id.avatar_box)).getChildAt(0).performClick();
		Intent pictureIntent = assertStarted(ChoosePictureActivity.class, form);
		ChoosePictureActivity pictures = start(ChoosePictureActivity.class, pictureIntent);
		AdapterView<?> grid = pictures.findViewById(R.id.pictures_grid);
		// Position and id 3 make the stored image id "profile_photo_3".
		grid.performItemClick(null, 3, 3);
		assertTrue(pictures.isFinishing());
		// The chooser's own result code and intent are passed on unchanged, so the form receives
		// exactly what the chooser set.
		shadowOf(form).receiveResult(pictureIntent, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());

		nextButton(form).performClick();
		Intent appsIntent = assertStarted(SelectAppsActivity.class, form);
		SelectAppsActivity appsScreen = start(SelectAppsActivity.class, appsIntent);
		ListView apps = appsScreen.findViewById(R.id.apps_list);
		// Finds the row whose ApplicationInfo is this app's own package; if several rows match,
		// the last one wins.
		int own = -1;
		for (int i = 0; i < apps.getCount(); i++) {
			if (app.getPackageName().equals(((android.content.pm.ApplicationInfo) apps.getItemAtPosition(i)).packageName)) {
				own = i;
			}
		}
		apps.performItemClick(null, own, own);
		// The left footer button confirms the selection and returns it with RESULT_OK.
		appsScreen.findViewById(R.id.footer_left_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(appsScreen).getResultCode());
		// Receiving the apps result is the step that saves the profile: the store is read back
		// right after it.
		shadowOf(form).receiveResult(appsIntent, Activity.RESULT_OK, shadowOf(appsScreen).getResultIntent());

		List<Profile> stored = new ProfilesManager(form).getAllProfiles();
		assertEquals(1, stored.size());
		Profile dana = stored.get(0);
		assertEquals("Dana", dana.getName());
		assertFalse(dana.isMale());
		assertEquals("profile_photo_3", dana.getProfileImageId());
		// The chosen apps are kept as a JSON array string of package names.
		assertEquals("[\"" + app.getPackageName() + "\"]", dana.getSelectedApps());
		assertTrue(form.isFinishing());

		// The confirmation screen is started from the intent the form recorded, so it shows the
		// saved name.
		CreatedProfileDialogActivity created = start(CreatedProfileDialogActivity.class,
				assertStarted(CreatedProfileDialogActivity.class, form));
		assertEquals("Dana", ((TextView) created.findViewById(R.id.created_child_name)).getText().toString());
		created.findViewById(R.id.created_ok_button).performClick();
		// The OK button returns to the chooser and closes the confirmation.
		Intent chooser = assertStarted(SelectProfileActivity.class, created);
		assertTrue(created.isFinishing());
		// with one profile the chooser goes straight on to that child's home screen
		Intent play = assertStarted(UserAppsActivity.class, start(SelectProfileActivity.class, chooser));
		assertEquals("Dana", ((Profile) play.getParcelableExtra("child_profile")).getName());
	}

	@Test
	public void createProfileRefusesMissingShortLongAndFutureInputs() throws Exception {
		CreateProfileActivity form = start(CreateProfileActivity.class, null);
		// Nothing is filled in, so the form only shows a toast that begins with please_select.
		nextButton(form).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(form.getString(R.string.please_select)));
		EditText name = form.findViewById(R.id.child_name);
		ImageView nameState = form.findViewById(R.id.name_icon_state);
		// One character is too short and sets the error icon.
		name.setText("A");
		assertEquals(R.drawable.error_circle_icon, shadowOf(nameState.getDrawable()).getCreatedFromResId());
		// Thirteen characters is one over the limit of 12, which the toast states.
		name.setText("Abcdefghijklm");
		assertEquals(form.getString(R.string.max) + " 12 " + form.getString(R.string.chars), ShadowToast.getTextOfLatestToast());
		// The name stays over the limit, and this is what blocks the later attempt.
		name.setText("Abcdefghijklmn");
		assertEquals(R.drawable.error_circle_icon, shadowOf(nameState.getDrawable()).getCreatedFromResId());
		Calendar future = Calendar.getInstance();
		future.add(Calendar.YEAR, 1);
		// The first of January of next year lies in the future and is refused with invalid_date.
		pickDate(form, future.get(Calendar.YEAR), 0, 1);
		assertEquals(form.getString(R.string.invalid_date), ShadowToast.getTextOfLatestToast());
		// A past date, then the boy button, leave the name as the only fault.
		pickDate(form, 2018, 4, 20);
		form.findViewById(R.id.boy_button).performClick();
		// picture (the boy's default) and date and gender are set; the too long name still stops it
		nextButton(form).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains(form.getString(R.string.please_select_name)));
		// Nothing was started, so the refused form stays where it is.
		assertNull(shadowOf(form).getNextStartedActivity());

		// The first back press only warns; the second one within the same run finishes the form.
		form.onBackPressed();
		assertFalse(form.isFinishing());
		assertEquals(form.getString(R.string.tap_again_to_exit), ShadowToast.getTextOfLatestToast());
		form.onBackPressed();
		assertTrue(form.isFinishing());
	}

	@Test
	public void chooserChangesChildGoesToPlayAndOpensParentalControlWithThePin() throws Exception {
		// The chooser opens on the first stored child.
		storeChildren();
		SelectProfileActivity chooser = start(SelectProfileActivity.class, null);
		TextView name = chooser.findViewById(R.id.child_name);
		assertEquals("Dana", name.getText().toString());
		// Swiping left moves to the second child; the right arrow is hidden there because no child
		// follows.
		fling(chooser.findViewById(R.id.profile_details), 300, 20);
		assertEquals("Omer", name.getText().toString());
		assertEquals(View.GONE, chooser.findViewById(R.id.right_arrow).getVisibility());
		chooser.findViewById(R.id.left_arrow_container).performClick();
		assertEquals("Dana", name.getText().toString());
		// Going left past the first child shows the new-profile panel in place of the profile
		// details.
		chooser.findViewById(R.id.left_arrow_container).performClick();
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.new_profile_fragment).getVisibility());
		assertEquals(View.GONE, chooser.findViewById(R.id.profile_details).getVisibility());
		chooser.findViewById(R.id.right_arrow_container).performClick();
		// Two taps right go from the panel back through the first child to the second.
		chooser.findViewById(R.id.right_arrow_container).performClick();
		assertEquals("Omer", name.getText().toString());

		// Parental control asks for the PIN stored by storeChildren.
		chooser.findViewById(R.id.parental_control).performClick();
		Intent pinIntent = assertStarted(PinCodeActivity.class, chooser);
		PinCodeActivity pin = start(PinCodeActivity.class, pinIntent);
		// A wrong PIN shows try again and keeps the PIN screen open, and the right one then
		// passes.
		typePin(pin, "1111");
		assertEquals(chooser.getString(R.string.try_again), ((TextView) pin.findViewById(R.id.pincode_body)).getText().toString());
		typePin(pin, "2468");
		shadowOf(chooser).receiveResult(pinIntent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
		// The parental screen receives the child shown when the PIN was asked for.
		Intent parent = assertStarted(ParentMainActivity.class, chooser);
		assertEquals("Omer", ((Profile) parent.getParcelableExtra("child_profile")).getName());

		chooser.findViewById(R.id.parental_control).performClick();
		pinIntent = assertStarted(PinCodeActivity.class, chooser);
		pin = start(PinCodeActivity.class, pinIntent);
		// Closing the PIN screen with x_button hands back a result that opens nothing.
		pin.findViewById(R.id.x_button).performClick();
		shadowOf(chooser).receiveResult(pinIntent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
		assertNull(shadowOf(chooser).getNextStartedActivity());

		// Go starts play for the child on screen and closes the chooser.
		chooser.findViewById(R.id.go_button).performClick();
		Intent play = assertStarted(UserAppsActivity.class, chooser);
		assertEquals("Omer", ((Profile) play.getParcelableExtra("child_profile")).getName());
		assertTrue(chooser.isFinishing());

		SelectProfileActivity again = start(SelectProfileActivity.class, null);
		// The add_child button opens the profile form.
		again.findViewById(R.id.add_child).performClick();
		assertStarted(CreateProfileActivity.class, again);
	}

	@Test
	public void chooserBackFromAChildsRemovalShowsAndPlaysAChildStillStored() throws Exception {
		storeChildren();
		// Built through a controller so the same chooser instance can be paused and resumed.
		ActivityController<SelectProfileActivity> controller = Robolectric.buildActivity(SelectProfileActivity.class).setup();
		SelectProfileActivity chooser = controller.get();
		chooser.findViewById(R.id.right_arrow_container).performClick();
		assertEquals("Omer", ((TextView) chooser.findViewById(R.id.child_name)).getText().toString());
		// Removes the second stored child while it is the one on screen.
		assertTrue(new ProfilesManager(chooser).removeProfile(1));
		// Resuming makes the chooser reload and fall back to a child still stored, so go cannot
		// start play for the removed one.
		controller.pause().resume();
		assertEquals("Dana", ((TextView) chooser.findViewById(R.id.child_name)).getText().toString());
		chooser.findViewById(R.id.go_button).performClick();
		assertEquals("Dana", ((Profile) assertStarted(UserAppsActivity.class, chooser).getParcelableExtra("child_profile")).getName());
	}

	@Test
	public void chooserSendsAChildWhoseTimeIsUsedToTimeIsUp() throws Exception {
		storeChildren();
		ProfilesManager manager = new ProfilesManager(Robolectric.buildActivity(Activity.class).create().get());
		Profile dana = manager.getAllProfiles().get(0);
		// A limit of 1 with 60 already played, dated today's day of the month so the time counts
		// as today's.
		dana.setTimeLimit(1);
		dana.addPlayedToday(60);
		dana.setLastPlayedDay(Calendar.getInstance().get(Calendar.DATE));
		// updateProfile writes the changes back under the profile's id; the chooser reads them
		// from the store.
		manager.updateProfile(dana, dana.getId());

		SelectProfileActivity chooser = start(SelectProfileActivity.class, null);
		chooser.findViewById(R.id.go_button).performClick();
		assertStarted(TimeIsUpActivity.class, chooser);
	}

	@Test
	public void awakeReopensTheLastChildEveryTime() throws Exception {
		storeChildren();
		Preference preference = GlobalValues.getPreference();
		// AWAKE with LATEST_PROFILE_POSITION 1 makes the chooser skip choosing and reopen the
		// second child.
		preference.putBoolean("AWAKE", true);
		preference.putInt("LATEST_PROFILE_POSITION", 1);
		preference.commit();
		// Run twice to show the first reopening leaves the flag and the position in place.
		for (int resume = 0; resume < 2; resume++) {
			SelectProfileActivity chooser = start(SelectProfileActivity.class, null);
			Intent play = assertStarted(UserAppsActivity.class, chooser);
			assertEquals("Omer", ((Profile) play.getParcelableExtra("child_profile")).getName());
		}
	}

	@Test
	public void timeIsUpIgnoresBackAndNeedsThePinForMoreTimeOrExit() throws Exception {
		storeChildren();
		Profile dana = new ProfilesManager(Robolectric.buildActivity(Activity.class).create().get()).getAllProfiles().get(0);
		Intent intent = new Intent(app, TimeIsUpActivity.class).putExtra("child_profile", dana);
		TimeIsUpActivity timeIsUp = start(TimeIsUpActivity.class, intent);
		// Back is ignored: the screen stays open.
		timeIsUp.onBackPressed();
		assertFalse(timeIsUp.isFinishing());

		timeIsUp.findViewById(R.id.more_time).performClick();
		Intent pinIntent = assertStarted(PinCodeActivity.class, timeIsUp);
		// The PIN screen gets the stored PIN as its user_code extra to check against.
		assertEquals("2468", pinIntent.getStringExtra("user_code"));
		// A passed PIN opens the parental screen, whose new_time_limit of 45 is saved to the
		// profile before play resumes.
		shadowOf(timeIsUp).receiveResult(pinIntent, Activity.RESULT_OK, new Intent());
		Intent parent = assertStarted(ParentMainActivity.class, timeIsUp);
		shadowOf(timeIsUp).receiveResult(parent, Activity.RESULT_OK, new Intent().putExtra("new_time_limit", 45));
		assertEquals(45, new ProfilesManager(timeIsUp).getAllProfiles().get(0).getTimeLimit());
		assertStarted(UserAppsActivity.class, timeIsUp);
		assertTrue(timeIsUp.isFinishing());

		// A second instance started with the same intent checks the exit path separately.
		TimeIsUpActivity second = start(TimeIsUpActivity.class, intent);
		second.findViewById(R.id.exit).performClick();
		pinIntent = assertStarted(PinCodeActivity.class, second);
		shadowOf(second).receiveResult(pinIntent, Activity.RESULT_OK, new Intent());
		// After the PIN, exit closes the screen and starts nothing.
		assertTrue(second.isFinishing());
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void profilesSurviveARestartInTheOnePreferenceStore() throws Exception {
		Activity before = Robolectric.buildActivity(Activity.class).create().get();
		// Written through one activity's ProfilesManager and read later through another's.
		new ProfilesManager(before).createNewProfile("Dana", 1262304000000L, false, null, "profile_photo_6",
				"[\"com.example.one\"]", "");
		// a new Preference, as a restarted app makes, reads what the shared one wrote
		Preference fresh = new Preference(app);
		// the games update (Update) tells a first run by comparing the default it gave with ==
		String absent = new String("absent");
		assertSame(absent, fresh.getString("no_such_key", absent));
		fresh.putString("CHOSEN_PINCODE", "1357");
		fresh.commit();
		// A value committed through a fresh Preference is visible through the shared one from
		// GlobalValues.
		assertEquals("1357", GlobalValues.getPreference().getString("CHOSEN_PINCODE", null));

		Activity after = Robolectric.buildActivity(Activity.class).create().get();
		// A manager on a new activity reads back every field written before.
		Profile dana = new ProfilesManager(after).getAllProfiles().get(0);
		assertEquals("Dana", dana.getName());
		assertEquals("profile_photo_6", dana.getProfileImageId());
		assertEquals("[\"com.example.one\"]", dana.getSelectedApps());
	}

	@Test
	public void aProfileAddedAfterARemovalKeepsTheOthersAndSavedFlagsStay() throws Exception {
		ProfilesManager manager = new ProfilesManager(Robolectric.buildActivity(Activity.class).create().get());
		for (String name : new String[] { "Dana", "Omer", "Noa" }) {
			// Three profiles are created, then the first one is removed.
			manager.createNewProfile(name, 1262304000000L, false, null, "profile_photo_6", "[]", "");
		}
		assertTrue(manager.removeProfile(0));
		// A profile added after the removal must not take an id still in use: the third is still
		// found under 2, and the count is 3.
		Profile gal = manager.createNewProfile("Gal", 1262304000000L, true, null, "profile_photo_0", "[]", "");
		assertEquals("Noa", manager.getProfile(2).getName());
		assertEquals("Gal", manager.getProfile(gal.getId()).getName());
		assertEquals(3, manager.getAllProfiles().size());

		gal.setNewAddedAppsFound(true);
		// The flag is only stored after updateProfile, and is read back from the store.
		manager.updateProfile(gal, gal.getId());
		assertTrue(manager.getProfile(gal.getId()).getNewAddedAppsFound());
	}

	// ---------------------------------------------------------------------------------------

	private void storeChildren() throws Exception {
		// Two children are stored, the second one male, and the PIN "2468" is committed to the
		// shared Preference.
		ProfilesManager manager = new ProfilesManager(Robolectric.buildActivity(Activity.class).create().get());
		manager.createNewProfile("Dana", 1262304000000L, false, null, "profile_photo_6", "[]", "");
		manager.createNewProfile("Omer", 1293840000000L, true, null, "profile_photo_0", "[]", "");
		GlobalValues.getPreference().putString("CHOSEN_PINCODE", "2468");
		GlobalValues.getPreference().commit();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs create, start, resume and makes the activity visible, so it is on screen as
		// after a real launch.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void idle() {
		// Runs every task due now on the main looper, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent assertStarted(Class<?> type, Activity from) {
		// Each call consumes one recorded intent; the message names the expected activity when
		// none was recorded.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started, expected " + type.getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The footer's "next": the left view in a left-to-right layout. */
	private static View nextButton(Activity form) {
		// Checking the label first makes the test fail clearly if the footer's views trade places.
		assertEquals(form.getString(R.string.next),
				((TextView) form.findViewById(R.id.footer_left_button_text)).getText().toString());
		return form.findViewById(R.id.footer_left_button);
	}

	private static void pickDate(Activity form, int year, int month, int day) {
		// Tapping the date field opens a DatePickerDialog; the newest dialog is taken and its
		// positive button sends the date to the form.
		form.findViewById(R.id.birth_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void typePin(Activity pin, String digits) {
		for (char digit : digits.toCharArray()) {
			// Digit keys are found by their resource name, "cube_" followed by the digit.
			pin.findViewById(pin.getResources().getIdentifier("cube_" + digit, "id", pin.getPackageName())).performClick();
		}
		// Moves the clock 150 ms so that handling posted with a delay after the last digit runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
	}

	private static void fling(View view, float fromX, float toX) {
		// Three events share one downTime and come 20 ms apart at a fixed y of 100; going from 300
		// to 20 the move lies at 160, and idle() then runs what the gesture posted.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
		idle();
	}
}

/*
 * Drives the child's home screen, UserAppsActivity, under Robolectric. setUp clears the activity's
 * static fields, installs two fake launcher apps, stores the PIN and saves a profile that selects
 * both apps. Each test then calls startHome to build the screen with that profile. Results are
 * read from the grid adapter, from the intents recorded on the activity and application shadows,
 * and from the profile as re-read from storage. Time passes only by idling the main looper, so
 * play time, the time limit and the watchdog advance in exact steps. PIN-guarded flows run a real
 * PinCodeActivity through answerPin, and its result is handed back through receiveResult.
 */
package com.evlelor.game.yoob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlelor.game.yoob.activities.NoInternetConnectionActivity;
import com.evlelor.game.yoob.activities.SelectProfileActivity;
import com.evlelor.game.yoob.activities.TimeIsUpActivity;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.adapter.ContactListAdapter;
import com.evlelor.game.yoob.appsGrid.GridIcon;
import com.evlelor.game.yoob.dialer.DialerActivity;
import com.evlelor.game.yoob.models.camera.activities.CameraGalleryActivity;
import com.evlelor.game.yoob.models.camera.activities.CameraKidActivity;
import com.evlelor.game.yoob.models.hopy.activities.HopyActivity;
import com.evlelor.game.yoob.models.hopy.activities.HopyGameActivity;
import com.evlelor.game.yoob.models.paint.activities.MainPaintActivity;
import com.evlelor.game.yoob.models.parental.ContactListActivity;
import com.evlelor.game.yoob.models.parental.ParentMainActivity;
import com.evlelor.game.yoob.models.recorder.RecorderActivity;
import com.evlelor.game.yoob.models.videos.activities.MusicList;
import com.evlelor.game.yoob.models.videos.activities.VideosNoCategoryList;
import com.evlelor.game.yoob.models.webBrowser.activities.SitesListActivity;
import com.evlelor.game.yoob.pincode.activities.PinCodeActivity;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The child's home screen (issue 5): two installed apps chosen for the child, the built-in tiles,
 * play time, the time limit, parental mode and exit behind the PIN, the phone book and the kiosk lock.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Package names of the two fake apps. setUp installs them, and the profile lists them as its
	 * selected apps.
	 */
	private static final String PUZZLES = "com.example.puzzles";
	private static final String DRUMS = "com.example.drums";
	/**
	 * Stored under CHOSEN_PINCODE. answerPin types it one digit at a time through views named
	 * cube_<digit>, so it must contain only digits.
	 */
	private static final String PIN = "1234";

	private Context app;
	private ProfilesManager profiles;
	private Profile profile;
	/**
	 * Kept so tests can pause and resume the screen, which is how leaving for an app and coming
	 * back is simulated.
	 */
	private ActivityController<UserAppsActivity> controller;
	private UserAppsActivity home;

	@Before
	public void setUp() throws Exception {
		// UserAppsActivity keeps state in static fields that outlive a single test. They are reset
		// first so that one test's launched app, alarm manager or unlock view cannot carry over
		// into the next test.
		UserAppsActivity.THIRD_PARTY_APP = "";
		UserAppsActivity.RETURN_ACTIVITY = UserAppsActivity.class.getName();
		UserAppsActivity.alarmManager = null;
		UserAppsActivity.parentStay = true;
		UserAppsActivity.unlockView = null;
		UserAppsActivity.phoneVoice = true;

		app = RuntimeEnvironment.getApplication();
		install(PUZZLES, "Puzzles");
		install(DRUMS, "Drums");
		// The value is committed before any screen starts, so the home screen finds the PIN on its
		// first read.
		GlobalValues.getPreference().putString("CHOSEN_PINCODE", PIN);
		GlobalValues.getPreference().commit();
		// ProfilesManager is given a plain created Activity as its context. Nothing else from that
		// activity is used.
		profiles = new ProfilesManager(Robolectric.buildActivity(Activity.class).create().get());
		// The second-to-last argument is a JSON array of package names, and the grid's app tiles
		// are built from it.
		profile = profiles.createNewProfile("Dana", 1262304000000L, false, null, "profile_photo_1",
				"[\"" + PUZZLES + "\",\"" + DRUMS + "\"]", "");
	}

	/**
	 * Registers a package whose activity answers ACTION_MAIN with CATEGORY_LAUNCHER, so it can be
	 * found and launched like an installed app. nonLocalizedLabel is the text its tile shows.
	 */
	private void install(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/**
	 * setup() runs the lifecycle up to resumed. idle(0) then runs every task already posted to the
	 * main looper, so the grid is filled before any assertion.
	 */
	private void startHome() {
		Intent intent = new Intent(app, UserAppsActivity.class).putExtra("child_profile", profile);
		controller = Robolectric.buildActivity(UserAppsActivity.class, intent).setup();
		home = controller.get();
		idle(0);
	}

	/**
	 * Advances the paused main looper's clock by the given number of seconds and runs every task
	 * that falls due in that span. With 0 it only drains tasks that are already due.
	 */
	private static void idle(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private GridView grid() {
		return (GridView) home.findViewById(R.id.grid_apps);
	}

	/**
	 * Linear search over the adapter. It returns -1 when no tile has that package name, which
	 * tests use to assert that a tile is gone. Built-in tiles use the form "launch:<name>".
	 */
	private int tile(String packageName) {
		for (int i = 0; i < grid().getAdapter().getCount(); i++) {
			if (((GridIcon) grid().getAdapter().getItem(i)).getPackageName().equals(packageName))
				return i;
		}
		return -1;
	}

	private void tap(String packageName) {
		int position = tile(packageName);
		// performItemClick needs a row view, so one is built fresh with getView and a null
		// convertView. The position is also passed as the id.
		grid().performItemClick(grid().getAdapter().getView(position, null, grid()), position, position);
	}

	private Profile stored() {
		// Reads the profile back from storage rather than using the in-memory object, so
		// assertions see what the home screen actually saved.
		return profiles.getProfile(profile.getId());
	}

	/** Types the code on the PIN screen the intent starts and hands its result back to the caller. */
	private void answerPin(Activity caller, Intent pinIntent, String code) {
		// setup() brings the PIN screen to resumed. Its digit buttons are then looked up by
		// resource name, one cube_<digit> id per digit.
		PinCodeActivity pin = Robolectric.buildActivity(PinCodeActivity.class, pinIntent).setup().get();
		for (char digit : code.toCharArray())
			pin.findViewById(pin.getResources().getIdentifier("cube_" + digit, "id", pin.getPackageName())).performClick();
		// One second of idling lets the PIN screen act on the last digit before its state is
		// checked.
		idle(1);
		// A wrong code leaves the screen open. Tapping its x button closes it, so there is always
		// a result code and intent to hand back.
		if (!pin.isFinishing())
			pin.findViewById(R.id.x_button).performClick();
		// Delivers the PIN screen's result to the caller's onActivityResult, with the same intent
		// the caller used to start it.
		shadowOf(caller).receiveResult(pinIntent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
	}

	/**
	 * Clicks a PIN-guarded button and checks that PinCodeActivity was started for result with
	 * request code 102.
	 */
	private IntentForResult openPinFrom(int buttonId) {
		home.findViewById(buttonId).performClick();
		IntentForResult pin = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(PinCodeActivity.class.getName(), pin.intent.getComponent().getClassName());
		assertEquals(102, pin.requestCode);
		// Draining this entry matters: otherwise the next getNextStartedActivity in the test would
		// return the PIN start instead of the screen under test.
		shadowOf(home).getNextStartedActivity(); // the same start, in the plain list
		return pin;
	}

	@Test
	public void gridShowsTheChosenAppsAndTheBuiltInTiles() {
		startHome();
		assertEquals(3, grid().getNumColumns());
		String[] builtIn = {"tube", "music", "books", "paint", "camera", "recorder", "gallery", "hopy", "web", "phone"};
		for (String name : builtIn)
			assertTrue(name, tile("launch:" + name) >= 0);
		View puzzles = grid().getAdapter().getView(tile(PUZZLES), null, grid());
		assertEquals("Puzzles", ((TextView) puzzles.findViewById(R.id.grid_tile_label)).getText().toString());
		assertTrue(tile(DRUMS) >= 0);
		assertTrue(tile("com.king.candycrushsaga") >= 0);
		// Ten built-in tiles, plus the two installed apps, plus two more. The promoted package
		// checked above is one of those two; the other is not checked by name.
		assertEquals(builtIn.length + 2 + 2, grid().getAdapter().getCount());
	}

	@Test
	public void eachBuiltInTileOpensItsScreenAndTheOnlineOnesAskForTheInternet() {
		startHome();
		// Each row holds the tile name, the screen it must open, an extra that screen must receive
		// (null means not checked), and whether the tile needs the internet.
		Object[][] tiles = {
				{"tube", VideosNoCategoryList.class, "child_profile", true}, {"music", MusicList.class, "child_profile", true},
				{"books", HopyGameActivity.class, "game_url", false}, {"paint", MainPaintActivity.class, "child_profile", false},
				{"camera", CameraKidActivity.class, "child_profile", false}, {"recorder", RecorderActivity.class, "child_name", false},
				{"gallery", CameraGalleryActivity.class, "child_name", false}, {"hopy", HopyActivity.class, null, true},
				{"web", SitesListActivity.class, null, true}, {"phone", DialerActivity.class, "child_profile", false}};
		// Every tap records exactly one started intent, so popping one per row keeps the rows and
		// the intents in step.
		for (Object[] t : tiles) {
			tap("launch:" + t[0]);
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(t[0].toString(), ((Class<?>) t[1]).getName(), started.getComponent().getClassName());
			if (t[2] != null)
				assertTrue(t[0].toString(), started.hasExtra(t[2].toString()));
			if ("child_name".equals(t[2]))
				assertEquals("Dana", started.getStringExtra("child_name"));
		}

		// With no active network, the online tiles start NoInternetConnectionActivity instead,
		// while the offline tiles still open their own screens.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (Object[] t : tiles) {
			tap("launch:" + t[0]);
			String started = shadowOf(home).getNextStartedActivity().getComponent().getClassName();
			assertEquals(t[0].toString(), ((Boolean) t[3]) ? NoInternetConnectionActivity.class.getName() : ((Class<?>) t[1]).getName(), started);
		}
	}

	@Test
	public void anAppTileLaunchesTheAppAndItsSecondsReachTheProfile() {
		startHome();
		tap(PUZZLES);
		Intent launched = shadowOf(home).getNextStartedActivity();
		assertEquals(PUZZLES, launched.getComponent().getPackageName());
		// The launched package is remembered in the static THIRD_PARTY_APP field. That field is
		// how the seconds are credited when the screen resumes.
		assertEquals(PUZZLES, UserAppsActivity.THIRD_PARTY_APP);

		// Pause, then five seconds of looper time, then resume models five seconds spent in the
		// app. The seconds land in the per-package map, in the day total, and mark the app as
		// revealed.
		controller.pause();
		idle(5);
		controller.resume(); // back from the app

		assertEquals("5", profiles.stringToMap(stored().getPlayTimeApps()).get(PUZZLES).toString());
		assertEquals(5, stored().getPlayedToday());
		assertTrue(stored().getRevealedApps().contains(PUZZLES));

		// the next tile counts only its own seconds
		tap("launch:paint");
		controller.pause();
		idle(2);
		controller.resume();
		// Built-in tiles are keyed in the play-time map with a dot, here "launch.paint", not with
		// the colon used by the grid.
		assertEquals("2", profiles.stringToMap(stored().getPlayTimeApps()).get("launch.paint").toString());
		// The day total is 5 + 2 = 7, so the paint seconds are added once and the earlier puzzles
		// seconds are not counted again.
		assertEquals(7, stored().getPlayedToday());
	}

	@Test
	public void anAppWhoseNameBeginsAnotherPlayedAppsNameKeepsItsOwnSeconds() {
		// Seeds an entry whose key begins with PUZZLES. After 3 seconds in PUZZLES, its own entry
		// reads 3 and the longer key keeps 40, so time is matched to whole keys, not prefixes.
		profile.setPlayTimeList("{" + PUZZLES + ".pro=40}");
		profiles.updateProfile(profile, profile.getId());
		startHome();
		tap(PUZZLES);
		controller.pause();
		idle(3);
		controller.resume();
		assertEquals("3", profiles.stringToMap(stored().getPlayTimeApps()).get(PUZZLES).toString());
		assertEquals("40", profiles.stringToMap(stored().getPlayTimeApps()).get(PUZZLES + ".pro").toString());
	}

	@Test
	public void withoutAProfileTheHomeScreenCloses() {
		// No child_profile extra is passed, so create() alone must already have made the activity
		// finish.
		ActivityController<UserAppsActivity> bare = Robolectric.buildActivity(UserAppsActivity.class, new Intent(app, UserAppsActivity.class)).create();
		assertTrue(bare.get().isFinishing());
		bare.destroy();
	}

	@Test
	public void aNewDayResetsAndAOneMinuteLimitOpensTimeIsUpThenRefusesTiles() {
		profile.setTimelimitEnable(true);
		profile.setTimeLimit(1);
		profile.setStartTime(0);
		profile.setEndTime(47);
		profile.addPlayedToday(500); // yesterday's time, reset by a new day
		// Chooses a day of the month that differs from today: 2 when today is the 1st, otherwise
		// 1. Because the day differs, starting the screen resets the 500 stored seconds to 0.
		profile.setLastPlayedDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		profiles.updateProfile(profile, profile.getId());
		startHome();
		assertEquals(0, stored().getPlayedToday());

		tap(DRUMS);
		assertEquals(DRUMS, shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
		controller.pause();
		// At 59 seconds nothing has been started from the application context. Two more seconds
		// pass the 60-second limit, and TimeIsUpActivity is started with the profile.
		idle(59);
		assertNull(nextFromApp());
		idle(2);
		Intent timeIsUp = nextFromApp();
		assertEquals(TimeIsUpActivity.class.getName(), timeIsUp.getComponent().getClassName());
		assertTrue(timeIsUp.hasExtra("child_profile"));

		controller.resume();
		// At least 60 seconds, because the counter ran for 61 seconds before the resume credited
		// the app time.
		assertTrue(stored().getPlayedToday() >= 60);
		tap("launch:paint");
		// Once the limit is used up, a tile tap starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void parentalModeOpensOnlyWithTheRightPinAndItsChangesRebuildTheGrid() {
		startHome();
		IntentForResult pin = openPinFrom(R.id.parental_mode);
		// The PIN screen is handed the stored PIN as user_code and compares the typed code against
		// it.
		assertEquals(PIN, pin.intent.getStringExtra("user_code"));
		answerPin(home, pin.intent, "9999");
		assertNull(shadowOf(home).getNextStartedActivity());

		pin = openPinFrom(R.id.parental_mode);
		answerPin(home, pin.intent, PIN);
		IntentForResult parental = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ParentMainActivity.class.getName(), parental.intent.getComponent().getClassName());
		assertEquals(ParentMainActivity.ACTIVITY_RESULT_CODE, parental.requestCode);
		// AWAKE is turned off while the parental screen is open.
		assertFalse(GlobalValues.getPreference().getBoolean("AWAKE", true));

		// Stands in for what the parental screen returns: only DRUMS selected, plus a time limit,
		// an empty contact list and the profile. The home screen must rebuild the grid from this
		// and save it.
		profile.setSelectedApps("[\"" + DRUMS + "\"]");
		Intent result = new Intent().putExtra("apps_list_key", profile.getSelectedApps()).putExtra("new_time_limit", 30)
				.putExtra("contact_list_key", "").putExtra("child_profile", profile);
		shadowOf(home).receiveResult(parental.intent, Activity.RESULT_OK, result);
		assertEquals(-1, tile(PUZZLES));
		assertTrue(tile(DRUMS) >= 0);
		assertEquals("[\"" + DRUMS + "\"]", stored().getSelectedApps());
	}

	@Test
	public void exitLeavesChildModeOnlyWithTheRightPin() {
		startHome();
		// A wrong code neither starts anything nor finishes the home screen.
		answerPin(home, openPinFrom(R.id.exit).intent, "0000");
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(home.isFinishing());

		IntentForResult pin = openPinFrom(R.id.exit);
		SecurityManager before = System.getSecurityManager();
		// With the right code, the exit path asks the JVM to exit. This manager allows every
		// permission but refuses exit, so the test JVM keeps running. The previous manager is
		// restored in finally whatever happens.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			answerPin(home, pin.intent, PIN);
		} finally {
			System.setSecurityManager(before);
		}
		// Leaving child mode opens SelectProfileActivity with the "Exit me" flag set, finishes the
		// home screen and turns AWAKE off.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(SelectProfileActivity.class.getName(), chooser.getComponent().getClassName());
		assertTrue(chooser.getBooleanExtra("Exit me", false));
		assertTrue(home.isFinishing());
		assertFalse(GlobalValues.getPreference().getBoolean("AWAKE", true));
	}

	@Test
	public void aPromotedAppOpensItsStorePageOnceBehindThePin() {
		startHome();
		// Tapping the promoted tile goes through the PIN first, and only then opens its store page
		// as an ACTION_VIEW market URI.
		tap("com.king.candycrushsaga");
		IntentForResult pin = shadowOf(home).getNextStartedActivityForResult();
		answerPin(home, pin.intent, PIN);
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.king.candycrushsaga", store.getDataString());

		// A later PIN entered for the parental button leads to ParentMainActivity. This shows the
		// promoted tile's pending store action was used once and does not take over the next PIN
		// result.
		answerPin(home, openPinFrom(R.id.parental_mode).intent, PIN);
		assertEquals(ParentMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void contactsChosenThroughTheDialerAreListedDialledAndSaved() {
		startHome();
		tap("launch:phone");
		IntentForResult dialerStart = shadowOf(home).getNextStartedActivityForResult();
		ActivityController<DialerActivity> dc = Robolectric.buildActivity(DialerActivity.class, dialerStart.intent).setup();
		DialerActivity dialer = dc.get();
		ListView list = (ListView) dialer.findViewById(R.id.contact_list);
		// With no saved contacts, the dialer shows its "tap to add" prompt.
		assertEquals(View.VISIBLE, dialer.findViewById(R.id.tap_to_add).getVisibility());

		dialer.findViewById(R.id.tap_to_add).performClick();
		// Adding contacts is guarded by the PIN. Only after the right code does the dialer start
		// the ContactListActivity picker.
		answerPin(dialer, shadowOf(dialer).getNextStartedActivityForResult().intent, PIN);
		IntentForResult picker = shadowOf(dialer).getNextStartedActivityForResult();
		assertEquals(ContactListActivity.class.getName(), picker.intent.getComponent().getClassName());

		// Rows use the name, number and icon keys that ContactListAdapter is built from. Clicking
		// rows 0 and 1 selects both, and selectedContactsToString gives the string the picker
		// would return.
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		rows.add(contact("Bob", "0123456"));
		rows.add(contact("Ann Lee", "+1 555 0101"));
		ContactListAdapter chooser = new ContactListAdapter(app, rows, "");
		chooser.onItemClicked(0);
		chooser.onItemClicked(1);
		String chosen = chooser.selectedContactsToString();
		// The dialer is paused and resumed around the result, the way it would be when coming back
		// from the picker.
		dc.pause();
		shadowOf(dialer).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("new_contact_list", chosen));
		dc.resume();

		assertEquals(View.GONE, dialer.findViewById(R.id.tap_to_add).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		// "Ann Lee" is the first row even though Bob was picked first, so the list is not shown in
		// pick order.
		assertEquals("Ann Lee", ((TextView) first.findViewById(R.id.dial_row_name)).getText().toString());
		list.performItemClick(first, 0, 0);
		Intent dial = shadowOf(dialer).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the number exactly as stored, spaces included, after tel:.
		assertEquals("tel:+1 555 0101", dial.getDataString());

		// The back button finishes the dialer with the contact list as its result. Handing that
		// result to the home screen stores it in the profile.
		dialer.findViewById(R.id.back_button_container).performClick();
		shadowOf(home).receiveResult(dialerStart.intent, shadowOf(dialer).getResultCode(), shadowOf(dialer).getResultIntent());
		assertEquals(chosen, stored().getSelectedContacts());
	}

	private static HashMap<String, String> contact(String name, String number) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("name", name);
		row.put("number", number);
		// A null icon stands for a contact with no photo.
		row.put("icon", null);
		return row;
	}

	@Test
	public void theKioskLockAndTheAlarmsBringTheChildBack() throws Exception {
		startHome();
		// ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" is what the system broadcasts when the
		// home key is pressed. The home screen answers by starting itself again from the
		// application context.
		Intent homeKey = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
		app.sendBroadcast(homeKey);
		idle(0);
		assertEquals(UserAppsActivity.class.getName(), nextFromApp().getComponent().getClassName());

		// The two alarms are told apart only by their repeat interval: 7000 ms for the guard,
		// three days for the reminder.
		ScheduledAlarm guard = null, reminder = null;
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (alarm.getIntervalMs() == 7000)
				guard = alarm;
			if (alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY * 3)
				reminder = alarm;
		}
		// Firing the reminder posts exactly one notification.
		reminder.operation.send();
		idle(0);
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());

		// While the home screen is in front, the guard alarm does nothing.
		guard.operation.send();
		idle(0);
		assertNull(nextFromApp());
		controller.pause().resume().pause(); // the first pause is ignored; the second means the child left
		guard.operation.send();
		idle(0);
		// Once the child has left, the guard starts a new home screen with the profile and
		// finishes the old one.
		Intent back = nextFromApp();
		assertEquals(UserAppsActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(back.hasExtra("child_profile"));
		assertTrue(home.isFinishing());

		openPinFrom(R.id.parental_mode); // the PIN screen unlocks the home key
		// After the PIN screen has been opened, the same home-key broadcast no longer brings the
		// home screen back.
		app.sendBroadcast(homeKey);
		idle(0);
		assertNull(nextFromApp());
	}

	@Test
	public void theWatchdogLeavesACallInTheForegroundAndOtherwiseBringsTheChildBack() {
		startHome();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The app's own process is in the background while the call screen's process is in the
		// foreground. Within a second the watchdog leaves the call alone.
		RunningAppProcessInfo own = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		own.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		RunningAppProcessInfo call = new RunningAppProcessInfo("com.android.incallui", 2, null);
		call.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(am).setProcesses(Arrays.asList(own, call));
		idle(1);
		assertNull(nextFromApp());
		assertFalse(home.isFinishing());

		// With only the app's own process listed, and it in the background, the watchdog restarts
		// the home screen and finishes the current one.
		shadowOf(am).setProcesses(Arrays.asList(own));
		idle(1);
		assertEquals(UserAppsActivity.class.getName(), nextFromApp().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	/**
	 * Starts made by broadcasts, alarms and timers go through the application context, so they are
	 * recorded on the application's shadow rather than on the activity's.
	 */
	private static Intent nextFromApp() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}

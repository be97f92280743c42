/*
 * Drives the parental-control screens under Robolectric by starting each activity with a child
 * profile under "child_profile", clicking its views, and passing each started intent's result back
 * to its caller with receiveResult. It then reads what ProfilesManager or Preference stored. setUp
 * makes AsyncTasks run inline, registers a contacts provider and installs one launchable app.
 * tearDown resets the static fields of UserAppsActivity, SelectProfileActivity, BillingProcessor
 * and the AsyncTask shadow, so no test sees another's state. Private helpers build the profile,
 * fake installed packages, enter PINs, drag bars and read texts.
 */
package com.evlelor.game.yoob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlelor.game.yoob.activities.SelectProfileActivity;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.adapter.AppsGridAdapter;
import com.evlelor.game.yoob.appsGrid.GridIcon;
import com.evlelor.game.yoob.dialer.DialerActivity;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.framework.os.HomeKeyLock;
import com.evlelor.game.yoob.iap.BillingProcessor;
import com.evlelor.game.yoob.models.parental.AddAppsDialogActivity;
import com.evlelor.game.yoob.models.parental.ContactListActivity;
import com.evlelor.game.yoob.models.parental.NewTimeLimitActivity;
import com.evlelor.game.yoob.models.parental.ParentMainActivity;
import com.evlelor.game.yoob.models.parental.PremiumActivity;
import com.evlelor.game.yoob.models.parental.ReSelectAppsActivity;
import com.evlelor.game.yoob.models.parental.SelectLanguageActivity;
import com.evlelor.game.yoob.models.parental.SettingsActivity;
import com.evlelor.game.yoob.models.parental.StatisticsActivity;
import com.evlelor.game.yoob.models.parental.TimeLimitActivity;
import com.evlelor.game.yoob.pincode.activities.PinCodeActivity;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;
import com.evlelor.game.yoob.registration.activities.CreateProfileActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The parental area's jobs, through its screens as the app starts them (statistics' thumbnails need the stand-in server: bash stubs/start-server.sh). */
@RunWith(RobolectricTestRunner.class)
public class ParentalTest {

	/**
	 * Package names of the apps faked by install: DRAW is installed in every test, PAINT only in
	 * tests that install it themselves.
	 */
	private static final String DRAW = "com.example.draw", PAINT = "com.example.paint";

	/**
	 * The tests read profiles back through this manager after a screen has saved them, so a saved
	 * change shows up in the asserts.
	 */
	private ProfilesManager profiles;

	@Before
	public void setUp() {
		// Runs every AsyncTask on the calling thread, so loaders finish inside setup() and only
		// posted main-looper work needs idle(); the test at 271 replaces this executor with one
		// that drops tasks.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// ContactListActivity and DialerActivity query the contacts authority, so they read
		// FakeContacts' six rows.
		Robolectric.buildContentProvider(FakeContacts.class).create(ContactsContract.AUTHORITY);
		profiles = new ProfilesManager(Robolectric.buildActivity(Activity.class).get());
		// Installed before any profile exists, so a dashboard's first visit records Draw as
		// already present.
		install(DRAW, "Draw");
	}

	@After
	public void tearDown() {
		// Called with no ids after every test, so the monthly id passed at 172 is not handed to
		// the next test.
		BillingProcessor.setOwnedForTests();
		// The tests set these statics (122, 237, 238) as the home screen would; clearing them
		// keeps one test's activities out of the next.
		UserAppsActivity.homeKeyLock = null;
		UserAppsActivity.userAppsActivity = null;
		UserAppsActivity.act = null;
		// Undoes the count of 2 set at 121, which makes the dashboard show the change-child
		// button.
		SelectProfileActivity.totalProfiles = 0;
		// Also undoes the executor overrides made in setUp and at 271.
		ShadowPausedAsyncTask.reset();
	}

	@Test
	public void dashboardShowsTheChildOpensEachScreenAndReturnsTheProfile() throws Exception {
		// The profile plays 3725 s in Draw and 60 s in the camera: 3785 s is 63 whole minutes,
		// shown as 1 hour and 3 minutes.
		ParentMainActivity main = start(ParentMainActivity.class, child("[\"" + DRAW + "\"]"));
		assertEquals("Dana", text(main, R.id.child_name));
		assertTrue(text(main, R.id.total_play_time).endsWith("1 hours, 3 minutes"));
		// Two icons are filled because the play-time list holds two entries.
		assertNotNull(((ImageView) main.findViewById(R.id.app0)).getDrawable());
		assertNotNull(((ImageView) main.findViewById(R.id.app1)).getDrawable());
		assertNull(shadowOf(main).getNextStartedActivity()); // no new apps since the first visit

		// Parallel arrays: clicking buttons[i] must start screens[i]. getNextStartedActivity
		// removes the intent it returns, so each check sees only its own click.
		int[] buttons = {R.id.TimeLimitLayout, R.id.PremiumLayout, R.id.SettingsLayout, R.id.ApplicationsLayout, R.id.StatisticsLayout};
		Class<?>[] screens = {NewTimeLimitActivity.class, PremiumActivity.class, SettingsActivity.class, ReSelectAppsActivity.class, StatisticsActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// Leaving the dashboard returns RESULT_OK with the profile's time limit, app list and the
		// profile itself.
		main.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		Intent result = shadowOf(main).getResultIntent();
		assertEquals(1233, result.getIntExtra("new_time_limit", 0));
		assertEquals("[\"" + DRAW + "\"]", result.getStringExtra("apps_list_key"));
		assertEquals("Dana", ((Profile) result.getParcelableExtra("child_profile")).getName());

		main.findViewById(R.id.addchild).performClick();
		assertEquals(CreateProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// With more than one profile, the dashboard shows the change-child button.
		SelectProfileActivity.totalProfiles = 2; // as the chooser counted them
		UserAppsActivity.act = Robolectric.buildActivity(Activity.class).setup().get(); // the home screen behind it
		ParentMainActivity again = start(ParentMainActivity.class, child("[]"));
		assertEquals(View.VISIBLE, again.findViewById(R.id.changechild).getVisibility());
		again.findViewById(R.id.changechild).performClick();
		assertEquals(SelectProfileActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// Changing child starts the profile chooser and finishes the activity held in
		// UserAppsActivity.act.
		assertTrue(UserAppsActivity.act.isFinishing());
	}

	@Test
	public void theUnstartedTimeLimitScreenIsDeclared() throws Exception {
		Activity any = Robolectric.buildActivity(Activity.class).get();
		// getActivityInfo throws NameNotFoundException when the activity is not declared, and that
		// exception fails the test.
		any.getPackageManager().getActivityInfo(new ComponentName(any, TimeLimitActivity.class), 0);
	}

	@Test
	public void theOlderTimeLimitEditorChecksTheHoursAsTheyWillRead() {
		TimeLimitActivity limit = start(TimeLimitActivity.class, child("[]"));
		EditText hours = limit.findViewById(R.id.hours);
		// 1233 minutes divided by 60 leaves 20 whole hours.
		assertEquals("20", hours.getText().toString()); // 1233 minutes
		hours.getText().replace(0, 2, "2"); // typed over the selected value
		assertEquals("2", hours.getText().toString());
		// The text would become "32", and the input is refused, so "2" stays.
		hours.getText().insert(0, "3"); // 32 is no hour
		assertEquals("2", hours.getText().toString());
		// "12" is a valid hour and is kept.
		hours.getText().insert(0, "1");
		assertEquals("12", hours.getText().toString());
	}

	@Test
	public void timeLimitSwitchAndDoneOfferPremiumAndSaveNothingForANonSubscriber() {
		Profile dana = child("[]");
		NewTimeLimitActivity limit = start(NewTimeLimitActivity.class, dana);
		// Premium offer panel: Done, the switch and X toggle it, and nothing is saved.
		View offer = limit.findViewById(R.id.suggest_iap);
		assertEquals(View.VISIBLE, limit.findViewById(R.id.premium_bar).getVisibility());

		limit.findViewById(R.id.doneButton).performClick();
		assertEquals(View.VISIBLE, offer.getVisibility());
		limit.findViewById(R.id.x_button).performClick();
		assertEquals(View.GONE, offer.getVisibility());
		limit.findViewById(R.id.activateIcon).performClick();
		assertEquals(View.VISIBLE, offer.getVisibility());

		limit.findViewById(R.id.unlockButton).performClick(); // the stand-in refuses the purchase
		// Lets the refusal the purchase flow posted to the main looper run.
		idle();
		assertFalse(limit.isFinishing());
		// The stored profile still has its switch off and its limit of 1233, so nothing was saved.
		assertFalse(profiles.getProfile(dana.getId()).getTimelimitEnable());
		assertEquals(1233, profiles.getProfile(dana.getId()).getTimeLimit());
	}

	@Test
	public void timeLimitWindowAndSwitchAreSavedForASubscriber() {
		// Owning the monthly id makes this profile's user a subscriber, so Done saves.
		BillingProcessor.setOwnedForTests(GlobalValues.getMonthlyId());
		Profile dana = child("[]");
		NewTimeLimitActivity limit = start(NewTimeLimitActivity.class, dana);
		// The touchable bar is the first child of each container.
		View limitBar = ((LinearLayout) limit.findViewById(R.id.timeLimit)).getChildAt(0);
		View rangeBar = ((LinearLayout) limit.findViewById(R.id.timeRange)).getChildAt(0);
		// The drags use pixel positions, so the bar must already be laid out.
		assertTrue(rangeBar.getWidth() > 0);

		// The end thumb moves first; while both thumbs sit together, a touch would otherwise take
		// the start thumb.
		drag(rangeBar, rangeBar.getWidth() - 1, rangeBar.getWidth()); // the end thumb first, to 24:00
		assertEquals("24:00", text(limit, R.id.endTime));
		// Dropped at x 0, the start thumb lands on slot 1, read as 00:30; the end at slot 48 reads
		// 24:00, so each slot is half an hour.
		drag(rangeBar, 0, 0); // the start thumb to 00:30
		assertEquals("00:30", text(limit, R.id.startTime));
		// Dragged to x 0, the limit drops to its lowest value, 30 minutes.
		drag(limitBar, limitBar.getWidth() - 1, 0); // the limit to its lowest, half an hour
		limit.findViewById(R.id.activateText).performClick();
		limit.findViewById(R.id.doneButton).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(limit).getResultCode());
		// The result and the saved profile both carry the slots: start 1, end 48.
		assertEquals(48, shadowOf(limit).getResultIntent().getIntExtra("end_time", 0));
		Profile saved = profiles.getProfile(dana.getId());
		assertEquals(30, saved.getTimeLimit());
		assertEquals(1, saved.getStartTime());
		assertEquals(48, saved.getEndTime());
		assertTrue(saved.getTimelimitEnable());
	}

	@Test
	public void aNewPinIsRefusedWhenItsRepeatDiffersThenStoredAndOpensTheNextPinScreen() {
		SettingsActivity settings = start(SettingsActivity.class, child("[]"));
		settings.findViewById(R.id.change_master_code).performClick();
		Intent ask = shadowOf(settings).getNextStartedActivity();
		PinCodeActivity setPin = Robolectric.buildActivity(PinCodeActivity.class, ask).setup().get();
		// The first entry is the new PIN, and the second must repeat it.
		enterPin(setPin, "2580");
		// A differing repeat keeps the screen open and shows try_again.
		enterPin(setPin, "1111");
		assertFalse(setPin.isFinishing());
		assertEquals(settings.getString(R.string.try_again), text(setPin, R.id.pincode_body));
		// Matching the first entry finishes the screen with the new code as its result.
		enterPin(setPin, "2580");
		assertTrue(setPin.isFinishing());
		// SettingsActivity stores the code only when it receives the result, so it is handed over
		// here.
		shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, shadowOf(setPin).getResultIntent());
		assertEquals("2580", new Preference(settings).getString("CHOSEN_PINCODE", null));

		// A screen given "user_code" checks the entry against it and returns RESULT_OK on a match.
		Intent check = new Intent(settings, PinCodeActivity.class).putExtra("user_code", "2580");
		PinCodeActivity next = Robolectric.buildActivity(PinCodeActivity.class, check).setup().get();
		enterPin(next, "2580");
		assertEquals(Activity.RESULT_OK, shadowOf(next).getResultCode());
	}

	@Test
	public void chosenContactsAreSavedAndReachTheDialer() {
		Profile dana = child("[]");
		SettingsActivity settings = start(SettingsActivity.class, dana);
		settings.findViewById(R.id.contacts).performClick();
		Intent ask = shadowOf(settings).getNextStartedActivity();
		ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, ask).setup().get();
		// Lets the posted list updates from the contact loader run.
		idle();
		ListView list = contacts.findViewById(R.id.contact_list);
		assertEquals(FakeContacts.ROWS.length, list.getAdapter().getCount()); // two pages
		// Positions 0 and 5 are Ann and Fay, the first and last rows.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 5, 5);
		contacts.findViewById(R.id.add_contacts).performClick();

		shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
		String stored = profiles.getProfile(dana.getId()).getSelectedContacts();
		// Stored as a map printout: two keys, each name|number|photo (null here), both mapped to
		// true.
		assertTrue(stored, stored.matches("\\{.+=true, .+=true\\}"));
		assertTrue(stored, stored.contains("Ann|+1 555 0101|null=true"));
		assertTrue(stored, stored.contains("Fay|0501234567|null=true"));

		// The dialer needs both statics, which the home screen sets.
		UserAppsActivity.homeKeyLock = new HomeKeyLock(); // as the home screen sets them before the dialer opens
		UserAppsActivity.userAppsActivity = settings;
		DialerActivity dialer = start(DialerActivity.class, profiles.getProfile(dana.getId()));
		// The dialer lists only the two chosen contacts, not all six.
		assertEquals(2, ((ListView) dialer.findViewById(R.id.contact_list)).getAdapter().getCount());
	}

	@Test
	public void aChosenLanguageIsStoredAndRelabelsTheSettingsAndTheDashboard() {
		ParentMainActivity main = start(ParentMainActivity.class, child("[]"));
		main.findViewById(R.id.SettingsLayout).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
		settings.findViewById(R.id.language).performClick();
		Intent ask = shadowOf(settings).getNextStartedActivity();
		SelectLanguageActivity languages = Robolectric.buildActivity(SelectLanguageActivity.class, ask).setup().get();
		idle();
		ListView list = languages.findViewById(R.id.contact_list);
		// Twelve language choices are listed.
		assertEquals(12, list.getAdapter().getCount());
		list.performItemClick(null, 4, 4); // Français
		languages.findViewById(R.id.set_language).performClick();

		// The settings screen stores the code and relabels itself when it receives this result.
		shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, shadowOf(languages).getResultIntent());
		assertEquals("fr", new Preference(settings).getString("CURRENT_LANGUAGE", null));
		assertEquals("Paramètres", text(settings, R.id.main_title));
		assertEquals("Langue", text(settings, R.id.select_language));

		// Leaving settings returns a result, and that result relabels the dashboard too.
		settings.onBackPressed();
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
		assertEquals("Contrôle parental", text(main, R.id.main_title));
		// The play-time figure keeps its value in the new language.
		assertTrue(text(main, R.id.total_play_time).endsWith(" 1 hours, 3 minutes"));
	}

	@Test
	public void contactsAndLanguagesWaitForTheirListBeforeTheirConfirmTap() {
		// Drops every task, so neither list ever loads.
		ShadowPausedAsyncTask.overrideExecutor(task -> {}); // the first load has not come back yet
		ContactListActivity contacts = start(ContactListActivity.class, child("[]"));
		// With no list loaded, the confirm tap neither returns nor finishes.
		contacts.findViewById(R.id.add_contacts).performClick();
		assertFalse(contacts.isFinishing());
		SelectLanguageActivity languages = start(SelectLanguageActivity.class, child("[]"));
		languages.findViewById(R.id.set_language).performClick();
		assertFalse(languages.isFinishing());
	}

	@Test
	public void statisticsShowTheTotalEachAppsTimeAndTheMostWatchedVideos() {
		Profile dana = child("[\"" + DRAW + "\"]");
		// Seconds watched per video id; the two highest fill video1 and video2.
		dana.setPlayTimeVideos("{stubVideo01=120, stubVideo02=30, stubVideo03=5}"); // ids the stand-in server knows
		StatisticsActivity stats = start(StatisticsActivity.class, dana);
		assertEquals("1 hours, 3 minutes", text(stats, R.id.total_play_time));
		GridView grid = stats.findViewById(R.id.appsGrid);
		// One cell per play-time entry: Draw and the camera.
		assertEquals(2, grid.getAdapter().getCount());
		// 3725 s is 1 h, 2 min, 5 s.
		assertEquals("01:02:05", text(grid.getAdapter().getView(0, null, grid), R.id.stats_app_time));
		assertEquals("00:01:00", text(grid.getAdapter().getView(1, null, grid), R.id.stats_app_time));
		// The thumbnails arrive through posted tasks, so they are set only after idle.
		idle();
		assertNotNull(((ImageView) stats.findViewById(R.id.video1)).getDrawable());
		assertNotNull(((ImageView) stats.findViewById(R.id.video2)).getDrawable());
	}

	@Test
	public void theApplicationsScreenChangesTheChildsApps() throws Exception {
		install(PAINT, "Paint");
		Profile dana = child("[\"" + DRAW + "\"]");
		ParentMainActivity main = start(ParentMainActivity.class, dana);
		main.findViewById(R.id.ApplicationsLayout).performClick();
		Intent ask = shadowOf(main).getNextStartedActivity();
		ReSelectAppsActivity choose = Robolectric.buildActivity(ReSelectAppsActivity.class, ask).setup().get();
		ListView list = choose.findViewById(R.id.apps_list);
		// Positions are found by package name, so the order of the list does not matter.
		list.performItemClick(null, position(list, DRAW), 0); // untick
		list.performItemClick(null, position(list, PAINT), 0); // tick
		choose.findViewById(R.id.done_button).performClick();

		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		// The done result replaces the whole list, leaving only Paint.
		assertEquals("[\"" + PAINT + "\"]", profiles.getProfile(dana.getId()).getSelectedApps());
	}

	@Test
	public void aNewlyInstalledAppIsOfferedAndAdded() throws Exception {
		Profile dana = child("[]");
		// This visit records the installed apps, so only apps installed after it count as new.
		start(ParentMainActivity.class, dana); // the first visit records the installed apps
		install(PAINT, "Paint");
		// The second visit compares the installed apps with the recorded ones and offers Paint by
		// starting the dialog.
		ParentMainActivity main = start(ParentMainActivity.class, profiles.getProfile(dana.getId()));
		Intent offer = shadowOf(main).getNextStartedActivity();
		assertEquals(AddAppsDialogActivity.class.getName(), offer.getComponent().getClassName());
		assertEquals(PAINT, offer.getStringExtra("new_apps_dialog"));

		AddAppsDialogActivity dialog = Robolectric.buildActivity(AddAppsDialogActivity.class, offer).setup().get();
		ListView list = dialog.findViewById(R.id.apps_list);
		assertEquals(1, list.getAdapter().getCount());
		// Ticks the only row, Paint, before confirming.
		list.performItemClick(null, 0, 0);
		dialog.findViewById(R.id.dialog_button).performClick();

		shadowOf(main).receiveResult(offer, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		String apps = profiles.getProfile(dana.getId()).getSelectedApps();
		assertEquals("[\"" + PAINT + "\"]", apps);
		// Builds the home grid from the saved list to check that the added app shows up there.
		AppsGridAdapter home = new AppsGridAdapter(main, null, new GridView(main), 100, 3);
		home.updateAppsList(apps, 1000, 100);
		assertEquals(PAINT, ((GridIcon) home.getItem(10)).getPackageName()); // after the ten built-in tiles
	}

	@Test
	public void aPremiumPurchaseDoesNotGoThroughAndSaysSo() {
		PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
		TextView status = premium.findViewById(R.id.premium_status);
		assertEquals(View.GONE, status.getVisibility());
		// The purchase fails, and after idle the status text reports premium_not_bought.
		premium.findViewById(R.id.annual_button).performClick();
		idle();
		assertEquals(View.VISIBLE, status.getVisibility());
		assertEquals(premium.getString(R.string.premium_not_bought), status.getText().toString());
	}

	// ---------------------------------------------------------------------------------------------

	/** A child with the given apps, 3725 s in Draw and 60 s in the camera. */
	private Profile child(String selectedApps) {
		try {
			// Wrapped in try/catch so every test can call it without declaring the checked
			// exception.
			Profile p = profiles.createNewProfile("Dana", 1262304000000L, false, null, "", selectedApps, "");
			p.setPlayTimeList("{" + DRAW + "=3725, launch.camera=60}");
			// Saved again after setting play times, so the stored copy and the returned one match.
			profiles.updateProfile(p, p.getId());
			return p;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views exist and are laid
	 * out.
	 */
	private static <T extends Activity> T start(Class<T> screen, Profile profile) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("child_profile", profile);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Fakes an installed app in the shadow package manager: a package plus a launcher activity
	 * named packageName + ".Main".
	 */
	private static void install(String packageName, String label) {
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = packageName;
		app.nonLocalizedLabel = label;
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = app;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		launcher.activityInfo.applicationInfo = app;
		// This entry answers the general launcher query, which is what app lists use.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
		// The same activity is registered for the package-restricted query, so the app has a
		// launch intent.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher); // its launch intent
	}

	/**
	 * The list's items must be ApplicationInfo; a missing package fails the test rather than
	 * clicking a wrong row.
	 */
	private static int position(ListView list, String packageName) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((ApplicationInfo) list.getAdapter().getItem(i)).packageName.equals(packageName))
				return i;
		throw new AssertionError(packageName + " not listed");
	}

	/**
	 * Clicks the button whose resource name is "cube_" plus the digit, for each digit in turn.
	 */
	private static void enterPin(PinCodeActivity pin, String digits) {
		for (char digit : digits.toCharArray())
			pin.findViewById(pin.getResources().getIdentifier("cube_" + digit, "id", pin.getPackageName())).performClick();
		// Advances the clock 200 ms, so work the PIN screen posted with a delay of up to that long
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/**
	 * A press at fromX, a move to toX and a release there, all at half the bar's height and 10 ms
	 * apart.
	 */
	private static void drag(View bar, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Runs only tasks already due; delayed ones need idleFor.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's contacts: id, name, number; six numbers make two pages of the contacts list. */
	public static class FakeContacts extends ContentProvider {
		/**
		 * The first field is the contact id; phone lookups match on it.
		 */
		static final String[][] ROWS = {{"1", "Ann", "+1 555 0101"}, {"2", "Ben", "+1 555 0102"}, {"3", "Cai", "0123"},
				{"4", "Dov", "0456"}, {"5", "Eli", "0789"}, {"6", "Fay", "0501234567"}};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The contacts list gets every row, with no photo and has_phone_number 1.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor contacts = new MatrixCursor(new String[]{"_id", "display_name", "photo_uri", "has_phone_number"});
				for (String[] row : ROWS)
					contacts.addRow(new Object[]{row[0], row[1], null, 1});
				return contacts;
			}
			// Any other URI is a phone query: the digits of the selection must equal a row's id,
			// e.g. "contact_id = 6" keeps "6" and returns Fay's number.
			MatrixCursor phones = new MatrixCursor(new String[]{"contact_id", "data1"});
			for (String[] row : ROWS)
				if (selection.replaceAll("\\D", "").equals(row[0]))
					phones.addRow(new Object[]{row[0], row[2]});
			return phones;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

/*
 * Serves as the child's home screen. It reads a Profile from the launching intent, shows that
 * profile's selected apps in a three-column grid, and hands each launch, time-limit check and
 * play-time count to the grid adapter through the IAppsGridAdapter callbacks. To keep the child on
 * this screen, it locks the home key, posts a 350 ms watchdog loop that relaunches the app when
 * its own process falls to background, and can add a full-screen overlay window. On resume it
 * stores the seconds counted for the last launched app in the profile and stops any third-party
 * app it recorded. Parent mode and exit both go through PinCodeActivity, and onActivityResult
 * dispatches on the request code. Static fields such as ctx, act, manager, unlockView,
 * RETURN_ACTIVITY, THIRD_PARTY_APP and appIsActive are shared with the nested tasks and the static
 * unlockManager.
 */
package com.evlelor.game.yoob.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.adapter.AppsGridAdapter;
import com.evlelor.game.yoob.dialer.DialerActivity;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.framework.os.HomeKeyLock;
import com.evlelor.game.yoob.framework.os.LockWindow;
import com.evlelor.game.yoob.interfaces.IAppsGridAdapter;
import com.evlelor.game.yoob.models.camera.activities.CameraGalleryActivity;
import com.evlelor.game.yoob.models.camera.activities.CameraKidActivity;
import com.evlelor.game.yoob.models.hopy.activities.HopyActivity;
import com.evlelor.game.yoob.models.hopy.activities.HopyGameActivity;
import com.evlelor.game.yoob.models.paint.activities.MainPaintActivity;
import com.evlelor.game.yoob.models.parental.ParentMainActivity;
import com.evlelor.game.yoob.models.recorder.RecorderActivity;
import com.evlelor.game.yoob.models.videos.activities.MusicList;
import com.evlelor.game.yoob.models.videos.activities.VideosList;
import com.evlelor.game.yoob.models.videos.activities.VideosNoCategoryList;
import com.evlelor.game.yoob.models.webBrowser.activities.SitesListActivity;
import com.evlelor.game.yoob.pincode.activities.PinCodeActivity;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;
import com.evlelor.game.yoob.service.AlarmReceiver;
import com.evlelor.game.yoob.service.NotifyReceiver;
import com.evlelor.game.yoob.ui.YoobActivity;
import com.evlelor.game.yoob.ui.customViewGroup;

import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Timer;

public class UserAppsActivity extends YoobActivity implements IAppsGridAdapter {

	private GridView       appsGrid;

	private int            screenHeight;
	private int            screenWidth;
	/**
	 * Package names the child has revealed, taken from the profile in onCreate. isRevealedApps
	 * reads this list, and updateRevealedApps appends to it and writes it back as the list's
	 * toString form.
	 */
	private List<String>   revealedApps;
	Preference     preference;

	private Profile        currentProfile;
	private ProfilesManager profilesManager;

	/**
	 * The column count and the margin factor both feed the size arithmetic in updateAppsGrid.
	 */
	private final int      COLUMNS_IN_ROW     = 3;
	private final float    APPS_GRID_MARGIN   = 0.03f;

	public static Activity userAppsActivity = null;


	/**
	 * Fully qualified class name that bringToFront relaunches. When it equals this class, the home
	 * screen itself is the target. onResume resets it to this class.
	 */
	public static String RETURN_ACTIVITY      = "com.evlelor.game.yoob.activities.UserAppsActivity"; 
	/**
	 * Package of a third-party app launched from the grid, or of the store app. A non-empty value
	 * stops the watchdog from pulling the app forward, and the next onResume stops that process
	 * and sets this back to "".
	 */
	public static String THIRD_PARTY_APP     = "";

	/**
	 * Runs watchdogRun. stopWatchdog removes pending posts from this handler, and that is what
	 * halts the self-reposting loop.
	 */
	public final static Handler watchdogHandler       = new Handler();

	private boolean hadCall;

	public static boolean         phoneVoice        = true;
	/**
	 * Set true in onResume, and false in onDestroy and in onPause when the return activity is this
	 * class. backgroundRun only reposts itself while this is true.
	 */
	public static boolean         appIsActive       = false;

	public static final String PROFILE_KEY     = "child_profile";

	public static Activity act = null;
	public static Context ctx = null;

	/**
	 * The first onPause after onCreate only clears this flag and skips the pull-back logic.
	 */
	private boolean firstTime;

	/**
	 * Overlay added by lockManager and removed by unlockManager. Both methods test it against
	 * null, so calling either one twice in a row does nothing the second time.
	 */
	public static customViewGroup unlockView            = null;
	private ImageView backgroundContainer;
	private int backgroundId;

	public static  boolean          parentStay               = true;
	/**
	 * Set by backgroundRun the first time it relaunches SelectProfileActivity, so later passes
	 * don't start it again. onResume resets it.
	 */
	public static boolean            alreadyBringToFront     = false;
	AsyncTask        backgroundTask;
	AsyncTask					   watchdogTask;
	private Timer		     timer;

	public static int connectionAttempts = 0;

	public static boolean        enableVideos          = false;

	/**
	 * Session timer from checkIfICanPlay. It is cancelled when the child comes back and onResume
	 * runs.
	 */
	private CountDownTimer       CountDown;
	/**
	 * Captured once in onCreate. Both currentDay and the first trigger time in scheduleAlarm come
	 * from it, so that trigger time is the moment onCreate ran.
	 */
	private Calendar calendar;
	int currentDay;

	/**
	 * Repeating alarm to AlarmReceiver. It is cancelled when the app is brought to front, when the
	 * PIN window opens, in parent mode and on exit. The field is never set back to null, so
	 * onResume schedules the alarm only while no alarm has been set in this process.
	 */
	public static AlarmManager alarmManager;
	public static PendingIntent sender;

	LockWindow      lockWindow;
	customViewGroup notifyBlocker;
	Intent intentAlarm; 

	public static HomeKeyLock homeKeyLock;

	/**
	 * Package being timed and its seconds. updatePlayTimeApps sets them, the counter runnable
	 * advances them, and onResume flushes them into the profile and resets them.
	 */
	private String PlayedPackage          = null;
	private int TotalPlayedTime           = 0;

	/**
	 * True means the next onPause should pull the user back. It is cleared when allowed content
	 * starts (a positive time check, the store link, exit), and onPause re-arms it after one pause
	 * that was let through.
	 */
	boolean autoBlock                     = true;

	/**
	 * openPinCode keeps onResume from re-locking while the PIN screen is up. performExit sends a
	 * successful PIN to the exit path instead of parent mode.
	 */
	private boolean openPinCode              = false;
	private boolean performExit              = false;

	final Handler handler                    = new Handler();
	private Runnable runnable;

	final Handler backgroundHandler          = new Handler();
	private Runnable backgroundRun;
	/**
	 * Clip ids for the sheep button, picked at random on each tap.
	 */
	private int[]    sheep                   = new int[]{R.raw.sheep1, R.raw.sheep2,     R.raw.sheep3};
	private int[]    welcome                 = new int[]{R.raw.welcome, R.raw.welcome2, R.raw.dramaticintro};

	/**
	 * One player shared by every SoundTask. Each clip resets it, so a new sound replaces the one
	 * playing.
	 */
	MediaPlayer   mediaPlayer                = new MediaPlayer();

	/**
	 * Assigned only in lockManager. The start* methods wrap removeView calls on it in try, so any
	 * exception there, such as this still being null, is only logged.
	 */
	public static WindowManager manager      = null;

	/**
	 * While true, dispatchTouchEvent swallows all touches. tapped() sets it for one second.
	 */
	private boolean tapped                   = false;

	/**
	 * Packages that isRevealedApps reports as revealed whatever the profile's list holds.
	 */
	String[] promotedApp                     = new String[] {"com.king.candycrushsaga", "com.supercell.clashofclans"};
	/**
	 * Package id waiting for a successful PIN before its store page opens. It is cleared on PIN
	 * cancel and after the page is opened.
	 */
	String googlePlayLink                    = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.apps_container_activity);

		// Cleared again in onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Static self references used by SoundTask, the watchdog, backgroundRun and the static
		// unlockManager, which have no activity instance of their own to reach.
		act = this;
		ctx = this;
		firstTime = true;
		preference = GlobalValues.getPreference();

		userAppsActivity = this;

		try {
			GlobalValues.setValues(this);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		try
		{
			// AWAKE stays true while the child screen runs. Parent-mode and exit PIN success set
			// it to false.
			preference.putBoolean("AWAKE", true);
			preference.commit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		// Must run before any use of currentProfile. It fills that field from the intent, or
		// finishes the activity when the profile is missing.
		setBundle();
		calendar = Calendar.getInstance(); 
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		profilesManager = new ProfilesManager(this);
		homeKeyLock = new HomeKeyLock();

		// Finds file's Views
		backgroundContainer = (ImageView) findViewById(R.id.background_container);
		appsGrid = (GridView) findViewById(R.id.grid_apps);

		screenHeight    = GlobalValues.getScreenHeight();
		screenWidth     = GlobalValues.getScreenWidth();

		// Without the profile extra setBundle has finished the screen, so nothing more is built.
		if(isFinishing())
			return;

		// Gets revealed apps.
		revealedApps = currentProfile.getRevealedApps();

		// Resets today's played seconds when the stored day of month differs from today. For
		// example, a last play on the 14th and a launch on the 15th resets the count and stores
		// 15.
		if(currentProfile.getLastPlayedDay() != currentDay) {
			currentProfile.setLastPlayedDay(currentDay);
			currentProfile.resetPlayedToday();
			profilesManager.updateProfile(currentProfile, currentProfile.getId());
		}

		updateBackground();
		updateAppsGrid();

		// Sizes the parental-button block as 0.276 and 0.20 of the square root of the screen area.
		// See setSquareSize for a worked example.
		setSquareSize((LinearLayout) findViewById(R.id.parental_layout), 0.276f, 0.20f);

		(findViewById(R.id.parental_mode)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Touches are blocked for a second, and the watchdog and home lock are released,
				// so the PIN screen can come up without being pulled back. performExit false sends
				// a successful PIN to parent mode.
				tapped();
				stopWatchdog();

				performExit = false;
				unlock();
				playVoice(R.raw.forparentonly);
				openPinCode = true;
				openPinCodeWindow();
			}
		});

		(findViewById(R.id.exit)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the parental button, but performExit true turns a successful PIN
				// into a full exit.
				tapped();
				stopWatchdog();
				unlock();
				playVoice(R.raw.exist);
				openPinCode = true;
				performExit = true;
				openPinCodeWindow();
			}
		});

		(findViewById(R.id.sheep)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Math.random()*1000 cast to int gives 0 to 999, and mod 3 gives an index from 0
				// to 2. For example, 0.4567 becomes 456, and 456 % 3 = 0, which picks sheep1.
				playVoice(sheep[(int) (Math.random() * 1000) % sheep.length]);
			}
		});
		System.gc();
		// Locks the home key before the LockWindow is built and the reminder notification is
		// scheduled.
		lock();
		lockWindow = new LockWindow(this);
		scheduleNotification();
	}

	/**
	 * Works from 94% of the width and 87% of the height. For a 1000 px width: 940 px usable, a
	 * margin of (int)(940*0.03*2.5) = 70, and a column of (940-140)/3 = 266 px, which is used for
	 * both cell size and spacing.
	 */
	private void updateAppsGrid() {
		float screenWidthFactored = screenWidth * 0.94f;
		float screenHeightFactored = screenHeight * 0.87f;

		int btnMargin = (int) ((screenWidthFactored * APPS_GRID_MARGIN) *2.5);

		int appHeight = (int) ((screenWidthFactored - (btnMargin * 2)) / COLUMNS_IN_ROW);

		appsGrid.setNumColumns(COLUMNS_IN_ROW);
		appsGrid.setColumnWidth(appHeight);
		appsGrid.setVerticalSpacing(btnMargin);
		appsGrid.setHorizontalSpacing(btnMargin);

		// A new adapter is built on each call, so this also refreshes the grid after parent
		// settings change the selected apps.
		AppsGridAdapter appsGridAdapter = new AppsGridAdapter(this, this, appsGrid, appHeight, COLUMNS_IN_ROW);
		appsGridAdapter.updateAppsList(currentProfile.getSelectedApps(), screenHeightFactored, appHeight);
		appsGrid.setAdapter(appsGridAdapter);
	}

	private void updateBackground() {			
		backgroundId = R.drawable.background_main2;
		try
		{
			// inSampleSize 1 decodes the background at full resolution, without downsampling. Any
			// failure in this block is only logged.
			BitmapFactory.Options options = new BitmapFactory.Options();	
			options.inSampleSize = 1;
			Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
					backgroundId, options);
			backgroundContainer.setImageBitmap(bm);
			bm = null;
			bm.recycle();
			System.gc();

		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The lock and unlock wrappers log any exception from HomeKeyLock and never throw.
	 */
	private void lock() {
		try {
			homeKeyLock.lock(this);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unlock() {
		try {
			homeKeyLock.unlock();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Brings the return activity to front
	 */
	public void bringToFront() {
		// When the target is this class, the overlay is added and stays until onResume calls
		// unlockManager. For any other target, it is removed after 3000 ms.
		if(RETURN_ACTIVITY.equals("com.evlelor.game.yoob.activities.UserAppsActivity"))
			lockManager();
		else  {
			lockManager();
			Handler hand = new Handler();
			Runnable run = new Runnable() {
				@Override
				public void run() {
					unlockManager();
				}
			};
			hand.postDelayed(run, 3000);
		}

		if(alarmManager != null)
			alarmManager.cancel(sender);

		Log.e("srv2", "BRING TO FRONT");
		Log.e("srv2", "RA: " + RETURN_ACTIVITY);
		// The watchdog is stopped here so it doesn't fire bringToFront again. onResume restarts it
		// unless the PIN window is open.
		stopWatchdog();

		Intent i = new Intent();
		// The target is started by class name inside this app's own package, with the profile
		// attached.
		i.setClassName("com.evlelor.game.yoob", RETURN_ACTIVITY);

		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.putExtra(PROFILE_KEY, currentProfile);
		ctx.startActivity(i);

		// When the target is this class, a new instance is started, and this one finishes so the
		// new one takes its place.
		if(RETURN_ACTIVITY.equals("com.evlelor.game.yoob.activities.UserAppsActivity")) {
			finish();
		}
	}

	/**
	 * Indicates whether application is already revealed or promoted
	 * 
	 * @param packageName package of the application
	 * @return true App is revealed application
	 */
	@Override
	public boolean isRevealedApps(String packageName) {
		// A null packageName skips the profile list. Then equals(null) fails against every
		// promoted entry, so the result is false. Any exception, such as revealedApps being null,
		// also returns false.
		try
		{
			if(packageName != null && revealedApps.contains(packageName))
				return true;

			for(int i = 0; i < promotedApp.length; i++) {
				if(promotedApp[i].equals(packageName))
					return true;
			}

			return false;
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Updates list of revealed applications
	 * @param packageName package name of application to be revealed
	 */
	@Override 
	public void updateRevealedApps(String packageName) {
		// There is no duplicate check, so revealing the same package twice stores it twice in the
		// string.
		revealedApps.add(packageName);

		currentProfile.setRevealedApps(revealedApps.toString());

		try {
			profilesManager.updateProfile(currentProfile, currentProfile.getId());
		}  
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts counting the play time of the application, one tick per second
	 * 
	 * @param packageName package of the application
	 */
	@Override
	public void updatePlayTimeApps(String packageName) {	
		// The runnable reposts itself every 1000 ms on handler and adds one second each time. Only
		// the removeCallbacks in onResume stops it.
		PlayedPackage = packageName;

		runnable = new Runnable() {
			@Override
			public void run() {
				TotalPlayedTime++;
				handler.postDelayed(this, 1000);
			}
		};

		handler.postDelayed(runnable, 1000);
	}

	@Override
	public boolean checkIfICanPlay() {
		// Converts the hour into half-hour slots 0..47. Minutes are ignored, so 14:45 gives 28,
		// the same as 14:00. The hour is the one at the tap.
		int t30minutes = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 2;

		// Blocks touches for a second so a double tap can't launch twice.
		tapped();
		int startTime;
		try {
			startTime = currentProfile.getStartTime();
		}
		catch(Exception e) {
			// When a getter throws, a default is used and saved to the profile: start slot 3, end
			// slot 46, and the limit turned off.
			startTime = 3;
			currentProfile.setStartTime(3);
			profilesManager.updateProfile(currentProfile, currentProfile.getId());
			e.printStackTrace();
		}

		int endTime;
		try {
			endTime = currentProfile.getEndTime();
		}
		catch(Exception e) {
			endTime = 46;
			currentProfile.setEndTime(46);
			profilesManager.updateProfile(currentProfile, currentProfile.getId());
			e.printStackTrace();
		}

		boolean timelimitEnable;
		try {
			timelimitEnable = currentProfile.getTimelimitEnable();
		}
		catch(Exception e) {
			timelimitEnable = false;		
			currentProfile.setTimelimitEnable(false);
			profilesManager.updateProfile(currentProfile, currentProfile.getId());			
			e.printStackTrace();
		}

		if(timelimitEnable) {
			// Slot bounds are inclusive. The limit is in minutes and played time is in seconds.
			// Example: start 3, end 46, limit 30, played 600 s, at 14:20 (slot 28). Then 3 ≤ 28 ≤
			// 46 and 600 < 1800, so play is allowed.
			if(startTime <= t30minutes && endTime >= t30minutes && currentProfile.getPlayedToday() < currentProfile.getTimeLimit() * 60 ) {

				// Remaining time in milliseconds. For the example, (1800-600)*1000 = 1,200,000 ms,
				// after which startTimeIsUp runs.
				int TimeLeftToPlay = (currentProfile.getTimeLimit() * 60 - currentProfile.getPlayedToday()) * 1000;		

				CountDown = new CountDownTimer(TimeLeftToPlay, 1000) {
					public void onTick(long millisUntilFinished) {} 
					public void onFinish() {
						startTimeIsUp();
					}
				}.start();
				// The child leaves for allowed content, so the next onPause must not pull the app
				// back.
				autoBlock = false;
				return true;
			}
			else
				return false;
		}
		else {
			autoBlock = false;
			return true;
		}
	}

	/**
	 * Pass control to a YouTube video viewer
	 */
	@Override
	public void passToYouTubeViewer() {
		// Offline, the no-connection screen opens instead. Online, the list is started for a
		// result, and onActivityResult stores its "new_played_list" extra.
		if(!isOnline())
			startActivity(new Intent(getApplicationContext(), NoInternetConnectionActivity.class));
		else {
			Intent userInterface = new Intent(this, VideosNoCategoryList.class);
			userInterface.putExtra("child_profile", currentProfile);
			startActivityForResult(userInterface, VideosList.ACTIVITY_RESULT_CODE);
		}
	}

	@Override
	public void startBooks() {
		try {
			Intent gameActivity = new Intent(this, HopyGameActivity.class);
			gameActivity.putExtra("game_url", "http://m.hopy.com/gold/?_orientation_=land");
			startActivity(gameActivity);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startMusicPlayer() {
		if(!isOnline())
			startActivity(new Intent(getApplicationContext(), NoInternetConnectionActivity.class));
		else {
			try {
				manager.removeView(notifyBlocker);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			Intent userInterface = new Intent(this, MusicList.class);
			userInterface.putExtra("child_profile", currentProfile);
			// Uses the same request code as the video list, so the same onActivityResult branch
			// stores the played list.
			startActivityForResult(userInterface, VideosList.ACTIVITY_RESULT_CODE);
		}
	}

	protected boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, which gives false
		// here.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {	
		alreadyBringToFront = false;
		System.gc();

		// Starts a repeating 7-second alarm, but only while no alarm manager has been set.
		if(alarmManager == null)
			scheduleAlarm(7);

		// Removes any overlay that bringToFront left in place.
		unlockManager();

		String lang   = null;
		try {
			// Applies a stored language code to this activity's Resources before the screen is
			// shown again.
			lang = preference.getString("CURRENT_LANGUAGE", null);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		if(lang != null) {
			Locale myLocale = new Locale(lang);

			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			conf.locale = myLocale;
			res.updateConfiguration(conf, dm);
		}

		// Back on the home screen: pauses pull back again, and this class becomes the return
		// target.
		autoBlock = true;
		RETURN_ACTIVITY = "com.evlelor.game.yoob.activities.UserAppsActivity";

		appIsActive = true;

		// The child has left the launched content, so the session timer, the seconds counter and
		// the background poll all stop here.
		if(CountDown != null)
			CountDown.cancel();

		handler.removeCallbacks(runnable);
		backgroundHandler.removeCallbacks(backgroundRun);

		if(backgroundTask != null) {
			backgroundTask.cancel(true);
		}

		// Results under "launch:tube" are not merged into the per-app map.
		if(PlayedPackage != null && !PlayedPackage.equals("launch:tube")) {
			int playedBefore = 0;
			// Colons become dots so the key survives stringToMap, where Properties treats ':' as a
			// key/value separator.
			PlayedPackage = PlayedPackage.replaceAll(":", ".");
			Map OldPlayTimeValues = stringToMap(currentProfile.getPlayTimeApps());

			if(OldPlayTimeValues.containsKey(PlayedPackage))
				playedBefore = Integer.parseInt(OldPlayTimeValues.get(PlayedPackage).toString());

			// Example: a stored "{com.x.y=120}" with 45 new seconds for "com:x:y" becomes
			// "{com.x.y=165}", and 45 is also added to today's total.
			OldPlayTimeValues.put(PlayedPackage,  Integer.toString(TotalPlayedTime + playedBefore));

			currentProfile.setPlayTimeList(OldPlayTimeValues.toString());	

			currentProfile.addPlayedToday(TotalPlayedTime);

			profilesManager.updateProfile(currentProfile, currentProfile.getId());
		}

		PlayedPackage = null;
		TotalPlayedTime = 0;

		// Stops the first process whose name contains the recorded package, then clears it. In
		// that case this resume does not re-lock or restart the watchdog.
		if(!THIRD_PARTY_APP.equals("")) {
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();

			for (int iCnt=0; iCnt < processes.size(); iCnt++) {	
				if(processes.get(iCnt).processName.contains(THIRD_PARTY_APP)) {
					forceKill(am, THIRD_PARTY_APP, processes.get(iCnt).pid);
					Log.e("service", processes.get(iCnt).pid + " : KILLED");
					break;
				}

			}

			Log.e("service", THIRD_PARTY_APP + " : KILLED");
			THIRD_PARTY_APP = "";
		}
		else {
			Log.e("service", "THIRD_PARTY_APP: " + THIRD_PARTY_APP);
			preference = GlobalValues.getPreference();
			Log.e("service", "onResume");
			homeKeyLock.setCurrentActivity(this);
			RETURN_ACTIVITY = this.getClass().getName();
			unlock();

			// While the PIN screen is pending, locking and the watchdog are left off so the PIN
			// activity isn't pulled away.
			if(!openPinCode) {
				lock();
				startWatchdog();
			}

			try {
				GlobalValues.setValues(this);
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			// System UI visibility flags are applied only from KitKat on.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				getWindow().getDecorView().setSystemUiVisibility(5894);
		}
		super.onResume();
	}

	/**
	 * Expects a non-null string of at least two characters whose outer characters are brackets.
	 * "[]" gives an empty map. "{a=1, b=2}" is stripped to "a=1, b=2", the ", " becomes a newline,
	 * and Properties parses it to a→"1", b→"2". Values containing ", " would be split.
	 */
	public Map stringToMap(String str) {
		Map map;

		if (str.equals("[]")) {
			map = new HashMap();
		} else {
			Properties props = new Properties();

			try {
				props.load(new StringReader(str.substring(1, str.length() - 1).replace(", ", "\n")));
			} catch (IOException e) {
				e.printStackTrace();
			}

			map = new HashMap();

			for (Entry<Object, Object> e : props.entrySet()) {
				map.put((String) e.getKey(), (String) e.getValue());
			}

		}
		return map;
	}

	/**
	 * Sets bundle keys and their values.
	 */
	public void setBundle() {
		// A null bundle, or a missing extra (null fails instanceof), finishes the activity. The
		// rest of onCreate checks for that through isFinishing.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			try {
				currentProfile = bundle.getParcelable(PROFILE_KEY);

				if(!(currentProfile instanceof Profile))
					finish();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		else
			finish();
	}


	@Override
	public void startPaint() {
		try {
			// Each launcher first tries to remove the notifyBlocker overlay, and failures are only
			// logged. The recorder and the gallery receive only the child's name, not the profile.
			manager.removeView(notifyBlocker);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		Intent userInterface = new Intent(this, MainPaintActivity.class);
		userInterface.putExtra("child_profile", currentProfile);
		startActivity(userInterface);
	}

	@Override
	public void startCamera() {
		try {
			manager.removeView(notifyBlocker);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		Intent userInterface = new Intent(this, CameraKidActivity.class);
		userInterface.putExtra("child_profile", currentProfile);
		startActivity(userInterface);
	}

	@Override
	public void startRecorder() {
		try {
			manager.removeView(notifyBlocker);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		Intent userInterface = new Intent(this, RecorderActivity.class);
		userInterface.putExtra("child_name", currentProfile.getName());
		startActivity(userInterface);
	}

	@Override
	public void startGallery() {
		try {
			manager.removeView(notifyBlocker);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		Intent userInterface = new Intent(this, CameraGalleryActivity.class);
		userInterface.putExtra("child_name", currentProfile.getName());
		startActivity(userInterface);
	}

	@Override
	public void startHopy() {
		if(!isOnline())
			startActivity(new Intent(getApplicationContext(), NoInternetConnectionActivity.class));
		else {
			Intent userInterface = new Intent(this, HopyActivity.class);
			startActivity(userInterface);
		}
	}

	@Override
	public void startWebsites() {
		if(!isOnline())
			startActivity(new Intent(getApplicationContext(), NoInternetConnectionActivity.class));
		else {
			try {
				manager.removeView(notifyBlocker);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			Intent userInterface = new Intent(ctx, SitesListActivity.class);
			startActivity(userInterface);
		}
	}

	@Override
	public void startDialer() {
		try {
			manager.removeView(notifyBlocker);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// The dialer's OK result carries "new_contact_list", which onActivityResult saves to the
		// profile.
		Intent userInterface = new Intent(this, DialerActivity.class);
		userInterface.putExtra("child_profile", currentProfile);
		startActivityForResult(userInterface, DialerActivity.ACTIVITY_RESULT_CODE);
	}

	public void startTimeIsUp() {
		Intent userInterface = new Intent(getBaseContext(), TimeIsUpActivity.class);
		// NEW_TASK is required because the start goes through the base context rather than the
		// activity. The other flags reuse an existing instance of the screen.
		userInterface.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		userInterface.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		userInterface.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		userInterface.putExtra("child_profile", currentProfile);
		getBaseContext().startActivity(userInterface);
	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Log.e("srv3", "1) appIsActive = false");

		appIsActive = false;
		// Drops the bitmap and button drawables before the view is destroyed.
		backgroundContainer.setImageBitmap(null);
		((ImageView) findViewById(R.id.exit)).setImageDrawable(null);
		((ImageView) findViewById(R.id.parental_mode)).setImageDrawable(null);
		backgroundContainer = null;
		System.gc();
		super.onDestroy();
	}

	public void setSquareSize(View v, float height, float width) {
		// Both sides scale with the square root of the screen area. On 1920×1080 that root is
		// 1440, giving a height of 0.276*1440 = 397 px and a width of 0.20*1440 = 288 px.
		final float heightPx = (float) (height * Math.sqrt(screenHeight * screenWidth));
		final float widthPx = (float) (width * Math.sqrt(screenHeight * screenWidth));

		v.getLayoutParams().height= (int)heightPx;
		v.getLayoutParams().width= (int)widthPx;	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.e("service", "onActivityResult");

		// Branch order matters. A PIN cancel is handled first. A pending store link is checked
		// before the generic PIN success, so it opens the store instead of parent mode or exit.
		if(requestCode == PinCodeActivity.PINCODE_RESULT && resultCode == RESULT_CANCELED) {
			openPinCode = false;
			performExit = false;
			googlePlayLink = null;
		}
		else if(requestCode == VideosList.ACTIVITY_RESULT_CODE && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();

			if(bundle != null) {
				currentProfile.setPlayTimeVideos(bundle.getString("new_played_list"));
				profilesManager.updateProfile(currentProfile, currentProfile.getId());
			}
		}
		else if(googlePlayLink != null && requestCode == PinCodeActivity.PINCODE_RESULT && resultCode == RESULT_OK) {
			Log.e("COOL", "I OPEN: " + googlePlayLink);

			unlock();
			autoBlock = false;

			try {
				// Tries the store app's market scheme first and falls back to the web page when no
				// app can handle it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + googlePlayLink)));
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + googlePlayLink)));
			}
			googlePlayLink = null;
		}
		else if(requestCode == PinCodeActivity.PINCODE_RESULT && resultCode == RESULT_OK) {
			try {
				if(!performExit) {
					// Parent mode: the alarm is cancelled and AWAKE is cleared while the parent
					// works. The parent screen's OK result comes back to the branch below.
					startParentalControl();

					if(alarmManager != null)
						alarmManager.cancel(sender);

					preference.putBoolean("AWAKE", false);
					preference.commit();

				}
				else if(performExit) {
					Log.e("srv3", "SET PARENT TO TRUEEEEEE");
					// Exit: every loop and alarm is stopped so nothing can relaunch the app.
					// SelectProfileActivity gets "Exit me", and System.exit ends the process.
					parentStay = false;
					autoBlock = false;

					backgroundHandler.removeCallbacks(backgroundRun);

					if(backgroundTask != null) {
						backgroundTask.cancel(true);
					}
					stopWatchdog();

					if(alarmManager != null)
						alarmManager.cancel(sender);

					Intent intent = new Intent(this, SelectProfileActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("Exit me", true);

					preference.putBoolean("AWAKE", false);
					preference.commit();

					startActivity(intent);
					finish();
					System.exit(0);	
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		else if(requestCode == ParentMainActivity.ACTIVITY_RESULT_CODE && resultCode == RESULT_OK) {
			// Re-locks after parent mode and clears both PIN flags.
			lock();

			openPinCode = false;
			performExit = false;

			Bundle bundle = data.getExtras();

			String selectedApps;
			int newTimeLimit;
			if(bundle != null) {
				selectedApps = bundle.getString("apps_list_key");
				currentProfile.setSelectedApps(selectedApps);

				newTimeLimit = bundle.getInt("new_time_limit");
				currentProfile.setTimeLimit(newTimeLimit);

				String selectedContacts = bundle.getString("contact_list_key");
				currentProfile.setSelectedContacts(selectedContacts);

				// currentProfile is replaced by the returned profile after the three setters ran
				// on the old object. Only the returned profile is saved.
				currentProfile = bundle.getParcelable("child_profile");
				profilesManager.updateProfile(currentProfile, currentProfile.getId());		
			}
			// Rebuilds the grid so the parent's new app selection is shown.
			updateAppsGrid();
		}	
		else if(requestCode == DialerActivity.ACTIVITY_RESULT_CODE && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();

			if(bundle != null) {
				currentProfile.setSelectedContacts(bundle.getString("new_contact_list"));
				profilesManager.updateProfile(currentProfile, currentProfile.getId());
			}
		}
	}

	private void startParentalControl() {
		unlock();
		try {
			Intent userInterface = new Intent(this, ParentMainActivity.class);
			userInterface.putExtra("child_profile", currentProfile);
			startActivityForResult(userInterface, ParentMainActivity.ACTIVITY_RESULT_CODE);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The alarm is cancelled so it doesn't fire while the PIN screen is up. The stored PIN is
	 * passed as "user_code", and the result comes back under PINCODE_RESULT.
	 */
	private void openPinCodeWindow() {
		if(alarmManager != null)
			alarmManager.cancel(sender);

		String chosenPinCode = "";
		try {
			chosenPinCode = preference.getString("CHOSEN_PINCODE", "");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		Intent userInterface = new Intent(this, PinCodeActivity.class);
		userInterface.putExtra("pincode_body", this.getString(R.string.pincode_confirm));
		userInterface.putExtra("verify_message", this.getString(R.string.pincode_confirm));
		userInterface.putExtra("wrong_verify_message", this.getString(R.string.try_again));
		userInterface.putExtra("transparent_activity", true);
		userInterface.putExtra("verify_pinocde", false);
		userInterface.putExtra("user_code", chosenPinCode);
		startActivityForResult(userInterface, PinCodeActivity.PINCODE_RESULT);
	}

	/**
	 * Loads a raw sound by resource id into the shared player. reset stops any current clip.
	 * Exceptions are swallowed without logging.
	 */
	protected class SoundTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... id) {
			AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(id[0]);	
			try {					
				mediaPlayer.reset();
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
				mediaPlayer.prepare();
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {					
					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.seekTo(0);
						mediaPlayer.start();
					}			
				});				
				afd.close();							
			}
			catch (Exception e) {
			}
			return null;
		}
	}

	private void playVoice(int soundId) {
		new SoundTask().execute(soundId);	
	}

	@Override
	public void detectBackground(String packageName) {
		Log.e("srv", "detectBackground");
		unlock();
		THIRD_PARTY_APP = packageName;
		stopWatchdog();
		backgroundTask = new backgroundChecker().execute(packageName);
	}

	/**
	 * doInBackground only builds the runnable and posts it. The poll itself runs on
	 * backgroundHandler's thread every 350 ms for as long as appIsActive stays true.
	 */
	protected class backgroundChecker extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(final String... params) {
			backgroundRun = new Runnable() {
				int gc = 0;

				@Override
				public void run() {
					ActivityManager manager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
					List<RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
					manager.getRunningTasks(Integer.MAX_VALUE);
					int listSize = runningProcesses.size();
					for(int i = 0; i < listSize; i++) {
						ActivityManager.RunningAppProcessInfo proc = runningProcesses.get(i);
						// A higher importance value means less important, so this matches
						// processes at background level or lower.
						if(proc.importance >= RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
							if(!alreadyBringToFront) {
								// When the launched app has gone to background,
								// SelectProfileActivity is started once, guarded by
								// alreadyBringToFront.
								if(proc.processName.equals(params[0])) {					
									System.gc();
									alreadyBringToFront = true;
									Intent pushIntent = new Intent(act, SelectProfileActivity.class);
									pushIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(pushIntent);
									break;
								}
							}
						}
					}

					// Forces garbage collection every 80 passes, which is about every 28 s at 350
					// ms per pass.
					if(++gc % 80 == 0)
						System.gc();

					if(appIsActive) {
						backgroundHandler.postDelayed(this, 350);
					}
				}
			};		
			backgroundHandler.postDelayed(backgroundRun, 350);
			return null;
		}
	}

	public void startWatchdog() {
		Log.e("srv", "startWatchdog");
		if(watchdogTask == null) {

		}
		// Each call builds a new task, which overwrites watchdogRun and posts it after 350 ms.
		watchdogTask = new watchdog().execute();
	}

	/**
	 * Cancels the timer, the pending runnable and the task. Removing watchdogRun from the handler
	 * is what ends the loop, because the runnable reposts itself.
	 */
	public void stopWatchdog() {	
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		watchdogHandler.removeCallbacks(watchdogRun);
		if(watchdogTask != null) {
			watchdogTask.cancel(true);
			watchdogTask = null;
		}
	}


	private Runnable watchdogRun;

	protected class watchdog extends AsyncTask<Void, Void, Void> {
		int gc =0;
		/**
		 * Fetched when the task is constructed, and reused on every pass.
		 */
		ActivityManager manager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningProcesses ;

		@Override
		protected Void doInBackground(Void... params) {
			watchdogRun = new Runnable() {

				@Override
				public void run() {	
					boolean phoneCallDetected = false;
					boolean shouldBringFront = false;
					boolean googlePlayDetected = false;

					runningProcesses = manager.getRunningAppProcesses();
					int listSize = runningProcesses.size();
					for(int i = 0; i < listSize; i++) {
						ActivityManager.RunningAppProcessInfo proc = runningProcesses.get(i);


						// A foreground dialer, contacts or Play Store process sets at least one of
						// the two flags. The flags persist for the rest of this pass, so
						// bringToFront, decided once the whole list is read, is held back whenever
						// such a process is listed.
						if(proc.importance <= RunningAppProcessInfo.IMPORTANCE_FOREGROUND && (proc.processName.equals("com.android.incallui") || proc.processName.equals("com.android.contacts") || proc.processName.equals("com.android.vending"))) {

							if(proc.processName.equals("com.android.contacts")) {
								Log.e("srv", "phoneCallDetected");
								phoneCallDetected = false;
							}
							else
								phoneCallDetected = true;


							if(proc.processName.equals("com.android.vending"))
								googlePlayDetected = false;
							else
								googlePlayDetected = true;

							if(proc.processName.equals("com.android.incallui")) {
							}
						}
						else if(proc.importance >= RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {

							if(proc.processName.equals("com.evlelor.game.yoob") && THIRD_PARTY_APP.equals("")) {
								Log.e("srv", "proc.processName.equals");
								shouldBringFront = true;
							}
						}
					}

					if(!phoneCallDetected && !googlePlayDetected) {
						if (shouldBringFront) {
							Log.e("srv", "(!phoneCallDetected && shouldBringFront)");
							bringToFront();
						}
					}

					if(++gc % 80 == 0)
						System.gc();

					// Remove-then-post keeps exactly one pending pass, 350 ms after the current
					// one.
					watchdogHandler.removeCallbacks(watchdogRun);
					watchdogHandler.postDelayed(watchdogRun, 350);
				}
			};

			watchdogHandler.postDelayed(watchdogRun, 350);
			return null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Replaces any earlier alarm. It sends a broadcast to AlarmReceiver with request code 1 and
	 * FLAG_UPDATE_CURRENT, repeating every sec seconds; for example, 7 gives 7000 ms.
	 */
	public void scheduleAlarm(int sec) {
		Log.e("srv", "scheduleAlarm");
		if(alarmManager != null)
			alarmManager.cancel(sender);

		intentAlarm = new Intent(this, AlarmReceiver.class);
		// Set the alarm here.
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		sender = PendingIntent.getBroadcast(this, 1, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sec * 1000, sender);
	}

	public void scheduleNotification() {
		Log.e("dnot", "set scheduleNotification()");

		// First fire is today at 17:08:00 plus one day, then every three days. For example, an
		// onCreate on day D fires on D+1 at 17:08, then every 72 h. Request code 2 keeps it apart
		// from the alarm that uses code 1. Re-setting with an equal PendingIntent replaces the
		// earlier schedule.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 17);
		calendar.set(Calendar.MINUTE, 8);
		calendar.set(Calendar.SECOND, 0);
		
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(this, NotifyReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(this, 2, intent, 0);

		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + (AlarmManager.INTERVAL_DAY), (AlarmManager.INTERVAL_DAY * 3), pi);

	}

	@Override
	protected void onPause() {

		Log.e("srv2", "firstTime: " + firstTime + " autoBlock: " + autoBlock + " performExit: " + performExit);

		Log.e("srv2", "RETURN_ACTIVITY: " + RETURN_ACTIVITY);
		if(!firstTime) {
			// When no allowed launch or exit is under way, a pause either marks the home screen
			// inactive (when this class is the target) or pulls the target back to front.
			if(autoBlock && !performExit) {
				Log.e("srv2", "onPause: BRING TO FRONT");

				if(RETURN_ACTIVITY.equals("com.evlelor.game.yoob.activities.UserAppsActivity")) {
					Log.e("srv3", "3) appIsActive = false");
					appIsActive = false;
				}
				else {
					Log.e("srv", "onpause BRING to FRONT");
					this.bringToFront();
				}	
			}
			else {
				// One pause let through re-arms blocking for the next one.
				autoBlock = true;
			}
		}
		else {
			firstTime = false;
		}
		super.onPause();
	}

	@Override
	public void requestForGooglePlay(String packageName) {
		// Recording the store package makes the watchdog skip its relaunch, and makes onResume
		// stop the store. googlePlayLink waits for a successful PIN.
		THIRD_PARTY_APP = "com.android.vending";
		googlePlayLink  = packageName;
		openPinCodeWindow();
	}


	/**
	 * The steps run in order. An exception stops the rest, and it is only logged.
	 */
	public void forceKill(ActivityManager activityManager, String pkgName, int pId)
	{
		try {
			activityManager.killBackgroundProcesses(pkgName);
			activityManager.restartPackage(pkgName);
			android.os.Process.sendSignal(pId, android.os.Process.SIGNAL_KILL);
			android.os.Process.killProcess(pId);

		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}


	public void setLocale(String lang) {
		Locale myLocale = new Locale(lang);

		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);
	}

	/**
	 * Static so it can run without an instance. If removeView throws, unlockView stays set.
	 */
	public static void unlockManager() {	
		if(unlockView != null) {
			try
			{
				Log.e("disable", "!!! UNLOCKING THE SCREEN !!!");	
				manager.removeView(unlockView);
				unlockView = null;
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public void lockManager() {	
		if(unlockView == null) {	
			Log.e("disable", "### LOCKING THE SCREEN ###");

			// The only place manager is assigned. The other methods that use it depend on this
			// having run.
			manager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

			WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams ();
			// A full-width, screen-height, transparent window at the top, showing lock_background.
			localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			localLayoutParams.gravity = Gravity.TOP;
			localLayoutParams.flags = 
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|

					// lets touches outside the view pass to windows behind it
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |

					// Draws over status bar
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			localLayoutParams.height = screenHeight;
			localLayoutParams.format = PixelFormat.TRANSPARENT;	

			unlockView = new customViewGroup(this);

			unlockView.setBackgroundResource(R.drawable.lock_background);
			manager.addView(unlockView, localLayoutParams);


			// An empty click listener makes the overlay take clicks instead of passing them
			// through.
			unlockView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});		
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While tapped is true, every touch is consumed and never reaches the views.
		return tapped? true : super.dispatchTouchEvent(ev);
	}

	/**
	 * Back does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {}

	public void tapped() {
		tapped = true;

		// Each call posts its own reset. With taps at 0 s and 0.5 s, the first reset at 1.0 s
		// clears the flag, so blocking ends one second after the first tap.
		Handler h = new Handler();
		Runnable r = new Runnable() {

			@Override
			public void run() {
				tapped = false;
			}
		};
		h.postDelayed(r, 1000);
	}
}

/*
 * lock registers a receiver on the application context once, and unlock removes it. In between,
 * each HOME or recent-apps broadcast calls bringBack, which starts the class of the last
 * registered screen again. Calls follow the order lock, any number of setCurrentActivity, then
 * unlock; calling lock again after unlock registers the receiver anew.
 */
package com.evlelor.game.yoob.framework.os;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evlelor.game.yoob.ui.interfaces.OnHomePressedListener;

/**
 * Keeps the HOME and recent-apps keys from leaving child mode. While locked, it listens for the
 * system's close-system-dialogs broadcast that those keys send and brings the current screen back
 * to the front. Child screens register themselves with setCurrentActivity; the PIN, parental and
 * dialing screens unlock it.
 */
public class HomeKeyLock implements OnHomePressedListener {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	private Context context;
	private Activity currentActivity;
	/**
	 * Guards against registering the receiver twice, or unregistering it when it is not
	 * registered.
	 */
	private boolean locked = false;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// Other reasons carried by the same broadcast are ignored.
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason))
				onHomePressed();
			else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason))
				onHomeLongPressed();
		}
	};

	/**
	 * Locks the keys. activity is the screen brought back when no other one has registered.
	 */
	public void lock(Activity activity) {
		// An already registered screen is kept; the argument only fills an empty slot.
		if (currentActivity == null)
			currentActivity = activity;
		if (!locked) {
			// The application context outlives the calling screen, so the receiver stays
			// registered after that screen closes.
			context = activity.getApplicationContext();
			context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			locked = true;
		}
	}

	public void unlock() {
		if (locked) {
			locked = false;
			// A failure here is printed; since locked is already false, the receiver is not
			// unregistered a second time.
			try {
				context.unregisterReceiver(receiver);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The screen the child is on, brought back when a locked key is pressed. */
	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onHomePressed() {
		bringBack();
	}

	@Override
	public void onHomeLongPressed() {
		bringBack();
	}

	private void bringBack() {
		// After unlock, or before any screen is known, a key press is let through.
		if (!locked || currentActivity == null)
			return;
		Intent intent = new Intent(context, currentActivity.getClass());
		// NEW_TASK is needed to start an activity from the application context; REORDER_TO_FRONT
		// moves an existing instance of the screen forward instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
}

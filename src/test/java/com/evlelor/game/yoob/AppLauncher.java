/*
 * Walks the app the way a user would see it: it builds the launch intent, drives each started
 * activity through its lifecycle, prints its class, and follows the next intent it started until
 * none is left.
 */
package com.evlelor.game.yoob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start command (see README): starts the manifest's launcher activity as Android would,
 * follows every screen that it and the screens after it start, and prints each screen's class.
 * It is not part of the test run (surefire excludes it).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// With the choreographer paused, frames advance only when the clock moves, so an endless
		// animation cannot keep the looper busy.
		ShadowChoreographer.setPaused(true); // frames only as the clock moves: the splash's loader spins forever
		// Stops after at most 8 screens, or earlier once a screen starts nothing.
		for (int screen = 1; intent != null && screen <= 8; screen++) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
			if (!controller.get().isFinishing()) { // as on a device, a screen that finishes in onCreate goes no further
				// Only a screen still alive after onCreate runs the rest of the lifecycle up to
				// visible.
				controller.start().postCreate(null).resume().visible();
			}
			Activity activity = controller.get();
			Thread.sleep(2500); // the splash waits 2150 ms on its own thread
			// Runs main-thread work due within 100 ms of simulated time, including anything the
			// screen's background thread posted.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			System.out.println("screen " + screen + ": " + activity.getClass().getName());
			// Looks first for an intent started through the activity, then for one started through
			// the application context.
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		}
	}
}

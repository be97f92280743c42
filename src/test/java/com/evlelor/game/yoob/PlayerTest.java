/*
 * Drives the video lists and PlayerActivity under Robolectric against the HTTP server the app
 * loads from, with real background threads. Because those threads are real, until polls a
 * condition while sleeping and idling the main looper, and drain waits for the serial AsyncTask
 * executor. Most tests start the player with the extras its list sends: tube_id, videos_list,
 * videos_titles and current_position. Each test then compares the shadow VideoView's URI with
 * STREAM filled with an id and an itag. The tests call the prepared and completion listeners by
 * hand to drive the controls, the countdown and the timers.
 */
package com.evlelor.game.yoob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.framework.os.HomeKeyLock;
import com.evlelor.game.yoob.models.videoplayer.activities.PlayerActivity;
import com.evlelor.game.yoob.models.videos.activities.ChannelVideosList;
import com.evlelor.game.yoob.models.videos.activities.ReportVideo;
import com.evlelor.game.yoob.models.videos.activities.VideosNoCategoryList;
import com.evlelor.game.yoob.pincode.activities.PinCodeActivity;
import com.evlelor.game.yoob.profile.ProfilesManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The video player against the stand-in server (bash stubs/start-server.sh). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * First placeholder is the video id, second the itag of the chosen format.
	 */
	private static final String STREAM = "http://www.youtube.com/videoplayback?v=%s&itag=%s";

	@Test
	public void aTappedVideoOfAChannelPlaysTheStreamTheServerGaveForIt() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		UserAppsActivity.homeKeyLock = new HomeKeyLock(); // as the home screen sets it before opening the videos
		Calendar birth = Calendar.getInstance();
		// A birth date seven years before now gives the profile an age of 7.
		birth.add(Calendar.YEAR, -7);
		Intent start = new Intent(home, VideosNoCategoryList.class).putExtra("child_profile",
				new ProfilesManager(home).createNewProfile("Dana", birth.getTimeInMillis(), false, null, "p", "[]", ""));
		Activity videos = Robolectric.buildActivity(VideosNoCategoryList.class, start).setup().get();
		// The list fills from the server on a background thread, so the test waits for the row.
		until(() -> row(videos, "Cartoon Friends") != null);
		row(videos, "Cartoon Friends").performClick();

		// Tapping a channel row opens its channel list.
		Intent channel = shadowOf(videos).getNextStartedActivity();
		assertEquals(ChannelVideosList.class.getName(), channel.getComponent().getClassName());
		Activity channelList = Robolectric.buildActivity(ChannelVideosList.class, channel).setup().get();
		until(() -> row(channelList, "Cartoon Friends 2") != null);
		row(channelList, "Cartoon Friends 2").performClick();

		Intent play = shadowOf(channelList).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
		VideoView video = player.findViewById(R.id.video_player);
		until(() -> shadowOf(video).getVideoURIString() != null);
		// The player picks itag 18 when it is on offer.
		assertEquals(String.format(STREAM, "stubVideo02", "18"), shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		// The header's second child shows the title of the playing video.
		assertEquals("Cartoon Friends 2", ((TextView) header(player).getChildAt(1)).getText().toString());
		ImageView preview = player.findViewById(R.id.icon_of_next_video);
		// The next video's thumbnail also loads in the background.
		until(() -> preview.getDrawable() != null);
	}

	@Test
	public void withoutItag18TheFallbackPlaysAndAnUnknownIdPlaysNothing() throws Exception {
		VideoView fallback = start(0, "stubVideo05").findViewById(R.id.video_player);
		until(() -> shadowOf(fallback).getVideoURIString() != null);
		// This id offers no itag 18, so itag 17 is used.
		assertEquals(String.format(STREAM, "stubVideo05", "17"), shadowOf(fallback).getVideoURIString());

		for (String id : new String[] { "notAVideo11", "stubVideo09" }) { // unknown, and no format on offer
			PlayerActivity player = start(0, id);
			// No URI is ever set here, so the test waits for the queued tasks instead of polling.
			drain();
			assertNull(shadowOf((VideoView) player.findViewById(R.id.video_player)).getVideoURIString());
			// A failed lookup leaves the player open with nothing set.
			assertFalse(player.isFinishing());
		}
	}

	@Test
	public void controlsShowOnATapHideAfterThreeSecondsPauseResumeAndClose() throws Exception {
		PlayerActivity player = start(0, "stubVideo01", "stubVideo02");
		VideoView video = player.findViewById(R.id.video_player);
		until(() -> shadowOf(video).getVideoURIString() != null);
		// The shadow never reports the video as prepared, so the test calls the listener itself.
		shadowOf(video).getOnPreparedListener().onPrepared(null);

		// A tap on the video shows the header and footer.
		tap(video);
		assertEquals(View.VISIBLE, header(player).getVisibility());
		assertEquals(View.VISIBLE, footer(player).getVisibility());
		View central = player.findViewById(R.id.central_button);
		central.performClick();
		assertFalse(video.isPlaying());
		central.performClick();
		assertTrue(video.isPlaying());
		// Four seconds passes the three-second hide delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.GONE, header(player).getVisibility());
		assertEquals(View.GONE, footer(player).getVisibility());

		tap(video);
		// The header's third child closes the player.
		header(player).getChildAt(2).performClick(); // X
		assertTrue(player.isFinishing());
	}

	@Test
	public void nextAndPreviousPlayTheNeighboursAndTheEndCountsDownToTheNext() throws Exception {
		PlayerActivity player = start(0, "stubVideo01", "stubVideo02", "stubVideo03");
		VideoView video = player.findViewById(R.id.video_player);
		until(() -> shadowOf(video).getVideoURIString() != null);
		// Footer children 2 and 3 are previous and next; on the first video only next is shown.
		View previous = footer(player).getChildAt(2), next = footer(player).getChildAt(3);
		assertEquals(View.GONE, previous.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());

		tap(video);
		next.performClick();
		until(() -> shadowOf(video).getVideoURIString().contains("stubVideo02"));
		assertEquals(View.VISIBLE, previous.getVisibility());
		previous.performClick();
		until(() -> shadowOf(video).getVideoURIString().contains("stubVideo01"));
		assertEquals(View.GONE, previous.getVisibility());

		// Completion shows the countdown to the next video.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, player.findViewById(R.id.count_down).getVisibility());
		next.performClick(); // the user does not wait for the countdown
		until(() -> shadowOf(video).getVideoURIString().contains("stubVideo02"));
		// 11 seconds pass the whole countdown; the URI still names stubVideo02, so the skipped
		// countdown did not advance again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		drain();
		assertEquals(String.format(STREAM, "stubVideo02", "18"), shadowOf(video).getVideoURIString());

		// Here the countdown runs out and plays stubVideo03.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		until(() -> shadowOf(video).getVideoURIString().contains("stubVideo03"));
		assertEquals(String.format(STREAM, "stubVideo03", "18"), shadowOf(video).getVideoURIString());
	}

	@Test
	public void theFlagWithTheRightPinOpensTheReportForTheVideoShown() throws Exception {
		Preference preference = new Preference(RuntimeEnvironment.getApplication());
		// The stored PIN is what the flag passes to the PIN screen as user_code.
		preference.putString("CHOSEN_PINCODE", "1234");
		preference.commit();
		PlayerActivity player = start(0, "stubVideo01", "stubVideo02");
		VideoView video = player.findViewById(R.id.video_player);
		until(() -> shadowOf(video).getVideoURIString() != null);
		tap(video);
		footer(player).getChildAt(3).performClick(); // next
		until(() -> shadowOf(video).getVideoURIString().contains("stubVideo02"));
		// The flag is the header's first child; its dialog must be confirmed before the PIN is
		// asked for.
		header(player).getChildAt(0).performClick(); // flag
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent pin = shadowOf(player).getNextStartedActivity();
		assertEquals(PinCodeActivity.class.getName(), pin.getComponent().getClassName());
		assertEquals("1234", pin.getStringExtra("user_code"));
		Activity pinScreen = Robolectric.buildActivity(PinCodeActivity.class, pin).setup().get();
		for (String digit : new String[] { "1", "2", "3", "4" }) {
			pinScreen.findViewById(pinScreen.getResources().getIdentifier("cube_" + digit, "id",
					pinScreen.getPackageName())).performClick();
		}
		// Lets the PIN screen's delayed check finish it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(pinScreen.isFinishing());
		// The player opens the report only when it gets the PIN screen's own result code back.
		shadowOf(player).receiveResult(pin, shadowOf(pinScreen).getResultCode(), shadowOf(pinScreen).getResultIntent());

		Intent report = shadowOf(player).getNextStartedActivity();
		assertEquals(ReportVideo.class.getName(), report.getComponent().getClassName());
		// The report names the video playing after next, not the one first opened.
		assertEquals("stubVideo02", report.getStringExtra("tube_id"));
	}

	@Test
	public void aVideoStartedWithoutAListPlays() throws Exception {
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("tube_id", "stubVideo01")).setup().get();
		VideoView video = player.findViewById(R.id.video_player);
		until(() -> shadowOf(video).getVideoURIString() != null);
		assertEquals(String.format(STREAM, "stubVideo01", "18"), shadowOf(video).getVideoURIString());
		// With no list, there is nothing next, so next stays hidden.
		assertEquals(View.GONE, footer(player).getChildAt(3).getVisibility()); // no next
	}

	@Test
	public void aPlayerClosedDuringTheCountdownStopsItAndItsSeekBarTimer() throws Exception {
		// Threads that existed before the test are excluded, so only timers this player started
		// are checked.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		ArrayList<String> ids = new ArrayList<>(Arrays.asList("stubVideo01", "stubVideo02"));
		ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PlayerActivity.class).putExtra("tube_id", "stubVideo01").putStringArrayListExtra("videos_list", ids)
				.putStringArrayListExtra("videos_titles", ids)).setup();
		VideoView video = player.get().findViewById(R.id.video_player);
		until(() -> shadowOf(video).getVideoURIString() != null);
		// Prepared with a real MediaPlayer, which starts the seek bar timer.
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		// Completion starts the countdown that closing must stop.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		header(player.get()).getChildAt(2).performClick(); // X
		// Takes the closed activity through the rest of its lifecycle, as the system would.
		player.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		drain();
		// Once the countdown's time has passed, the URI still names the first video, so no next
		// video started.
		assertEquals(String.format(STREAM, "stubVideo01", "18"), shadowOf(video).getVideoURIString());
		// Each new thread whose name starts with "Timer-" must end within 5 s.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
				thread.join(5000);
				assertFalse(thread.getName(), thread.isAlive());
			}
		}
	}

	/** The player as VideosAdapter starts it: the tapped id, every id of the list and their titles. */
	private static PlayerActivity start(int position, String... ids) {
		// Each title is "Title of " plus its id.
		ArrayList<String> titles = new ArrayList<>();
		for (String id : ids) titles.add("Title of " + id);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
				.putExtra("tube_id", ids[position])
				.putStringArrayListExtra("videos_list", new ArrayList<>(Arrays.asList(ids)))
				.putStringArrayListExtra("videos_titles", titles)
				.putExtra("current_position", position);
		return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
	}

	/**
	 * Only laid-out children of the grid are searched; null means the row is not shown yet, which
	 * until keeps polling for.
	 */
	private static View row(Activity list, String title) {
		GridView grid = list.findViewById(R.id.videos_container);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView text = grid.getChildAt(i).findViewById(R.id.title);
			if (text != null && title.contentEquals(text.getText())) return grid.getChildAt(i);
		}
		return null;
	}

	private static FrameLayout header(Activity player) {
		return player.findViewById(R.id.header);
	}

	private static ViewGroup footer(Activity player) {
		return player.findViewById(R.id.footer);
	}

	/**
	 * A press and a release at (10, 10), 50 ms apart.
	 */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** Lets the background tasks run, with the main looper, until the condition holds. */
	private static void until(BooleanSupplier condition) throws Exception {
		// At most 600 rounds of 25 ms, about 15 s, each followed by running due main-looper tasks.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Waits until the AsyncTasks queued so far (and the ones they queue) have run. */
	private static void drain() throws Exception {
		// The executor is serial, so the latch runs after every task queued earlier. Four rounds
		// also catch tasks queued by callbacks that idle runs, and each round waits up to 30 s.
		for (int round = 0; round < 4; round++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(30, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

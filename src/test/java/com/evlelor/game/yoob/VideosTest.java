/*
 * Drives the videos and music screens under Robolectric as a four-year-old and a parent use them.
 * Each test taps a home-screen tile, then builds each started screen by hand from the intent that
 * was recorded for it. Background requests go to a server, so waitFor idles the main looper and
 * sleeps until a view shows the answer. Results travel back by passing a screen's result code and
 * intent to the starter's receiveResult. Played seconds are then read back from the profile that
 * ProfilesManager stores. setUp builds the profile, PIN and home screen that every helper relies
 * on.
 */
package com.evlelor.game.yoob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.framework.string.MD5;
import com.evlelor.game.yoob.iap.BillingProcessor;
import com.evlelor.game.yoob.interfaces.IVideosAdapter;
import com.evlelor.game.yoob.models.videoplayer.activities.PlayerActivity;
import com.evlelor.game.yoob.models.videos.activities.ChannelVideosList;
import com.evlelor.game.yoob.models.videos.activities.MusicList;
import com.evlelor.game.yoob.models.videos.activities.ReportVideo;
import com.evlelor.game.yoob.models.videos.activities.SelectMusicActivity;
import com.evlelor.game.yoob.models.videos.activities.VideosList;
import com.evlelor.game.yoob.models.videos.activities.VideosListSettings;
import com.evlelor.game.yoob.models.videos.activities.VideosNoCategoryList;
import com.evlelor.game.yoob.models.videos.adapter.VideosAdapter;
import com.evlelor.game.yoob.models.videos.parser.Video;
import com.evlelor.game.yoob.pincode.activities.PinCodeActivity;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 10: the videos and music screens as a child and a parent use them, against the stand-in
 * server (stubs/start-server.sh) on api.kidsapp.example / img.youtube.com / api.reports.example.
 */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	/**
	 * Positions in home's grid_apps adapter that tapTile clicks: 0 starts the videos list, 1 the
	 * music list.
	 */
	private static final int VIDEOS_TILE = 0, MUSIC_TILE = 1;
	private ActivityController<UserAppsActivity> homeScreen;
	private UserAppsActivity home;
	private Profile child;
	/**
	 * Set by openVideos to the intent home started, so a test can send the videos screen's result
	 * back with that same intent; null until openVideos runs.
	 */
	private Intent videosStart;

	@Before
	public void setUp() throws Exception {
		// Called in both setUp and tearDown with no ids, so a subscription granted in one test
		// never reaches the next.
		BillingProcessor.setOwnedForTests();
		// A plain activity gives GlobalValues its context before any app screen is built.
		Activity first = Robolectric.buildActivity(Activity.class).create().get();
		GlobalValues.setValues(first);
		// passPin checks that the PIN screen is asked for exactly this stored code.
		GlobalValues.getPreference().putString("CHOSEN_PINCODE", "1234");
		GlobalValues.getPreference().commit();
		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -4);
		// a 4 year old: the catalogue is asked for ages 1 to 4
		child = new ProfilesManager(first).createNewProfile("Noa", born.getTimeInMillis(), false, null,
				"profile_photo_1", "[]", "");
		// The profile travels in the child_profile extra; home hands it on to the screens it
		// starts.
		Intent start = new Intent(first, UserAppsActivity.class).putExtra("child_profile", child);
		// setup() runs the whole start-up, so the tiles exist before tapTile clicks them.
		homeScreen = Robolectric.buildActivity(UserAppsActivity.class, start).setup();
		home = homeScreen.get();
	}

	@After
	public void tearDown() throws Exception {
		BillingProcessor.setOwnedForTests();
	}

	@Test
	public void videosTileShowsTheChildsChannelsWithThumbnailsAndKeepsTheCatalogue() throws Exception {
		VideosNoCategoryList videos = openVideos().get();
		GridView grid = videos.findViewById(R.id.videos_container);

		// Cartoon Friends (ages 2-8, en); not Science Kids (6-12) nor the Spanish channel
		assertEquals(Arrays.asList("Cartoon Friends"), titles(grid));
		final ImageView thumb = tile(grid, "Cartoon Friends").findViewById(R.id.video_thumb);
		// Thumbnails load in the background, so the drawable stays null until the download lands.
		waitFor(() -> thumb.getDrawable() != null);
		String thumbUrl = "http://img.youtube.com/vi/UCstubChan01/hqdefault.jpg";
		// The downloaded thumbnail is kept on external storage under the package's videos folder,
		// named by the MD5 of its URL.
		assertTrue(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + videos.getPackageName()
				+ "/videos/" + MD5.encode(thumbUrl)).exists());
		assertEquals(View.GONE, videos.findViewById(R.id.loading_screen).getVisibility());
		// The catalogue and its timestamp are cached in preferences; later tests overwrite them to
		// force an empty cache or a stale one.
		assertTrue(GlobalValues.getPreference().getString("cache_VideosListActivity", "").contains("Cartoon Friends"));
		assertTrue(GlobalValues.getPreference().getLong("cache_time_VideosListActivity", 0) > 0);
	}

	@Test
	public void aCatalogueRequestThatFailsWithNoCacheShowsNoVideos() throws Exception {
		// no language in the path: the server answers 404
		GlobalValues.getPreference().putString("CURRENT_LANGUAGE", "");
		GlobalValues.getPreference().commit();
		// tapTile only records the start; the screen is then built by hand from the recorded
		// intent.
		tapTile(VIDEOS_TILE);
		final VideosNoCategoryList videos = Robolectric.buildActivity(VideosNoCategoryList.class, latestStarted()).setup().get();

		// The failure is handled on the main looper, so the wait ends once no_videos shows. The
		// grid must stay empty and the loading screen hidden.
		waitFor(() -> videos.findViewById(R.id.no_videos).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, videos.findViewById(R.id.loading_screen).getVisibility());
		assertEquals(0, ((GridView) videos.findViewById(R.id.videos_container)).getChildCount());
	}

	@Test
	public void aChannelShowsItsVideosAndAVideoOpensThePlayer() throws Exception {
		ChannelVideosList channel = openChannel(openVideos(), "Cartoon Friends").get();
		GridView grid = channel.findViewById(R.id.videos_container);

		assertEquals(Arrays.asList("Cartoon Friends 1", "Cartoon Friends 2", "Cartoon Friends 3"), titles(grid));
		assertEquals("Cartoon Friends", ((TextView) channel.findViewById(R.id.channel_name)).getText().toString());
		assertEquals("3 videos", ((TextView) channel.findViewById(R.id.channel_name_videos)).getText().toString());
		View header = channel.findViewById(R.id.linear_title);
		// The header background becomes a bitmap only after the channel's image arrives.
		waitFor(() -> header.getBackground() instanceof BitmapDrawable);

		Intent player = play(channel, "Cartoon Friends 2");
		assertEquals("stubVideo02", player.getStringExtra("tube_id"));
		// The player gets the ids and titles of all three videos in grid order, not just the one
		// tapped.
		assertEquals(Arrays.asList("stubVideo01", "stubVideo02", "stubVideo03"), player.getStringArrayListExtra("videos_list"));
		assertEquals(Arrays.asList("Cartoon Friends 1", "Cartoon Friends 2", "Cartoon Friends 3"),
				player.getStringArrayListExtra("videos_titles"));
		// current_position is the tapped video's index in videos_list: 1 for the second of three.
		assertEquals(1, player.getIntExtra("current_position", -1));
	}

	@Test
	public void secondsWatchedReachTheProfileTheHomeScreenKeeps() throws Exception {
		ActivityController<VideosNoCategoryList> videos = openVideos();
		ActivityController<ChannelVideosList> channel = openChannel(videos, "Cartoon Friends");
		// Pausing each screen as the next opens over it mirrors the lifecycle a device would run.
		videos.pause();
		play(channel.get(), "Cartoon Friends 2");
		channel.pause();
		// Three seconds of looper time pass while the channel is paused; the profile must record
		// them as stubVideo02=3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		channel.resume();
		// Finishing the channel, then the videos screen, gives the videos screen a result to
		// return to home.
		channel.get().finish();
		videos.resume();
		videos.get().finish();

		// the home screen takes the videos screen's result, then keeps it in the profile it hands on
		ShadowActivity videosShadow = shadowOf(videos.get());
		// receiveResult must get the intent home started with, which openVideos kept in
		// videosStart.
		shadowOf(home).receiveResult(videosStart, videosShadow.getResultCode(), videosShadow.getResultIntent());
		assertTrue(new ProfilesManager(home).getProfile(child.getId()).getPlayTimeVideos().contains("stubVideo02=3"));
		// A fresh tile tap shows that home's in-memory profile, not only the stored one, carries
		// the seconds.
		tapTile(MUSIC_TILE);
		Profile handedOn = latestStarted().getParcelableExtra("child_profile");
		assertTrue(handedOn.getPlayTimeVideos().contains("stubVideo02=3"));
	}

	@Test
	public void aPlayedVideoWhoseIdIsPartOfAStoredIdIsCountedFromZero() throws Exception {
		Class<?>[] screens = {VideosList.class, MusicList.class, VideosNoCategoryList.class};
		for (Class<?> screen : screens) {
			// The stored id begins with the played id. Two seconds of play must add a separate
			// stubVideo02=2 entry and leave stubVideo020=7 untouched.
			child.setPlayTimeVideos("{stubVideo020=7}");
			new ProfilesManager(home).updateProfile(child, child.getId());
			// Each of the three list screens gets the same profile and is told which video plays.
			// It is then paused for two seconds of looper time and resumed.
			ActivityController<? extends Activity> list = Robolectric.buildActivity(screen.asSubclass(Activity.class),
					new Intent().putExtra("child_profile", child)).setup();
			((IVideosAdapter) list.get()).nowPlaying("stubVideo02");
			list.pause();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			list.resume();
			String played = new ProfilesManager(home).getProfile(child.getId()).getPlayTimeVideos();
			assertTrue(played, played.contains("stubVideo02=2") && played.contains("stubVideo020=7"));
		}
	}

	@Test
	public void aChannelOpenedWithNoCatalogueCachedCountsItsVideosOnceTheyCome() throws Exception {
		ActivityController<VideosNoCategoryList> videos = openVideos();
		// Emptying the cached catalogue after the videos screen loaded makes the channel screen
		// wait for its own request. Its "3 videos" text must therefore appear once the videos
		// arrive.
		GlobalValues.getPreference().putString("cache_VideosListActivity", "");
		GlobalValues.getPreference().commit();
		ChannelVideosList channel = openChannel(videos, "Cartoon Friends").get();
		waitFor(() -> ((GridView) channel.findViewById(R.id.videos_container)).getChildCount() == 3);
		assertEquals("3 videos", ((TextView) channel.findViewById(R.id.channel_name_videos)).getText().toString());
	}

	@Test
	public void theVideosListKeepsItsCategoryAfterTheParentsChoiceShowsACatalogueWithoutMoviesAndReleasesItsPlayer() throws Exception {
		ArrayList<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every MediaPlayer created during the test is collected, so the last one can be checked
		// after the list is destroyed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		openVideos();   // caches the catalogue
		Intent start = new Intent(home, VideosList.class).putExtra("child_profile", child);
		ActivityController<VideosList> list = Robolectric.buildActivity(VideosList.class, start).setup();
		GridView grid = list.get().findViewById(R.id.videos_container);
		waitFor(() -> grid.getChildCount() > 0);
		assertEquals(Arrays.asList("Movie Time"), titles(grid));
		list.get().selectMusic();
		Intent select = shadowOf(list.get()).peekNextStartedActivityForResult().intent;
		// An empty disabled_music result stands for the parent's choice; the grid must keep the
		// same category after it.
		shadowOf(list.get()).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("disabled_music", ""));
		idle();
		assertEquals(Arrays.asList("Movie Time"), titles(grid));
		ShadowMediaPlayer player = players.get(players.size() - 1);
		list.pause().stop().destroy();
		// Destroying the list must take its last MediaPlayer to END.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());

		// the Spanish catalogue has no movies (type 1): the list stays on its videos category
		GlobalValues.getPreference().putString("CURRENT_LANGUAGE", "es");
		GlobalValues.getPreference().commit();
		// Opening the videos tile in es refreshes the cached catalogue. The wait below ends once
		// the cache holds the Spanish channel.
		tapTile(VIDEOS_TILE);
		Robolectric.buildActivity(VideosNoCategoryList.class, latestStarted()).setup();
		waitFor(() -> GlobalValues.getPreference().getString("cache_VideosListActivity", "").contains("Canciones"));
		// A new VideosList from the same start intent reads the Spanish cache, which has no type-1
		// category.
		GridView spanish = Robolectric.buildActivity(VideosList.class, start).setup().get().findViewById(R.id.videos_container);
		waitFor(() -> spanish.getChildCount() > 0);
		assertEquals(Arrays.asList("Canciones"), titles(spanish));
	}

	@Test
	public void aMusicChannelOpenedAfterABackgroundRefreshShowsItsVideos() throws Exception {
		tapTile(MUSIC_TILE);
		Intent start = latestStarted();
		GridView first = Robolectric.buildActivity(MusicList.class, start).setup().get().findViewById(R.id.videos_container);
		waitFor(() -> first.getChildCount() > 0);
		// a stale cache: the screen draws it, then the refresh replaces the categories
		GlobalValues.getPreference().putLong("cache_time_VideosListActivity", 1);
		GlobalValues.getPreference().commit();
		GridView grid = Robolectric.buildActivity(MusicList.class, start).setup().get().findViewById(R.id.videos_container);
		// The wait needs a cache time above the stale 1, so the tile clicked next comes from the
		// refreshed categories.
		waitFor(() -> grid.getChildCount() > 0 && GlobalValues.getPreference().getLong("cache_time_VideosListActivity", 0) > 1);
		tile(grid, "Sing Along").performClick();
		ChannelVideosList channel = Robolectric.buildActivity(ChannelVideosList.class, latestStarted()).setup().get();
		assertEquals(Arrays.asList("Sing Along: ABC", "Sing Along: Numbers"),
				titles((GridView) channel.findViewById(R.id.videos_container)));
	}

	@Test
	public void musicShowsItsChannelsAndVideosKeepsTheSecondsWatchedAndAFailedRefreshKeepsTheLists() throws Exception {
		tapTile(MUSIC_TILE);
		ShadowActivity.IntentForResult start = shadowOf(home).peekNextStartedActivityForResult();
		assertEquals(MusicList.class.getName(), start.intent.getComponent().getClassName());
		// on a device the screen gets its own copy of the profile, not the home screen's
		Intent ownCopy = new Intent(start.intent).putExtra("child_profile", new ProfilesManager(home).getProfile(child.getId()));
		ActivityController<MusicList> music = Robolectric.buildActivity(MusicList.class, ownCopy).setup();
		final GridView grid = music.get().findViewById(R.id.videos_container);
		waitFor(() -> grid.getChildCount() > 0);
		assertEquals(Arrays.asList("Sing Along"), titles(grid));

		// Home and the music list are paused as the channel opens over them, as on a device.
		homeScreen.pause();
		music.pause();
		tile(grid, "Sing Along").performClick();
		Intent channelStart = latestStarted();
		ActivityController<ChannelVideosList> channel = Robolectric.buildActivity(ChannelVideosList.class, channelStart).setup();
		assertEquals(Arrays.asList("Sing Along: ABC", "Sing Along: Numbers"),
				titles((GridView) channel.get().findViewById(R.id.videos_container)));
		play(channel.get(), "Sing Along: ABC");
		channel.pause();
		// Five seconds of looper time with the channel paused must be stored as stubVideo07=5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		channel.resume();
		music.resume();
		music.get().finish();
		// The music screen's result returns to home with the intent home started it with.
		shadowOf(home).receiveResult(start.intent, shadowOf(music.get()).getResultCode(), shadowOf(music.get()).getResultIntent());
		homeScreen.resume();
		assertTrue(new ProfilesManager(home).getProfile(child.getId()).getPlayTimeVideos().contains("stubVideo07=5"));

		// over the stale cached lists, refreshes that fail (no language in the path: 404) leave them shown
		GlobalValues.getPreference().putString("CURRENT_LANGUAGE", "");
		GlobalValues.getPreference().putLong("cache_time_VideosListActivity", 1);
		GlobalValues.getPreference().commit();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // each refresh fails before setup returns
		tapTile(VIDEOS_TILE);
		// Each screen is rebuilt from an earlier start intent, so its cached list is stale and its
		// refresh fails.
		Activity[] screens = {Robolectric.buildActivity(VideosNoCategoryList.class, latestStarted()).setup().get(),
				Robolectric.buildActivity(MusicList.class, start.intent).setup().get(),
				Robolectric.buildActivity(ChannelVideosList.class, channelStart).setup().get(),
				Robolectric.buildActivity(VideosList.class, start.intent).setup().get()};
		for (Activity screen : screens) {
			// no_videos stays hidden and the grid still fills from the cached lists despite the
			// failed refresh.
			assertEquals(View.GONE, screen.findViewById(R.id.no_videos).getVisibility());
			waitFor(() -> ((GridView) screen.findViewById(R.id.videos_container)).getChildCount() > 0);
		}
	}

	@Test
	public void withoutASubscriptionTheParentsChoiceIsOfferedButNotSaved() throws Exception {
		ActivityController<VideosNoCategoryList> videos = openVideos();
		SelectMusicActivity select = openParentChoice(videos.get()).get();

		// Without a subscription the premium bar shows.
		assertEquals(View.VISIBLE, select.findViewById(R.id.premium_bar).getVisibility());
		ListView list = select.findViewById(R.id.contact_list);
		// The list starts with a single row.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		select.findViewById(R.id.set_language).performClick();
		// Confirming a choice without a subscription shows suggest_iap and keeps the screen open
		// instead of finishing with a result.
		assertEquals(View.VISIBLE, select.findViewById(R.id.suggest_iap).getVisibility());
		assertFalse(select.isFinishing());

		// x_button closes the offer; adding a video id by hand must end at the offer again.
		select.findViewById(R.id.x_button).performClick();
		select.findViewById(R.id.addYoutube).performClick();
		((EditText) select.findViewById(R.id.editText)).setText("stubVideo01");
		select.findViewById(R.id.plus).performClick();
		idle();
		assertEquals(View.VISIBLE, select.findViewById(R.id.suggest_iap).getVisibility());
		// Neither the added video nor the hidden channel reaches the preferences.
		assertEquals("", GlobalValues.getPreference().getString("PARENT_VIDEOS", ""));
		assertEquals("", GlobalValues.getPreference().getString("DISABLED_MUSIC", ""));
	}

	@Test
	public void aSubscribersSavedChoiceHidesAChannelAndAddsAVideoByItsWatchUrl() throws Exception {
		// Owning the monthly id counts as a subscription, so premium_bar is hidden.
		BillingProcessor.setOwnedForTests(GlobalValues.getMonthlyId());
		ActivityController<VideosNoCategoryList> videos = openVideos();
		final SelectMusicActivity select = openParentChoice(videos.get()).get();
		assertEquals(View.GONE, select.findViewById(R.id.premium_bar).getVisibility());

		select.findViewById(R.id.addYoutube).performClick();
		((EditText) select.findViewById(R.id.editText)).setText("http://www.youtube.com/watch?v=stubVideo04");
		// the check runs on another thread and ends before the UI thread goes on
		ShadowPausedAsyncTask.overrideExecutor(task -> CompletableFuture.runAsync(task).join());
		select.findViewById(R.id.plus).performClick();
		final ListView list = select.findViewById(R.id.contact_list);
		assertEquals(1, list.getAdapter().getCount());   // the shown list changes on the UI thread only
		// The new row appears once the background check has posted its result to the looper.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Only the id is stored, taken from the watch URL's v parameter.
		assertEquals("stubVideo04", GlobalValues.getPreference().getString("PARENT_VIDEOS", ""));

		int channelRow = 1;   // the added video comes first
		list.performItemClick(list.getAdapter().getView(channelRow, null, list), channelRow, channelRow);
		select.findViewById(R.id.set_language).performClick();
		assertTrue(select.isFinishing());
		// The hidden channel comes back as disabled_music, and the same string is saved under
		// DISABLED_MUSIC.
		assertEquals("101", shadowOf(select).getResultIntent().getStringExtra("disabled_music"));
		shadowOf(videos.get()).receiveResult(select.getIntent(), shadowOf(select).getResultCode(),
				shadowOf(select).getResultIntent());
		idle();

		GridView grid = videos.get().findViewById(R.id.videos_container);
		// With its only channel hidden, the grid shows just the added video under the PARENT'S
		// VIDEO title.
		assertEquals(Arrays.asList("PARENT'S VIDEO"), titles(grid));
		assertEquals("101", GlobalValues.getPreference().getString("DISABLED_MUSIC", ""));
	}

	@Test
	public void aReportNeedsAReasonAndAMessageAndThenReachesTheServer() throws Exception {
		// as the player's flag starts it after the PIN (PlayerTest)
		Intent reportStart = new Intent(home, ReportVideo.class).putExtra("tube_id", "stubVideo03");
		ReportVideo report = Robolectric.buildActivity(ReportVideo.class, reportStart).setup().get();

		// nanoTime makes the message unique, so storedReport finds this run's report among those
		// left on disk by earlier runs.
		String message = "Too scary for my kid " + System.nanoTime();
		// Sending with nothing picked, and again with issues picked but no message, each shows a
		// toast and keeps the screen open.
		report.findViewById(R.id.send_layout).performClick();
		assertEquals("Please pick an issue", ShadowToast.getTextOfLatestToast());
		// pick1 and pick3 reach the server as the zero-based values [0,2].
		report.findViewById(R.id.pick1).performClick();
		report.findViewById(R.id.pick3).performClick();
		report.findViewById(R.id.send_layout).performClick();
		assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
		assertFalse(report.isFinishing());
		assertNull(storedReport(message));

		((EditText) report.findViewById(R.id.userMessage)).setText(message);
		report.findViewById(R.id.send_layout).performClick();
		assertTrue(report.isFinishing());
		// The report is sent after the screen finishes, so the test polls the store until the
		// report appears.
		waitFor(() -> storedReport(message) != null);
		JSONObject sent = storedReport(message);
		assertEquals("stubVideo03", sent.getString("tubeId"));
		assertEquals("[0,2]", sent.getJSONArray("values").toString());
	}

	@Test
	public void theUnstartedVideosListAndItsSettingsScreenAreDeclared() throws Exception {
		// getActivityInfo throws when an activity is not declared, so reaching the end proves both
		// are in the manifest.
		home.getPackageManager().getActivityInfo(new ComponentName(home, VideosList.class), 0);
		home.getPackageManager().getActivityInfo(new ComponentName(home, VideosListSettings.class), 0);
	}

	@Test
	public void aTileOpensTheVideoTappedAndAListUpdatedInItsCategoryShowsItsOwnRows() throws Exception {
		// The callbacks do nothing: only the adapter's own click handling is under test.
		IVideosAdapter screen = new IVideosAdapter() {
			public void nowPlaying(String id) {}
			public void startChannelActivity(int id, String name, String thumb) {}
			public void selectedCategory(int category, int sound) {}
			public void selectMusic() {}
		};
		// The first Video has an empty tube id and the second carries stubVideo07; both are in
		// category 6.
		Video noTubeId = new Video(104, 6, "Sing Along", "", "", 1, 1, 0), abc = new Video(207, 6, "Sing Along: ABC", "", "stubVideo07", 1, 0, 104);
		VideosAdapter adapter = new VideosAdapter(home, 6, Arrays.asList(noTubeId, abc), 800, 480, screen, false);
		GridView grid = new GridView(home);
		adapter.getView(0, null, grid); // both rows shown
		// Clicking the second row must start the player on that video: the title at
		// current_position is the tapped one, even though the row above it has no tube id.
		adapter.getView(1, null, grid).performClick();
		Intent player = latestStarted();
		assertEquals("Sing Along: ABC", player.getStringArrayListExtra("videos_titles").get(player.getIntExtra("current_position", -1)));

		// After updateList keeps only the video, row 0 must show its title rather than the old
		// first row.
		adapter.updateList(6, Arrays.asList(abc));
		assertEquals("Sing Along: ABC", ((TextView) adapter.getView(0, null, grid).findViewById(R.id.title)).getText().toString());
	}

	// ---------------------------------------------------------------- the ways a user goes

	private void tapTile(int position) {
		GridView tiles = home.findViewById(R.id.grid_apps);
		// Clicking the adapter's own view for the position goes through the grid's item-click
		// listener, as a tap would.
		tiles.performItemClick(tiles.getAdapter().getView(position, null, tiles), position, position);
	}

	/** Videos tile -> VideosNoCategoryList (for result 178), once its grid shows. */
	private ActivityController<VideosNoCategoryList> openVideos() {
		tapTile(VIDEOS_TILE);
		ShadowActivity.IntentForResult start = shadowOf(home).peekNextStartedActivityForResult();
		assertEquals(VideosNoCategoryList.class.getName(), start.intent.getComponent().getClassName());
		// The tile must start the screen for a result with VideosList.ACTIVITY_RESULT_CODE; the
		// intent is kept so the result can be sent back to home.
		assertEquals(VideosList.ACTIVITY_RESULT_CODE, start.requestCode);
		videosStart = start.intent;
		ActivityController<VideosNoCategoryList> videos = Robolectric.buildActivity(VideosNoCategoryList.class, videosStart).setup();
		final GridView grid = videos.get().findViewById(R.id.videos_container);
		// Returns only once tiles are drawn, so callers can click them straight away.
		waitFor(() -> grid.getChildCount() > 0);
		return videos;
	}

	private ActivityController<ChannelVideosList> openChannel(ActivityController<VideosNoCategoryList> videos, String name) {
		tile((GridView) videos.get().findViewById(R.id.videos_container), name).performClick();
		Intent start = latestStarted();
		// The tapped tile's name must reach the channel screen as channel_name.
		assertEquals(name, start.getStringExtra("channel_name"));
		return Robolectric.buildActivity(ChannelVideosList.class, start).setup();
	}

	/** Taps a video of the channel; returns the player's intent. */
	private Intent play(ChannelVideosList channel, String title) {
		tile((GridView) channel.findViewById(R.id.videos_container), title).performClick();
		Intent player = latestStarted();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		return player;
	}

	/** Settings button -> PIN -> SelectMusicActivity (for result 142). */
	private ActivityController<SelectMusicActivity> openParentChoice(VideosNoCategoryList videos) {
		videos.findViewById(R.id.settingsButton).performClick();
		Intent select = passPin(videos);
		// After the PIN passes, the settings button must start SelectMusicActivity for a result
		// with its own ACTIVITY_RESULT_CODE.
		assertEquals(SelectMusicActivity.ACTIVITY_RESULT_CODE, shadowOf(videos).peekNextStartedActivityForResult().requestCode);
		ActivityController<SelectMusicActivity> controller = Robolectric.buildActivity(SelectMusicActivity.class, select).setup();
		idle();
		return controller;
	}

	/** The PIN screen is asked for the stored PIN and answers that it was typed. */
	private Intent passPin(Activity asking) {
		ShadowActivity.IntentForResult pin = shadowOf(asking).peekNextStartedActivityForResult();
		assertEquals(PinCodeActivity.class.getName(), pin.intent.getComponent().getClassName());
		assertEquals(102, pin.requestCode);
		assertEquals("1234", pin.intent.getStringExtra("user_code"));
		// Answering RESULT_OK makes the asking screen start its next screen; assertNotSame proves
		// that a new start was recorded.
		shadowOf(asking).receiveResult(pin.intent, Activity.RESULT_OK, new Intent());
		Intent next = latestStarted();
		assertNotSame(pin.intent, next);
		return next;
	}

	/** The screen most lately started by any screen. */
	private Intent latestStarted() {
		Intent started = shadowOf(home).peekNextStartedActivity();
		// Fails the test when no start has been recorded.
		assertNotNull(started);
		return started;
	}

	// ---------------------------------------------------------------- reading the screens

	private static ArrayList<String> titles(GridView grid) {
		ArrayList<String> titles = new ArrayList<String>();
		// Only children the grid has laid out are read, so titles lists the drawn rows in order.
		for (int i = 0; i < grid.getChildCount(); i++)
			titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
		return titles;
	}

	private static View tile(GridView grid, String title) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			View row = grid.getChildAt(i);
			if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title))
				return row;
		}
		fail("no tile " + title + " in " + titles(grid));
		// fail throws, so this null is never returned.
		return null;
	}

	/** The report the stand-in server stored with this message, or null. */
	private static JSONObject storedReport(String message) {
		// STUB_STORE overrides the store folder; each report is a JSON file in its reports
		// subfolder.
		String store = System.getenv("STUB_STORE") != null ? System.getenv("STUB_STORE") : "/tmp/kidsapp-stub-store";
		File[] reports = new File(store, "reports").listFiles();
		try {
			// listFiles gives null when the folder is missing, which counts as no report yet.
			for (int i = 0; reports != null && i < reports.length; i++) {
				JSONObject report = new JSONObject(new String(Files.readAllBytes(reports[i].toPath()), "UTF-8"));
				if (message.equals(report.optString("content")))
					return report;
			}
		} catch (Exception e) {
			// An unreadable or malformed file fails the test instead of being skipped.
			throw new AssertionError(e);
		}
		return null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the background requests finish and the screen draw, for at most 20 s. */
	private static void waitFor(BooleanSupplier shown) {
		// Each round runs 20 ms of looper time so posted results land, checks the view, then
		// sleeps 30 ms of real time for background threads.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (shown.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("not shown in time");
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}

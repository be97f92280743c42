/*
 * Checks the games grid screen and the feed code behind it: Update, Server, HttpRequest and
 * Download. Their work runs on background threads, so waitFor drains the main looper, tests a
 * condition and sleeps 50 ms, and fails after 30 seconds. A cached Update.JSON_VERSION marks a
 * finished background update, and tests wait for it so it cannot spill into the next test.
 * ShadowStoppedFeedServer replaces the HTTP client's execute in one test to act as a stopped
 * server.
 */
package com.evlelor.game.yoob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.models.hopy.activities.HopyActivity;
import com.evlelor.game.yoob.models.hopy.activities.HopyGameActivity;
import com.evlelor.game.yoob.models.hopy.api.Download;
import com.evlelor.game.yoob.models.hopy.api.HttpRequest;
import com.evlelor.game.yoob.models.hopy.api.Server;
import com.evlelor.game.yoob.models.hopy.api.Update;
import com.evlelor.game.yoob.models.hopy.interfaces.IRequest;
import com.evlelor.game.yoob.models.hopy.interfaces.IUpdateRequired;
import com.evlelor.game.yoob.models.hopy.parsers.TimeStampParse;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.function.BooleanSupplier;

/**
 * The games grid (issue 6) against the shared stand-in feed server on content.example (stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

	/**
	 * The games shown on first run, before any update arrives.
	 */
	private static final String[] BUNDLED = {"space-rocket", "under-the-sea", "balloon-pop", "puzzle-farm",
			"color-match", "memory-zoo", "drum-party", "shape-sorter"};

	/** The feed server's requests fail as with the server stopped (connection refused). */
	@Implements(CloseableHttpClient.class)
	public static class ShadowStoppedFeedServer {
		/**
		 * Written on the request thread and read by the test thread, so it is volatile; the test
		 * resets it before use.
		 */
		static volatile int requests;

		@Implementation
		protected Object execute(HttpUriRequest request) throws IOException {
			// Every request is counted and then fails as if the connection were refused.
			requests++;
			throw new ConnectException("Connection refused: " + request.getURI());
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// A 30-second deadline.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	private static Set<String> urls(String... slugs) {
		// A set, so comparisons ignore tile order and duplicates.
		Set<String> urls = new HashSet<String>();
		for (String slug : slugs) {
			urls.add("http://content.example/games/" + slug + "/index.html");
		}
		return urls;
	}

	private static String cachedVersion(HopyActivity activity) {
		// A new Preference each time, so the value read is the one committed by the update.
		return new Preference(activity).getString(Update.JSON_VERSION, null);
	}

	/** Opens the grid as the home tile does and waits until its tiles are drawn. */
	private static ActivityController<HopyActivity> openGrid(int tiles) throws InterruptedException {
		ActivityController<HopyActivity> controller = Robolectric.buildActivity(HopyActivity.class).setup();
		final GridLayout grid = grid(controller.get());
		// The tile count is the sign that the grid is drawn; a wrong count ends in a timeout.
		waitFor(() -> grid.getChildCount() == tiles);
		return controller;
	}

	private static GridLayout grid(HopyActivity activity) {
		LinearLayout container = (LinearLayout) activity.findViewById(R.id.games_container);
		// The container holds exactly one child, the grid.
		assertEquals(1, container.getChildCount());
		return (GridLayout) container.getChildAt(0);
	}

	/** Taps every tile and returns the game_url each one started HopyGameActivity with. */
	private static Set<String> tappedUrls(HopyActivity activity) {
		GridLayout grid = grid(activity);
		Set<String> urls = new HashSet<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			grid.getChildAt(i).performClick();
			// Read straight after each click, so every intent belongs to the tile just tapped.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(HopyGameActivity.class.getName(), started.getComponent().getClassName());
			urls.add(started.getStringExtra("game_url"));
		}
		return urls;
	}

	@Test
	public void firstRunShowsTheBundledGamesWithTheirThumbnails() throws Exception {
		HopyActivity activity = openGrid(BUNDLED.length).get();
		assertEquals(urls(BUNDLED), tappedUrls(activity));

		GridLayout grid = grid(activity);
		// small starts at Integer.MAX_VALUE and big at 0, so the first tile sets both.
		int small = Integer.MAX_VALUE, big = 0, featured = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView tile = (ImageView) grid.getChildAt(i);
			assertNotNull(tile.getDrawable());
			small = Math.min(small, tile.getLayoutParams().width);
			big = Math.max(big, tile.getLayoutParams().width);
		}
		for (int i = 0; i < grid.getChildCount(); i++) {
			// A second pass counts the tiles that have the largest width.
			if (grid.getChildAt(i).getLayoutParams().width == big) {
				featured++;
			}
		}
		// The two featured games are 2x2 tiles (two columns and the gap), the others square ones.
		assertEquals(2, featured);
		assertTrue(big > 2 * small);
		for (String slug : BUNDLED) {
			// Each bundled thumbnail is saved into Config.appFolder as its name with .png
			// appended.
			assertTrue(slug, new File(com.evlelor.game.yoob.Config.appFolder + slug + ".png").exists());
		}
		// Let the background update end here, not in the next test.
		waitFor(() -> cachedVersion(activity) != null);
	}

	@Test
	public void backgroundUpdateBringsTheServersGamesOnReopening() throws Exception {
		ActivityController<HopyActivity> first = openGrid(BUNDLED.length);
		HopyActivity activity = first.get();
		waitFor(() -> cachedVersion(activity) != null);
		first.pause().stop().destroy();

		// Collects the game URLs of the feed file and requires them to differ from the bundled
		// ones, so a reopened grid shows whether the update was applied.
		JSONArray feed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/games/v2.json")),
				StandardCharsets.UTF_8)).getJSONArray("Games");
		Set<String> served = new HashSet<String>();
		for (int i = 0; i < feed.length(); i++) {
			served.add(feed.getJSONObject(i).getString("game_url"));
		}
		assertFalse(urls(BUNDLED).containsAll(served));

		// The reopened grid must show exactly the served games.
		HopyActivity reopened = openGrid(served.size()).get();
		assertEquals(served, tappedUrls(reopened));
	}

	@Test
	public void tappingAGameOpensItsPageInTheLandscapeWebView() throws Exception {
		HopyActivity activity = openGrid(BUNDLED.length).get();
		grid(activity).getChildAt(0).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		String url = started.getStringExtra("game_url");
		assertTrue(urls(BUNDLED).contains(url));

		HopyGameActivity game = Robolectric.buildActivity(HopyGameActivity.class, started).setup().get();
		WebView webView = (WebView) game.findViewById(R.id.game_web_view);
		// The game page is loaded in the WebView, and the manifest fixes the game screen to
		// landscape.
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				game.getPackageManager().getActivityInfo(game.getComponentName(), 0).screenOrientation);
		waitFor(() -> cachedVersion(activity) != null);
	}

	@Test
	public void theUpdateCheckAndAFailedRequestAnswerOnce() throws Exception {
		// required, notRequired, onRequestComplete, onError
		final AtomicIntegerArray answers = new AtomicIntegerArray(4);
		Context context = RuntimeEnvironment.getApplication();
		Preference preference = new Preference(context);
		// A cached version gives updateRequired something to compare with the server's.
		preference.putString(Update.JSON_VERSION, "stub-feed-1");
		preference.commit();
		new Update(context).updateRequired(new IUpdateRequired() {
			@Override
			public void required(TimeStampParse timeStamp) {
				answers.incrementAndGet(0);
			}

			@Override
			public void notRequired() {
				answers.incrementAndGet(1);
			}
		}, new Server(context));
		// Either answer ends the wait; the count is checked at the end.
		waitFor(() -> answers.get(0) + answers.get(1) > 0);

		new HttpRequest(new IRequest() {
			@Override
			public void onRequestComplete(String response) {
				answers.incrementAndGet(2);
			}

			@Override
			public void onError(Exception e) {
				answers.incrementAndGet(3);
			}
		}).execute("http://content.example/v3.json");
		waitFor(() -> answers.get(3) > 0);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One required and one onError, with nothing else, means each check answered exactly once.
		assertEquals("[1, 0, 0, 1]", answers.toString());
	}

	@Test
	public void aThumbnailSentInChunksIsSavedWhole() throws Exception {
		final byte[] png = Files.readAllBytes(Paths.get("stubs/data/games/images/balloon-pop.png"));
		// Port 0 lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/balloon-pop.png", exchange -> {
			exchange.sendResponseHeaders(200, 0); // no length: chunked
			// Closing the body ends the chunked response.
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(png);
			}
		});
		server.start();
		try {
			String folder = RuntimeEnvironment.getApplication().getFilesDir() + "/games/";
			// Download.file must report success and write a file byte-equal to the image served.
			assertTrue(Download.file("http://127.0.0.1:" + server.getAddress().getPort() + "/balloon-pop.png", folder, "balloon-pop.png"));
			assertArrayEquals(png, Files.readAllBytes(Paths.get(folder + "balloon-pop.png")));
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	@Config(shadows = ShadowStoppedFeedServer.class, instrumentedPackages = "org.apache.http.impl.client")
	public void withTheFeedServerStoppedTheBundledGamesStay() throws Exception {
		ShadowStoppedFeedServer.requests = 0;
		ActivityController<HopyActivity> first = openGrid(BUNDLED.length);
		// Waits until the grid has tried the feed at least once.
		waitFor(() -> ShadowStoppedFeedServer.requests > 0);
		// The failed request's callbacks run out on the main looper.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// No version is cached after the failure, so the next opening still counts as a first run.
		assertNull(cachedVersion(first.get()));
		assertEquals(urls(BUNDLED), tappedUrls(first.get()));
		first.pause().stop().destroy();

		// A reopened grid still shows only the bundled games.
		assertEquals(urls(BUNDLED), tappedUrls(openGrid(BUNDLED.length).get()));
	}
}

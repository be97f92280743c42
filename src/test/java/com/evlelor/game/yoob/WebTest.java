/*
 * Robolectric tests of the web sites list and its page view: each builds SitesListActivity, then
 * waits with until(), which idles the main looper so that views posted by the background load
 * appear, and reads the ViewFlipper of pages through the small view helpers below. The first test
 * checks the tile layout, the stored list, the saved thumbnail file and the page dots as fling()
 * swipes between pages. The second taps a tile, builds WebPageActivity from the captured intent
 * and asks its WebViewClient which links it lets load. The third seeds CacheManager first, then
 * shows the list while that shadow keeps the server unreachable.
 */
package com.evlelor.game.yoob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.evlelor.game.yoob.cache.CacheManager;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.framework.string.MD5;
import com.evlelor.game.yoob.models.webBrowser.activities.SitesListActivity;
import com.evlelor.game.yoob.models.webBrowser.activities.WebPageActivity;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The web sites screens against the stand-in server (bash stubs/start-server.sh). */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

	@Test
	public void theServersSitesShowAsPagesOfSixTilesWithThumbnailsAndASwipeTurnsThePageAndTheDots() throws Exception {
		SitesListActivity sites = Robolectric.buildActivity(SitesListActivity.class).setup().get();
		ViewFlipper pages = sites.findViewById(R.id.list_container);
		// /api/websites/99,99 gives the 8 sites whose age range reaches 99: two pages, 6 and 2 tiles
		until(() -> pages.getChildCount() == 2 && tilesWithThumbnail(page(pages, 0)) == 6 && tilesWithThumbnail(page(pages, 1)) == 2);
		// The fetched list must be kept in the app preferences; the check only looks for one
		// site's URL inside the stored text.
		assertTrue(new Preference(sites).getString("cache_SitesListActivity", "").contains("http://www.kidsite8.example/"));
		String thumb = "http://img.youtube.com/vi/stubSite001/hqdefault.jpg";
		// The thumbnail must exist as a file named by the MD5 of its URL in the app's external
		// storage folder, so this proves it was saved and not only shown.
		assertTrue(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + sites.getPackageName() + "/"
				+ MD5.encode(thumb)).exists());
		// The selected dot is the one drawn with web_carousel_ball, and it must be dot 0 while the
		// first page shows.
		assertEquals(0, selectedDot(sites));

		// A leftward swipe, from 80% to 20% of the width, must move to the next page and move the
		// selected dot with it.
		fling(pages, 0.8f, 0.2f);
		assertEquals(1, pages.getDisplayedChild());
		assertEquals(1, selectedDot(sites));
		// The flipper must stay on the last page rather than wrap round to the first.
		fling(pages, 0.8f, 0.2f); // no third page
		assertEquals(1, pages.getDisplayedChild());
		// A rightward swipe must go back to the first page.
		fling(pages, 0.2f, 0.8f);
		assertEquals(0, pages.getDisplayedChild());
		assertEquals(0, selectedDot(sites));
	}

	@Test
	public void aTappedTileOpensItsSiteAndOnlyPagesOfListedSitesLoad() throws Exception {
		SitesListActivity sites = Robolectric.buildActivity(SitesListActivity.class).setup().get();
		ViewFlipper pages = sites.findViewById(R.id.list_container);
		until(() -> pages.getChildCount() == 2);
		// Child 2 of the first page is the third tile, and it must open kidsite3, so the tiles
		// have to keep the feed's order.
		View tile = page(pages, 0).getChildAt(2);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same spot 40 ms apart make a tap rather than a swipe.
		tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 5, 5, 0));

		// Robolectric records the started intent instead of launching it, so the test builds
		// WebPageActivity from that intent itself.
		Intent open = shadowOf(sites).getNextStartedActivity();
		assertEquals(WebPageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://www.kidsite3.example/", open.getStringExtra("url"));
		WebPageActivity browser = Robolectric.buildActivity(WebPageActivity.class, open).setup().get();
		WebView web = browser.findViewById(R.id.web_view);
		assertEquals("http://www.kidsite3.example/", shadowOf(web).getLastLoadedUrl());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// shouldOverrideUrlLoading returns false to let the WebView load a link and true to block
		// it; deeper paths on a listed site and a listed host in capitals must both be let
		// through.
		assertFalse(client.shouldOverrideUrlLoading(web, request("http://www.kidsite3.example/games/1.html")));
		assertFalse(client.shouldOverrideUrlLoading(web, request("http://WWW.KIDSITE7.example/page?x=1")));
		assertTrue(client.shouldOverrideUrlLoading(web, request("http://www.toddlers.example/"))); // not for age 99
		// The match must be on the host: a listed site's name placed in the path of another host
		// is blocked.
		assertTrue(client.shouldOverrideUrlLoading(web, request("http://ads.elsewhere.example/kidsite3.example/")));
		// Back on the page view must close the activity.
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
	}

	@Test
	@Config(shadows = GamesTest.ShadowStoppedFeedServer.class, instrumentedPackages = "org.apache.http.impl.client") // the server unreachable
	public void aFreshCacheShowsItsSitesWithTheServerUnreachable() throws Exception {
		// The cache is written before the list screen is built, so with no answer from the server
		// the list can only come from this one-site entry.
		new CacheManager(Robolectric.buildActivity(Activity.class).get()).setCache("SitesListActivity", "{\"status\":\"OK\",\"results\":"
				+ "[{\"id\":1,\"url\":\"http://www.kidsite1.example/\",\"thumb\":\"\",\"minAge\":0,\"maxAge\":99,\"status\":1}]}");
		SitesListActivity sites = Robolectric.buildActivity(SitesListActivity.class).setup().get();
		ViewFlipper pages = sites.findViewById(R.id.list_container);
		until(() -> pages.getChildAt(0).findViewById(R.id.container) != null); // the loading view gives way to a page
		// One cached site gives a single page holding one tile.
		assertEquals(1, page(pages, 0).getChildCount());
	}

	private static ViewGroup page(ViewFlipper pages, int index) {
		// Each flipper child wraps one page; its tiles sit inside the child's R.id.container.
		return (ViewGroup) pages.getChildAt(index).findViewById(R.id.container);
	}

	private static int tilesWithThumbnail(ViewGroup page) {
		int count = 0;
		for (int i = 0; i < page.getChildCount(); i++) {
			// A tile counts only when its own container holds exactly one child and that child is
			// an ImageView.
			ViewGroup tile = page.getChildAt(i).findViewById(R.id.container);
			if (tile.getChildCount() == 1 && tile.getChildAt(0) instanceof ImageView) count++;
		}
		return count;
	}

	private static int selectedDot(Activity sites) {
		// The dots are the children of circles_container's first child.
		ViewGroup dots = (ViewGroup) ((ViewGroup) sites.findViewById(R.id.circles_container)).getChildAt(0);
		int selected = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			// A dot is told apart by the drawable resource it was created from; the inner
			// assertion fails if two dots are selected at once.
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.web_carousel_ball) {
				assertEquals(-1, selected);
				selected = i;
			}
		}
		return selected;
	}

	private static void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// The gesture runs at 5% of the height and its x values are fractions of the width; for
		// example, on a 480 px wide view fling(pages, 0.8f, 0.2f) moves through 384, 240 and 96.
		float y = view.getHeight() * 0.05f, w = view.getWidth();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * (fromX + toX) / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, w * toX, y, 0));
		// Idling the main looper runs the flip, and anything posted in answer to it, before the
		// caller reads the state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebResourceRequest request(final String url) {
		// A minimal request for shouldOverrideUrlLoading: a GET in the main frame, made by a
		// gesture and not redirected; only getUrl carries test data.
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return null; }
		};
	}

	private static void until(BooleanSupplier condition) throws Exception {
		// At most 600 rounds of 25 ms, about 15 s of sleeping for work on other threads; each
		// round idles the main looper so that results they post get run.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is tested once more, so a timeout fails with "timed out" instead of
		// passing silently.
		assertTrue("timed out", condition.getAsBoolean());
	}
}

/*
 * Drives the paint screens as a child would use them. setUp runs AsyncTasks inline, sets a fresh
 * home-key lock and saves a child profile. Helpers start screens with that profile, pop the next
 * started intent while checking its class, fire surfaceCreated on a SurfaceView's holder and send
 * touch events, idling the looper after each step. openPicture chains a category screen, the
 * picture chooser and FillPaintActivity, and returns the picture ready with red selected. Saved
 * JPEGs are read back with ImageIO to compare their size and pixels with the bitmap.
 */
package com.evlelor.game.yoob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.evlelor.game.yoob.activities.DialogActivity;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.framework.os.HomeKeyLock;
import com.evlelor.game.yoob.models.paint.activities.DrawPaintCategoryActivity;
import com.evlelor.game.yoob.models.paint.activities.FillPaintActivity;
import com.evlelor.game.yoob.models.paint.activities.FillPaintCategoryActivity;
import com.evlelor.game.yoob.models.paint.activities.MainPaintActivity;
import com.evlelor.game.yoob.models.paint.activities.PaintActivity;
import com.evlelor.game.yoob.models.paint.activities.PaintGallery;
import com.evlelor.game.yoob.models.paint.activities.SelectPaintActivity;
import com.evlelor.game.yoob.models.paint.ui.DrawingSurface;
import com.evlelor.game.yoob.models.paint.ui.FillDrawingSurface;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The paint jobs through the real screens, in Robolectric's default graphics mode: strokes are read
 * from what DrawingSurface drew on its canvas, fills from the pixels of the picture's bitmap.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintTest {
	private Profile child;

	@Before
	public void setUp() throws Exception {
		// AsyncTask work now runs on the calling thread, so loading and saving are finished when
		// the triggering call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The static lock gets a new instance before any screen starts, so each test begins from a
		// fresh lock.
		UserAppsActivity.homeKeyLock = new HomeKeyLock();
		Activity any = Robolectric.buildActivity(Activity.class).create().get();
		// "[]" means the child has no selected apps. Only the profile's name matters to these
		// tests.
		child = new ProfilesManager(any).createNewProfile("Dana", 1262304000000L, false, null, "profile_photo_1", "[]", "");
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() runs the whole start-up lifecycle, so the returned screen is resumed and laid
		// out.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private Intent withChild(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("child_profile", child);
	}

	private static Intent next(Activity activity, Class<?> expected) {
		// Pops the next intent the activity started and checks which screen it targets.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	// the system creating the surface, which Robolectric does not do by itself
	private static void surfaceCreated(SurfaceView surface) {
		SurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
		// Iterates over a copy of the holder's callback list, so a callback that changes the list
		// cannot break the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// Idling runs whatever the callbacks posted, such as hiding the loading screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, int action, int x, int y) {
		// The event time is 0 and the only coordinates are x and y. dispatchTouchEvent sends the
		// event through the view's normal touch handling.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A down, one move and an up along row y. Because there is a single move, the stroke is
	 * recorded as exactly one drawn line.
	 */
	private static void stroke(View view, int fromX, int toX, int y) {
		touch(view, MotionEvent.ACTION_DOWN, fromX, y);
		touch(view, MotionEvent.ACTION_MOVE, toX, y);
		touch(view, MotionEvent.ACTION_UP, toX, y);
	}

	@Test
	public void paintMenuOpensItsFourScreensAndBackLeaves() {
		MainPaintActivity menu = start(MainPaintActivity.class, withChild(MainPaintActivity.class));
		int[] buttons = {R.id.gallery, R.id.basic_paint, R.id.fill_paint, R.id.draw_paint};
		Class<?>[] screens = {PaintGallery.class, PaintActivity.class, FillPaintCategoryActivity.class,
				DrawPaintCategoryActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			// 200 ms of looper time lets a start that the button posts with a delay happen before
			// the intent is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Intent opened = next(menu, screens[i]);
			// The gallery receives the child's name as a string, while the other three screens
			// receive the Parcelable profile.
			String name = i == 0 ? opened.getStringExtra("child_name")
					: ((Profile) opened.getParcelableExtra("child_profile")).getName();
			assertEquals("Dana", name);
		}
		menu.findViewById(R.id.back_button_container).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void blankPageDrawsInTheChosenColourAndTheEraserPaintsWhite() {
		PaintActivity paint = start(PaintActivity.class, withChild(PaintActivity.class));
		assertEquals(View.GONE, paint.findViewById(R.id.loading_screen).getVisibility());
		DrawingSurface paper = (DrawingSurface) ((ViewGroup) paint.findViewById(R.id.body)).getChildAt(0);
		ViewGroup colours = paint.findViewById(R.id.colors_select);
		// One child view per colour button.
		assertEquals(38, colours.getChildCount());
		// a tool tap before the page is ready is kept
		colours.getChildAt(14).performClick();
		surfaceCreated(paper);
		// The page counts as drawn only after the first stroke.
		assertFalse(paper.isDrawn());

		// From (40, 100) to (200, 100): one line whose start x is 40, stop x is 200 and y is 100,
		// in red from colour button 14.
		stroke(paper, 40, 200, 100);
		ShadowCanvas drawn = shadowOf(paper.getCacheCanvas());
		assertEquals(1, drawn.getLinePaintHistoryCount());
		ShadowCanvas.LinePaintHistoryEvent line = drawn.getDrawnLine(0);
		assertEquals(40, line.startX, 0);
		assertEquals(200, line.stopX, 0);
		assertEquals(100, line.stopY, 0);
		assertEquals(Color.RED, line.paint.getColor());
		assertTrue(paper.isDrawn());

		// With the eraser on, the same stroke adds a second line painted in white.
		paint.findViewById(R.id.eraser).performClick();
		stroke(paper, 40, 200, 100);
		assertEquals(2, drawn.getLinePaintHistoryCount());
		assertEquals(Color.WHITE, drawn.getDrawnLine(1).paint.getColor());

		// a colour picked with the eraser on is the one the brush then draws with
		colours.getChildAt(20).performClick();
		paint.findViewById(R.id.brush).performClick();
		stroke(paper, 40, 200, 100);
		// Colour button 20 gives #0094FF once the brush is back on.
		assertEquals(Color.parseColor("#0094FF"), drawn.getDrawnLine(2).paint.getColor());
	}

	@Test
	public void saveAndExitDialogsDoWhatTheirButtonsSay() throws Exception {
		PaintActivity paint = start(PaintActivity.class, withChild(PaintActivity.class));
		ViewGroup body = paint.findViewById(R.id.body);
		DrawingSurface paper = (DrawingSurface) body.getChildAt(0);
		surfaceCreated(paper);
		stroke(paper, 40, 200, 100);

		// Child 2 of the body is the save button. It opens DialogActivity with dialog_type 4.
		body.getChildAt(2).performClick();
		Intent save = next(paint, DialogActivity.class);
		assertEquals(4, save.getIntExtra("dialog_type", 0));
		// Cancelling leaves the screen open and creates no drawings folder.
		shadowOf(paint).receiveResult(save, Activity.RESULT_CANCELED, null);
		assertFalse(paint.isFinishing());
		File drawings = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Yoob/Dana/Drawings");
		assertFalse(drawings.exists());

		// a save that fails, here for a file where the child's folder goes, keeps the drawing
		File blocked = drawings.getParentFile();
		blocked.getParentFile().mkdirs();
		assertTrue(blocked.createNewFile());
		body.getChildAt(2).performClick();
		shadowOf(paint).receiveResult(next(paint, DialogActivity.class), Activity.RESULT_OK, null);
		assertFalse(paint.isFinishing());
		assertTrue(paper.isDrawn());
		assertNull(shadowOf(paint).getNextStartedActivity());
		assertTrue(blocked.delete());

		// With the blocking file gone, OK saves exactly one file named SIGN_, eight digits, an
		// underscore, six digits and .jpeg. It finishes the screen and opens PaintGallery, which
		// lists that file.
		body.getChildAt(2).performClick();
		shadowOf(paint).receiveResult(next(paint, DialogActivity.class), Activity.RESULT_OK, null);
		assertTrue(paint.isFinishing());
		String[] saved = drawings.list((dir, name) -> name.matches("SIGN_\\d{8}_\\d{6}\\.jpeg"));
		assertEquals(1, saved.length);
		PaintGallery gallery = start(PaintGallery.class, next(paint, PaintGallery.class));
		ListAdapter shown = ((GridView) gallery.findViewById(R.id.gallery)).getAdapter();
		assertEquals(1, shown.getCount());
		assertEquals(saved[0], ((File) shown.getItem(0)).getName());

		PaintActivity other = start(PaintActivity.class, withChild(PaintActivity.class));
		((ViewGroup) other.findViewById(R.id.body)).getChildAt(1).performClick();
		Intent exit = next(other, DialogActivity.class);
		assertEquals(5, exit.getIntExtra("dialog_type", 0));
		shadowOf(other).receiveResult(exit, Activity.RESULT_CANCELED, null);
		assertFalse(other.isFinishing());
		((ViewGroup) other.findViewById(R.id.body)).getChildAt(1).performClick();
		shadowOf(other).receiveResult(next(other, DialogActivity.class), Activity.RESULT_OK, null);
		assertTrue(other.isFinishing());
	}

	// category screen -> SelectPaintActivity -> the picked picture in FillPaintActivity
	private FillPaintActivity openPicture(Class<? extends Activity> categories, int icon, String category,
			String type, int pictures) {
		// icon is the category button to tap. category and type are the extras SelectPaintActivity
		// must receive, and pictures is how many choices it must show.
		Activity chooser = start(categories, withChild(categories));
		chooser.findViewById(icon).performClick();
		Intent select = next(chooser, SelectPaintActivity.class);
		assertEquals(category, select.getStringExtra("category_type"));
		assertEquals(type, select.getStringExtra("type_of_draw"));
		// The extra named child_name carries the whole Profile, not just a name.
		assertEquals("Dana", ((Profile) select.getParcelableExtra("child_name")).getName());
		SelectPaintActivity selectPaint = start(SelectPaintActivity.class, select);
		ViewGroup shown = selectPaint.findViewById(R.id.pictures);
		assertEquals(pictures, shown.getChildCount());
		shown.getChildAt(0).performClick();
		FillPaintActivity picture = start(FillPaintActivity.class, next(selectPaint, FillPaintActivity.class));
		// The loading screen stays visible until the surface exists, and is hidden once
		// surfaceCreated has run.
		assertEquals(View.VISIBLE, picture.findViewById(R.id.loading_screen).getVisibility());
		surfaceCreated((SurfaceView) ((ViewGroup) picture.findViewById(R.id.body)).getChildAt(0));
		assertEquals(View.GONE, picture.findViewById(R.id.loading_screen).getVisibility());
		((ViewGroup) picture.findViewById(R.id.colors)).getChildAt(1).performClick(); // red
		return picture;
	}

	// x of the first outline pixel right of (x, y)
	private static int lineRightOf(Bitmap page, int x, int y) {
		// Walks right from (x, y) to the first pure-black pixel. Callers start from the middle of
		// the page, where a picture region meets an outline to its right.
		while (page.getPixel(x, y) != Color.BLACK) {
			x++;
		}
		return x;
	}

	@Test
	public void aTapFillsTheTouchedRegionOfAPictureAndATapOnALineFillsNothing() {
		FillPaintActivity picture = openPicture(FillPaintCategoryActivity.class, R.id.animals, "1", "fill", 3);
		FillDrawingSurface surface = (FillDrawingSurface) ((ViewGroup) picture.findViewById(R.id.body)).getChildAt(0);
		Bitmap page = surface.getBitmap();
		int x = page.getWidth() / 2, y = page.getHeight() / 2, line = lineRightOf(page, x, y);

		// A single down at the centre fills that region red up to the outline. The outline pixel
		// stays black, and a pixel near the right edge beyond it stays white, so the fill stops at
		// the line.
		touch(surface, MotionEvent.ACTION_DOWN, x, y);
		assertEquals(Color.RED, page.getPixel(x, y));
		assertEquals(Color.RED, page.getPixel(line - 1, y));
		assertEquals(Color.BLACK, page.getPixel(line, y));
		assertEquals(Color.WHITE, page.getPixel(page.getWidth() - 2, y));

		// The copy is taken before the tap on the outline pixel, and the page must still match it
		// pixel for pixel afterwards.
		Bitmap before = page.copy(Bitmap.Config.ARGB_8888, false);
		touch(surface, MotionEvent.ACTION_DOWN, line, y);
		assertTrue(before.sameAs(page));
	}

	@Test
	public void aStrokeDrawsOverAPicture() {
		FillPaintActivity picture = openPicture(DrawPaintCategoryActivity.class, R.id.turtle, "6", "draw", 2);
		DrawingSurface surface = (DrawingSurface) ((ViewGroup) picture.findViewById(R.id.body)).getChildAt(0);
		Bitmap page = surface.getBitmap();
		int y = page.getHeight() / 2;
		lineRightOf(page, page.getWidth() / 2, y); // the picture is on the page

		// A stroke across the page, from x 10 to width - 10 at mid-height, is recorded as one red
		// line with those end points.
		stroke(surface, 10, page.getWidth() - 10, y);
		ShadowCanvas.LinePaintHistoryEvent drawn = shadowOf(surface.getCacheCanvas()).getDrawnLine(0);
		assertEquals(10, drawn.startX, 0);
		assertEquals(page.getWidth() - 10, drawn.stopX, 0);
		assertEquals(y, drawn.stopY, 0);
		assertEquals(Color.RED, drawn.paint.getColor());
	}

	@Test
	public void savedPagesHoldTheirPictureAtItsSize() throws Exception {
		FillPaintActivity fill = openPicture(FillPaintCategoryActivity.class, R.id.animals, "1", "fill", 3);
		FillDrawingSurface filled = (FillDrawingSurface) ((ViewGroup) fill.findViewById(R.id.body)).getChildAt(0);
		Bitmap page = filled.getBitmap();
		int x = page.getWidth() / 2, y = page.getHeight() / 2;
		touch(filled, MotionEvent.ACTION_DOWN, x, y);
		// The saved JPEG must have the bitmap's width and height. JPEG is lossy, so colours are
		// checked with thresholds: red needs red above 200 and the other channels below 60, and
		// white needs all three above 200.
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fill.jpeg");
		filled.save(saved.getPath());
		BufferedImage image = ImageIO.read(saved);
		assertEquals(page.getWidth(), image.getWidth());
		assertEquals(page.getHeight(), image.getHeight());
		int red = image.getRGB(x, y), white = image.getRGB(page.getWidth() - 2, y);
		assertTrue((red >> 16 & 0xFF) > 200 && (red >> 8 & 0xFF) < 60 && (red & 0xFF) < 60);
		assertTrue((white >> 16 & 0xFF) > 200 && (white >> 8 & 0xFF) > 200 && (white & 0xFF) > 200);

		FillPaintActivity draw = openPicture(DrawPaintCategoryActivity.class, R.id.turtle, "6", "draw", 2);
		DrawingSurface drawn = (DrawingSurface) ((ViewGroup) draw.findViewById(R.id.body)).getChildAt(0);
		page = drawn.getBitmap();
		y = page.getHeight() / 2;
		int line = lineRightOf(page, page.getWidth() / 2, y);
		drawn.save(saved.getPath());
		image = ImageIO.read(saved);
		assertEquals(page.getWidth(), image.getWidth());
		assertEquals(page.getHeight(), image.getHeight());
		// On the saved draw page, the outline pixel has a blue channel below 128 and the pixel
		// near the right edge has one above 200.
		assertTrue((image.getRGB(line, y) & 0xFF) < 128);
		assertTrue((image.getRGB(page.getWidth() - 2, y) & 0xFF) > 200);
	}

	@Test
	public void aRemadeSurfaceShowsTheKeptPageAndClearingKeepsTheOutline() {
		PaintActivity paint = start(PaintActivity.class, withChild(PaintActivity.class));
		DrawingSurface paper = (DrawingSurface) ((ViewGroup) paint.findViewById(R.id.body)).getChildAt(0);
		surfaceCreated(paper);
		stroke(paper, 40, 200, 100);
		Bitmap strokes = paper.getBitmap();
		FillPaintActivity picture = openPicture(FillPaintCategoryActivity.class, R.id.animals, "1", "fill", 3);
		FillDrawingSurface surface = (FillDrawingSurface) ((ViewGroup) picture.findViewById(R.id.body)).getChildAt(0);
		Bitmap page = surface.getBitmap();
		int x = page.getWidth() / 2, y = page.getHeight() / 2, line = lineRightOf(page, x, y);
		touch(surface, MotionEvent.ACTION_DOWN, x, y);

		// the screen goes away and comes back: each surface is told and shows the page it kept
		for (SurfaceView view : new SurfaceView[] {paper, surface}) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
				// After surfaceDestroyed the view is still a registered callback, so the following
				// surfaceCreated reaches it again.
				callback.surfaceDestroyed(holder);
			}
			assertTrue(holder.getCallbacks().contains(view));
			surfaceCreated(view);
		}
		// Both views keep the same bitmap objects. The line history still holds one line, so
		// re-creating the surface does not draw the stroke again, and the fill's red pixel is
		// still there.
		assertSame(strokes, paper.getBitmap());
		assertEquals(1, shadowOf(paper.getCacheCanvas()).getLinePaintHistoryCount());
		assertSame(page, surface.getBitmap());
		assertEquals(Color.RED, page.getPixel(x, y));

		// clearCanvas turns the filled pixel white again but leaves the outline black.
		surface.clearCanvas();
		assertEquals(Color.WHITE, page.getPixel(x, y));
		assertEquals(Color.BLACK, page.getPixel(line, y));
	}

	@Test
	public void galleryShowsTheChildsDrawingsNewestFirst() throws Exception {
		File drawings = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Yoob/Dana/Drawings");
		drawings.mkdirs();
		// Two drawings and a .nomedia file are created. The gallery lists only the two drawings,
		// with the later of the two names first.
		for (String name : new String[]{"SIGN_20240101_100000.jpeg", ".nomedia", "SIGN_20250101_090000.jpeg"}) {
			assertTrue(new File(drawings, name).createNewFile());
		}
		PaintGallery gallery = start(PaintGallery.class,
				new Intent(RuntimeEnvironment.getApplication(), PaintGallery.class).putExtra("child_name", "Dana"));
		ListAdapter shown = ((GridView) gallery.findViewById(R.id.gallery)).getAdapter();
		assertEquals(2, shown.getCount());
		assertEquals("SIGN_20250101_090000.jpeg", ((File) shown.getItem(0)).getName());

		// A child with no drawings folder gets an empty grid.
		PaintGallery empty = start(PaintGallery.class,
				new Intent(RuntimeEnvironment.getApplication(), PaintGallery.class).putExtra("child_name", "Omer"));
		assertEquals(0, ((GridView) empty.findViewById(R.id.gallery)).getAdapter().getCount());
	}
}

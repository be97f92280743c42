/*
 * Finger painting over an optional background picture, kept in an offscreen bitmap so strokes
 * survive redraws and a recreated surface. surfaceCreated starts InitPaper once. InitPaper decodes
 * and scales the picture, builds backBuffer and cacheCanvas, and paints the page. After that,
 * touch moves draw line segments with the shared paint, and every touch event calls draw().
 * clientHeight also acts as a repaint flag: while it is 0, draw() first wipes backBuffer to white
 * and draws the picture again. DrawSomething records whether any segment has been drawn since the
 * last clear or setNotDrawn.
 */
package com.evlelor.game.yoob.models.paint.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.interfaces.IPaint;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Strokes are drawn into the offscreen bitmap backBuffer through cacheCanvas, and draw() copies
 * that bitmap to the surface. paint exists from construction; cacheCanvas and bm only once
 * InitPaper has run. Without a picture (imgID 0, as with the one-argument constructor) the page is
 * plain white.
 */
public class DrawingSurface extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Stroke widths in pixels for setPaintStroke. BRUSH_STROKE is also the width init sets.
	 */
	public static final int BRUSH_STROKE = 25;
	public static final int PENCIL_STROKE = 10;
	public static final int ERASER_STROKE = 35;
	public static final int SMALLEST_STROKE = 15;
	public static final int DEFAULT_COLOR = Color.BLACK;

	/**
	 * Set to true by any drawn segment. clearCanvas and setNotDrawn set it back to false, and
	 * isDrawn returns it.
	 */
	private Boolean DrawSomething;
	private int width, height;
	private SurfaceHolder mHolder;
	private Paint paint;
	private Canvas cacheCanvas;
	private Bitmap backBuffer, bm;
	boolean isDeleting;
	private int currentColor;
	private int imgID;
	private IPaint listener;
	private Context context;

	/**
	 * Finger positions in view pixels, truncated from the event's float coordinates. Each move
	 * draws from (lastX,lastY) to (currX,currY).
	 */
	int currX, currY;
	int lastX, lastY;

	// the height of what the user sees, which is the screen minus the
	// status bar and title bar
	private int clientHeight;

	public DrawingSurface(Context context) {
		super(context);
		this.context = context;
		DrawSomething = false;
		init();
	}

	/**
	 * imgID is passed to BitmapFactory.decodeResource. The listener may be null, because
	 * onPostExecute checks for it.
	 */
	public DrawingSurface(Context context, int imgID, IPaint listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.imgID = imgID;
		DrawSomething = false;
		init();
	}

	public DrawingSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		DrawSomething = false;
		init();
	}

	private void init() {
		mHolder = getHolder();
		mHolder.addCallback(this);
		// made here so that tool choices made before InitPaper has run are kept
		paint = new Paint();
		paint.setAntiAlias(false);
		paint.setColor(DEFAULT_COLOR);
		paint.setStrokeWidth(BRUSH_STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		super.onTouchEvent(event);

		int action = event.getAction();
		// Masking drops the pointer-index bits, so secondary-pointer events fall through and only
		// redraw.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			Log.e("fill2", "ACTION_DOWN");
			// DOWN only records the start point, so a tap with no move leaves no mark.
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.e("fill2", "ACTION_MOVE");
			// While isDeleting is set, moves draw nothing; the next ACTION_UP clears the flag.
			if (!isDeleting) {
				currX = (int) event.getX();
				currY = (int) event.getY();
				DrawSomething = true;
				// This needs cacheCanvas, which only exists once InitPaper has created it.
				cacheCanvas.drawLine(lastX, lastY, currX, currY, paint);
				// Each segment starts where the previous one ended, so a drag gives one continuous
				// line.
				lastX = currX;
				lastY = currY;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isDeleting) {
				isDeleting = false;

			}
			break;
		}
		// Every event redraws, including DOWN and UP, which only refresh the surface.
		draw();

		// Returning true keeps this gesture's MOVE and UP events coming to this view.
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The background is decoded and scaled off the UI thread; the listener's loading indicator
		// is removed when this finishes. A surface made again, after the screen comes back, shows
		// the kept page.
		if (backBuffer == null)
			new InitPaper().execute();
		else
			draw();
	}

	protected class InitPaper extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread. backBuffer is made at the view's width and the height from
			// getClientHeight, both read when the task starts.
			width = getWidth();
			height = getClientHeight();
			// decodeResource returns null for an id that decodes to no bitmap, and that case takes
			// the first branch below.
			bm = BitmapFactory.decodeResource(getResources(), imgID);
			int newWidth = 1;
			int newHeight = 1;
			float ratio = 1;
			if (bm == null) {
				// no picture: the page stays white
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// The ratio is never below 1, so images are only shrunk. For example, a 1440 px
				// wide image on a 720 px screen gives ratio 2 and is halved.
				ratio = (float) bm.getWidth() / GlobalValues.getScreenWidth();
				if (!(ratio > 1))
					ratio = 1;
				newWidth = (int) (bm.getWidth() / ratio);
				newHeight = (int) (bm.getHeight() / ratio);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Landscape scales by height instead. For example, a 1440 px tall image on a 720
				// px screen height gives ratio 2.
				ratio = (float) bm.getHeight() / GlobalValues.getScreenHeight();
				if (!(ratio > 1))
					ratio = 1;
				newWidth = (int) (bm.getWidth() / ratio);
				// In landscape, a further 13% of the screen height is taken off the scaled height.
				newHeight = (int) ((bm.getHeight() / ratio) - GlobalValues
						.getScreenHeight() * 0.13);
			}
			// With the filter argument false, scaling samples the nearest pixels instead of
			// smoothing.
			if (bm != null)
				bm = Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);

			backBuffer = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas(backBuffer);
			cacheCanvas.setBitmap(backBuffer);
			cacheCanvas.drawColor(Color.WHITE);
			// The clientHeight field is still 0 here, so this first draw() paints white and the
			// image before blitting.
			draw();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Runs on the UI thread after doInBackground returns.
			if (listener != null)
				listener.removeLoading();
			super.onPostExecute(aVoid);
		}
	}

	protected void draw() {
		// move is the spare space along one axis. Half of it is used as the offset that centres
		// the picture.
		int move = 0;
		// A clientHeight of 0 means the backBuffer should be repainted white with the image, which
		// wipes every stroke. clearCanvas() resets it for this.
		if (clientHeight == 0) {
			Log.e("fill2", "clientHeight == 0");
			try {
				// Storing a non-zero height turns the repaint off for later calls, until
				// clearCanvas sets it back to 0.
				clientHeight = getClientHeight();
				cacheCanvas.setBitmap(backBuffer);
				cacheCanvas.drawColor(Color.WHITE);
				if (bm == null) {
					// no picture to draw
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// Centres the image vertically. A 1280 px screen with a 960 px image gives
					// move 320 and a 160 px offset. A taller image stays at 0.
					if (GlobalValues.getScreenHeight() - bm.getHeight() > 0)
						move = GlobalValues.getScreenHeight() - bm.getHeight();
					cacheCanvas.drawBitmap(bm, 0, move / 2, paint);
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (GlobalValues.getScreenWidth() - bm.getWidth() > 0)
						move = GlobalValues.getScreenWidth() - bm.getWidth();
					// Centres the image horizontally. A 1280 px wide screen with a 1000 px image
					// gives move 280 and a 140 px offset.
					cacheCanvas.drawBitmap(bm, move / 2, 0, paint);
				} else {
					cacheCanvas.drawBitmap(bm, 0, 0, paint);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Canvas canvas = null;
		try {
			// The surface is posted in finally, even when the lock or the copy threw.
			canvas = mHolder.lockCanvas(null);
			canvas.drawBitmap(backBuffer, 0, 0, paint);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (mHolder != null)
				try {
					mHolder.unlockCanvasAndPost(canvas);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * This is the display height minus the status bar and the title bar, i.e. minus the content
	 * view's top. The context must be an Activity.
	 */
	private int getClientHeight() {
		// Example: a 1920 px display, a 75 px status bar and a content top of 200 give a title bar
		// of 125. The result is 1920 - 75 - 125 = 1720, which equals the display height minus
		// contentViewTop.
		Rect rectangle = new Rect();
		Window window = ((Activity) context).getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

		int statusBarHeight = rectangle.top;
		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();
		int titleBarHeight = contentViewTop - statusBarHeight;

		return ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight()
				- statusBarHeight - titleBarHeight;
	}

	/**
	 * Does nothing, so backBuffer keeps the size InitPaper gave it.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	/**
	 * Applies to the next segment only. Strokes already drawn keep their colour.
	 */
	public void setPaintColor(int color) {
		paint.setColor(color);
	}

	public void setPaintStroke(int stroke) {
		paint.setStrokeWidth(stroke);
	}

	public int getPaintColor() {
		return paint.getColor();
	}

	public Canvas getCacheCanvas() {
		return cacheCanvas;
	}

	public int getCurrentColor() {
		return currentColor;
	}

	public void save(String path) throws Exception {
		Bitmap bitmap;
		// The page held in backBuffer, at its size, as a JPEG at quality 100. View drawing does not
		// show a surface's contents.
		bitmap = Bitmap.createBitmap(backBuffer.getWidth(), backBuffer.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(backBuffer, 0, 0, null);
		// backBuffer must already exist. The stream is closed even when compress throws. Failures
		// opening the file propagate as the declared Exception.
		FileOutputStream out = new FileOutputStream(new File(path));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}

	@SuppressWarnings("deprecation")
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void clearCanvas() {
		// Forces draw() to repaint the white background and image, discarding strokes.
		clientHeight = 0;
		draw();
		DrawSomething = false;
	}

	/**
	 * Returns the same canvas as getCacheCanvas. Drawing on it changes the page, and the change
	 * shows at the next draw().
	 */
	public Canvas getCanvas() {
		return cacheCanvas;
	}

	/**
	 * Returns the buffer field itself, so changes made to it show at the next draw().
	 */
	public Bitmap getBitmap() {
		return backBuffer;
	}

	public Boolean isDrawn() {
		return DrawSomething;
	}

	public void setNotDrawn() {
		DrawSomething = false;
	}

	public void refresh() {
		// This is an ACTION_DOWN at (0,0). It resets lastX/lastY and redraws without drawing a
		// line.
		MotionEvent motionEvent = MotionEvent.obtain(0, 1, 0, 0f, 0f, 0);
		dispatchTouchEvent(motionEvent);
	}
}

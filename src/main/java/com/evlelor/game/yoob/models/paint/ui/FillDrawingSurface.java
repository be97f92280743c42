/*
 * Shows a line-art picture on a SurfaceView and fills the touched region with the paint color.
 * When the surface is created, InitPaper decodes and scales the picture on a worker thread, turns
 * every non-white pixel black, and builds backBuffer, the single picture every later step reads
 * and writes. draw() paints the outline into backBuffer the first time, and again after
 * clientHeight is reset to zero; it then copies backBuffer to the screen. A touch reads the color
 * under the finger and hands backBuffer to QueueLinearFillTask, which fills in the background and
 * calls draw() when done. paint, backBuffer and cacheCanvas exist only after InitPaper has run.
 */
package com.evlelor.game.yoob.models.paint.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.interfaces.IPaint;
import com.evlelor.game.yoob.models.paint.activities.FillPaintActivity;
import com.evlelor.game.yoob.models.paint.activities.QueueLinearFloodFiller;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Fill tasks write into backBuffer from worker threads, and draw() can run on those threads as
 * well as on the UI thread.
 */
public class FillDrawingSurface extends SurfaceView implements
		SurfaceHolder.Callback {

	public static final int SMALLEST_STROKE = 15;
	public static final int PENCIL_STROKE = 10;
	public static final int BRUSH_STROKE = 25;
	public static final int ERASER_STROKE = 35;
	public static final int DEFAULT_COLOR = Color.BLUE;

	/**
	 * Only ACTION_DOWN sets these from the event; ACTION_MOVE copies currX/currY into lastX/lastY.
	 */
	int lastX, lastY, currX, currY;

	private SurfaceHolder mHolder;
	private Paint paint;
	private Boolean tap;
	private int width, height;
	private Canvas cacheCanvas;
	private Bitmap backBuffer;
	private Context context;
	private Boolean DrawSomething;
	private int imgID;
	/**
	 * 17 entries, picked by (int)(Math.random() * 100) % 17; for example, 0.42 gives 42 % 17 = 8,
	 * which is R.raw.magical1.
	 */
	private int[] sounds = new int[] { R.raw.excellent, R.raw.wow,
			R.raw.perfect, R.raw.nice, R.raw.magical1, R.raw.magical2,
			R.raw.magical1, R.raw.magical2, R.raw.magical1, R.raw.magical2,
			R.raw.magical1, R.raw.magical2, R.raw.magical2, R.raw.magical1,
			R.raw.magical2, R.raw.magical1, R.raw.magical2 };
	/**
	 * One player is shared by every SoundTask, so each new sound resets it and cuts off the one
	 * before.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * Cleared on ACTION_UP; while it is set, ACTION_MOVE leaves lastX/lastY alone.
	 */
	boolean isDeleting;
	private IPaint listener;
	private Bitmap bm;

	/**
	 * Keys are "x,y" strings for pixels DetectBackground has reached; paintByQueue parses them
	 * back into coordinates.
	 */
	HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();
	private Queue<Point> queue;
	private int currentColor;
	/**
	 * Zero means the next draw() must repaint backBuffer white with the outline picture; any other
	 * value means draw() only copies backBuffer to the screen.
	 */
	private int clientHeight;

	/**
	 * Returns the live buffer that the fills write into.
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

	/**
	 * InitPaper reads imgID and listener, and this is the only constructor that sets them.
	 */
	public FillDrawingSurface(Context context, int imgID, IPaint listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.imgID = imgID;
		DrawSomething = false;
		init();
	}

	public FillDrawingSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		DrawSomething = false;
		init();
	}

	public FillDrawingSurface(Context context) {
		super(context);
		this.context = context;
		DrawSomething = false;
		init();
	}

	/**
	 * Registering the callback means surfaceCreated, and with it InitPaper, runs once the surface
	 * exists.
	 */
	private void init() {
		tap = false;
		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// While a FloodFillTask fill runs, tap is true and every touch is swallowed, so no second
		// fill starts on the same bitmap.
		if (tap)
			return true;
		int action = event.getAction();

		// Masking removes the pointer index, so ACTION_POINTER_DOWN/UP from a second finger match
		// their cases.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			currX = lastX;
			currY = lastY;
			DrawSomething = true;
			Point point = new Point();
			point.x = lastX;
			point.y = lastY;
			playVoice(sounds[(int) (Math.random() * 100) % sounds.length]);

			// Black outline pixels are filled as if they were the background color
			int targetColor = backBuffer.getPixel(point.x, point.y);
			// backBuffer must already exist and the touch must lie inside it, or getPixel throws.
			if (targetColor == Color.BLACK)
				targetColor = -65537;
			// QueueLinearFillTask reads these back by position: bitmap, target color, replacement
			// color, x, y.
			new QueueLinearFillTask().execute(backBuffer, targetColor, paint.getColor(),
					point.x, point.y);
			break;
		}

		case MotionEvent.ACTION_MOVE:
			if (!isDeleting) {
				lastX = currX;
				lastY = currY;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.e("myapp", "ACTION_POINTER_DOWN");
			break;
		case MotionEvent.ACTION_POINTER_UP:
			Log.e("myapp", "ACTION_POINTER_UP");
			break;
		case MotionEvent.ACTION_UP: {
			Log.e("myapp", "ACTION_UP");
			if (isDeleting) {
				isDeleting = false;
			}
			break;
		}
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * The first call, and the first call after clearCanvas, sets clientHeight, clears backBuffer
	 * to white and centers bm along the long screen axis. Every call then copies backBuffer
	 * unscaled to the surface at (0,0). Exceptions are printed and not rethrown.
	 */
	public void draw() {
		if (clientHeight == 0) {
			try {
				clientHeight = getClientHeight();
				cacheCanvas.setBitmap(backBuffer);
				cacheCanvas.drawColor(Color.WHITE);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					int move = 0;
					// For example, a screen height of 1280 and a bm height of 900 give move = 380,
					// so bm is drawn at y = 190; a bm taller than the screen gets move 0.
					if (GlobalValues.getScreenHeight() - bm.getHeight() > 0)
						move = GlobalValues.getScreenHeight() - bm.getHeight();
					cacheCanvas.drawBitmap(bm, 0, move / 2, paint);
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					int move = 0;
					if (GlobalValues.getScreenWidth() - bm.getWidth() > 0)
						move = GlobalValues.getScreenWidth() - bm.getWidth();
					cacheCanvas.drawBitmap(bm, move / 2, 0, paint);
				} else
					cacheCanvas.drawBitmap(bm, 0, 0, paint);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Canvas c = null;
		try {
			// Passing null locks the whole surface.
			c = mHolder.lockCanvas(null);
			c.drawBitmap(backBuffer, 0, 0, paint);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mHolder != null) {
				try {
					mHolder.unlockCanvasAndPost(c);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Works out to the display height minus the content view's top. For example, a display of
	 * 1280, a status bar of 50 and a content top of 106 give 1280 − 50 − 56 = 1174. context must
	 * be an Activity, or the cast throws.
	 */
	private int getClientHeight() {
		Rect rectangle = new Rect();
		Window window = ((Activity) context).getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		int StatusBarHeight = rectangle.top;
		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();
		int TitleBarHeight = contentViewTop - StatusBarHeight;
		return ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight()
				- StatusBarHeight - TitleBarHeight;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e("fill2", "surfaceCreated");
		// A surface made again, after the screen comes back, shows the kept picture.
		if (backBuffer == null)
			new InitPaper().execute();
		else
			draw();
	}

	protected class InitPaper extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs after surfaceCreated, so the view already has its laid-out width.
			width = FillDrawingSurface.this.getWidth();
			height = getClientHeight();

			// mutable, because the loop below writes into it when no scaling makes a copy
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inMutable = true;
			bm = BitmapFactory.decodeResource(getResources(), imgID, options);
			int newWidth = 1;
			int newHeight = 1;
			float resize = 1;

			// The picture is shrunk to fit the screen width but never enlarged. For example, 1440
			// px wide on a 720 px screen gives resize = 2, so both sides are halved.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				resize = (float) bm.getWidth() / GlobalValues
						.getScreenWidth();
				resize = resize > 1 ? resize : 1;
				newWidth = (int) (bm.getWidth() / resize);
				newHeight = (int) (bm.getHeight() / resize);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				resize = (float) bm.getHeight() / GlobalValues
						.getScreenHeight();
				resize = resize > 1 ? resize : 1;
				newWidth = (int) (bm.getWidth() / resize);
				newHeight = (int) (bm.getHeight() / resize - 0.13 * GlobalValues
						.getScreenHeight());
			}

			// With filtering off, no blended edge colors are made, so the loop below sees only the
			// picture's own colors.
			bm = Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);

			// Turn every pixel that is not white into a black outline pixel
			int w1 = bm.getWidth();
			int h1 = bm.getHeight();
			for (int x = 0; x < w1; x++) {
				for (int y = 0; y < h1; y++) {
					if (bm.getPixel(x, y) != -65537
							&& bm.getPixel(x, y) != Color.WHITE)
						bm.setPixel(x, y, Color.BLACK);
				}
			}

			// Sized to the view width and client height rather than to bm; draw() centers bm
			// inside it.
			backBuffer = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);

			cacheCanvas = new Canvas(backBuffer);
			cacheCanvas.setBitmap(backBuffer);
			cacheCanvas.drawColor(Color.WHITE);

			// paint is created only here, so setPaintColor, setPaintStroke, getPaintColor and any
			// touch need this task to have run first.
			paint = new Paint();
			paint.setAntiAlias(false);
			paint.setColor(DEFAULT_COLOR);
			paint.setStrokeWidth(BRUSH_STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			// clientHeight is still zero here, so this call paints the outline into backBuffer.
			draw();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground finishes.
			listener.removeLoading();
			super.onPostExecute(result);
		}

	}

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
		// The picture held in backBuffer, at its size, saved as JPEG at quality 100. View drawing
		// does not show a surface's contents.
		Bitmap b = Bitmap.createBitmap(backBuffer.getWidth(), backBuffer.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawBitmap(backBuffer, 0, 0, null);
		// The stream is closed in finally, even when compress throws.
		FileOutputStream out = new FileOutputStream(new File(path));
		try {
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("fill2", "surfaceDestroyed");
	}

	public void clearCanvas() {
		// A zero clientHeight makes draw() repaint white and the outline image, discarding fills.
		cacheCanvas.drawColor(Color.WHITE);
		clientHeight = 0;
		draw();
		DrawSomething = false;
	}

	public Canvas getCanvas() {
		return cacheCanvas;
	}

	public class DetectBackground {

		/**
		 * Span scan like FloodFill's, but it leaves the image unchanged. It records every reached
		 * non-black pixel in the field hashMap, and those entries also act as its visited marks.
		 * Only every step-th pixel along x and y is visited.
		 */
		public void detectBackground(Bitmap image, Point node,
				int targetColor, int replacementColor, int step) {
			int res = step;
			// These bounds keep x + res and y + res inside the bitmap; for example, a 720 px width
			// with step 2 gives width = 717.
			int width = image.getWidth() - (1 + res);
			int height = image.getHeight() - (1 + res);
			int black = Color.BLACK;
			Queue<Point> queue = new LinkedList<Point>();
			do {

				// Move West while color of node is not a border color.
				int x = node.x, y = node.y;
				while (x > res && hashMap.get((x - res) + "," + y) == null
						&& image.getPixel(x - res, y) != black)
					x -= res;

				// Moving North and South.
				boolean spanUp = false;
				boolean spanDown = false;

				// Go to East while color of node is not a border color.
				while (x < width && hashMap.get(x + "," + y) == null
						&& image.getPixel(x, y) != black) {
					// Mark the node as visited.
					hashMap.put(x + "," + y, true);
					// Check top node.
					if (!spanUp && y > res
							&& hashMap.get(x + "," + (y - res)) == null
							&& image.getPixel(x, y - res) != black) {
						queue.add(new Point(x, y - res));
						spanUp = true;
					} else if (spanUp && y > res
							&& hashMap.get(x + "," + (y - res)) != null
							&& image.getPixel(x, y + res) == black)
						spanUp = false;

					// Check down node.
					if (!spanDown && y < (height - res)
							&& hashMap.get(x + "," + (y + res)) == null
							&& image.getPixel(x, y + res) != black) {
						queue.add(new Point(x, y + res));
						spanDown = true;
					} else {
						if (spanDown && y < (height - res)
								&& hashMap.get(x + "," + (y + res)) != null
								&& image.getPixel(x, y + res) == black)
							spanDown = false;
					}
					x += res;
				}
				// LinkedList.poll() returns null once the queue is empty, which ends the loop.
				node = queue.poll();
			} while (node != null);
		}
	}

	private void playVoice(int resID) {
		new SoundTask().execute(resID);
	}

	/**
	 * Reads the raw resource through its file descriptor with start offset and declared length,
	 * which is how MediaPlayer plays a raw resource.
	 */
	protected class SoundTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(
					params[0]);
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getDeclaredLength());
				mediaPlayer.prepare();
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.seekTo(0);
						mediaPlayer.start();
					}
				});

				afd.close();
			} catch (Exception e) {
			}
			return null;
		}
	}

	/**
	 * Colors every pixel that DetectBackground recorded with the current paint color. HashMap
	 * order is arbitrary, so the pixels are set in no particular order.
	 */
	public void paintByQueue() {
		int replacement = paint.getColor();
		Iterator<String> iterator = hashMap.keySet().iterator();
		String[] cord;
		int c = 0;
		while (iterator.hasNext()) {
			cord = iterator.next().split(",");
			backBuffer.setPixel(Integer.parseInt(cord[0]),
					Integer.parseInt(cord[1]), replacement);
			c++;
			// Showing progress every 50000 pixels gives a 200000-pixel region 4 intermediate
			// frames plus the final one.
			if (c % 50000 == 0)
				draw();
		}
		draw();

	}

	/**
	 * Sets tap in onPreExecute and clears it in onPostExecute; floodFill also sets and clears it.
	 */
	class FloodFillTask extends AsyncTask<Void, Integer, Void> {
		Bitmap bmp;
		Point pt;
		int replacementColor, targetColor;

		public FloodFillTask(Bitmap bmp, Point pt, int targetColor,
				int replacementColor) {
			this.bmp = bmp;
			this.pt = pt;
			this.replacementColor = replacementColor;
			this.targetColor = targetColor;
		}

		@Override
		protected void onPreExecute() {
			tap = true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// With step 2, a fill from (x, y) reaches only pixels whose x and y have the same
			// parity as the start. Filling again from (x+1, y+1), (x+1, y) and (x, y+1) covers the
			// other three parity classes. pt is changed in place and ends at (x, y+1).
			if (GlobalValues.getScreenHeight() > 800) {
				FloodFill f = new FloodFill();
				f.floodFill(bmp, pt, targetColor, replacementColor, 2);
				int x = pt.x;
				int y = pt.y;
				pt.x = x + 1;
				pt.y = y + 1;
				new FloodFill().floodFill(bmp, pt, targetColor,
						replacementColor, 2);
				pt.x = x + 1;
				pt.y = y;
				new FloodFill().floodFill(bmp, pt, targetColor,
						replacementColor, 2);
				pt.x = x;
				pt.y = y + 1;
				new FloodFill().floodFill(bmp, pt, targetColor,
						replacementColor, 2);
			}
			else{
				FloodFill f = new FloodFill();
				f.floodFill(bmp, pt, targetColor, replacementColor, 1);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so the final frame and tap = false follow all four fills.
			draw();
			tap = false;
			invalidate();
		}

		public class FloodFill {
			/**
			 * Scanline fill that writes replacementColor straight into image. It stops at black
			 * pixels and at pixels already holding the replacement color, so filled pixels serve
			 * as the visited marks.
			 */
			public void floodFill(Bitmap image, Point node, int targetColor,
					int replacementColor, int step) {
				FillPaintActivity.locked = true;
				tap = true;
				HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();
				int res = step;
				// Keeps x + res and y + res in range, as in DetectBackground.
				int width = image.getWidth() - (1 + res);
				int height = image.getHeight() - (1 + res);
				int black = Color.BLACK;
				int replacement = replacementColor;
				Queue<Point> queue = new LinkedList<Point>();
				int counter = 0;
				do {
					counter++;
					// Redraws every 30 spans so progress shows while the fill runs.
					if (counter % 30 == 0)
						draw();
					// Move West while color of node is not a border color.
					int x = node.x, y = node.y;
					while (x > res && image.getPixel(x - res, y) != black
							&& image.getPixel(x - res, y) != replacement) {
						x -= res;
					}

					// Moving North and South.
					boolean spanUp = false;
					boolean spanDown = false;

					// Go to East while color of node is not a border color.
					while (x < width && image.getPixel(x, y) != black
							&& image.getPixel(x, y) != replacement) {
						// Set the color of nodes.
						image.setPixel(x, y, replacement);
						// Check top node.
						if (!spanUp
								&& y > res
								&& image.getPixel(x, y - res) != black
								&& image.getPixel(x, y - res) != replacement) {
							// Queue the node.
							queue.add(new Point(x, y - res));
							spanUp = true;

						} else if (spanUp
								&& y > res
								&& (image.getPixel(x, y - res) == black || image
										.getPixel(x, y - res) == replacement)) {
							spanUp = false;
						}

						// Check down node.
						if (!spanDown
								&& y < (height - res)
								&& image.getPixel(x, y + res) != black
								&& image.getPixel(x, y + res) != replacement) {
							// Queue the node.
							queue.add(new Point(x, y + res));
							spanDown = true;
						} else {
							if (spanDown
									&& y < (height - res)
									&& (image.getPixel(x, y + res) == black || image
											.getPixel(x, y + res) == replacement))
								spanDown = false;
						}

						// Move east to the next node.
						x += res;

					}

					// When all the nodes in one direction (North or South)
					// are exhausted, get the next node in the queue.
					node = queue.poll();
				} while (node != null);
				// Releases the lock and touch guard only after the whole queue has drained.
				tap = false;
				FillPaintActivity.locked = false;
				draw();
			}
		}
	}

	/**
	 * Dispatches a synthetic ACTION_DOWN (action 0) at (0,0). It goes through onTouchEvent like a
	 * real tap, so it plays a sound and starts a fill from the top-left pixel.
	 */
	public void refresh() {
		MotionEvent event = MotionEvent.obtain(0, 1, 0, 0, 0, 0);
		dispatchTouchEvent(event);
	}

	/**
	 * params order: bitmap, target color, replacement color, x, y.
	 */
	protected class QueueLinearFillTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			QueueLinearFloodFiller filler = new QueueLinearFloodFiller(
					(Bitmap) params[0], (Integer) params[1], (Integer) params[2]);
			filler.floodFill((Integer) params[3], (Integer) params[4]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			draw();
			super.onPostExecute(result);
		}
	}

	/**
	 * Compares only the red, green and blue bytes; alpha is ignored. The sum of absolute channel
	 * differences must be below 20 * 20 = 400.
	 */
	public boolean isEquals(int first, int second) {
		int sensitivity = 20;
		int a = (second >> 16) & 0xFF, b = (second >> 8) & 0xFF, c = (second >> 0) & 0xFF;
		int d = (first >> 16) & 0xFF, e = (first >> 8) & 0xFF, f = (first >> 0) & 0xFF;

		int diff = Math.abs(a - d);
		diff += Math.abs(b - e);
		diff += Math.abs(c - f);

		// For example, 0xFF808080 against 0xFF000000 gives 128 × 3 = 384, so they count as equal;
		// the largest possible sum is 765.
		return diff < sensitivity * 20;
	}
}

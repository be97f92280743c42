package com.evlelor.game.yoob.models.webBrowser.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.analytics.MyAnalytics;
import com.evlelor.game.yoob.cache.CacheManager;
import com.evlelor.game.yoob.models.hopy.api.Download;
import com.evlelor.game.yoob.framework.grahpic.BitmapGraphics;
import com.evlelor.game.yoob.framework.string.MD5;
import com.evlelor.game.yoob.interfaces.IApiResult;
import com.evlelor.game.yoob.models.webBrowser.parser.Parser;
import com.evlelor.game.yoob.models.webBrowser.parser.Web;
import com.evlelor.game.yoob.ui.Carousel;
import com.evlelor.game.yoob.ui.LoadingScreen;
import com.evlelor.game.yoob.ui.SwipeDetector;
import com.evlelor.game.yoob.ui.interfaces.ISwipeDetector;

import java.io.File;
import java.util.List;

/**
 * Shows websites as pages of cube thumbnails in a ViewFlipper, loaded from an 8 hour cache or the
 * API, with swipe paging and a carousel of page circles.
 */
public class SitesListActivity extends Activity implements ISwipeDetector
{

	// /MEMBERS
	private Activity instance = this;
	private ViewFlipper listContainer; // holds pages
	private FrameLayout circlesContainer; // holds carousel circles
	private CacheManager cacheManager; // reference to cache manager class
	private SwipeDetector swipeDetector;
	private Carousel carousel;
	private int totalPages;
	private Context ctx;

	private ImageView backButton;
	private ISwipeDetector listenerInstance = this;
	private static final String CACHE_INDEX_NAME = "SitesListActivity";
	private List<Web> websitesList; // holds list of websites
	private static final int CACHE_LIFE_TIME = 28800000; // 8 * 60 * 60 * 1000 // life time of cache memory 8 hours
	private Parser parser;
	private View loadingScreen = null;

	private int columnWidth;
	private int columnHeight;
	private int cubeMargin;

	private int websitesPerPage = 6;
	private int rowsPerPage = 2; // number of rows
	private MediaPlayer mp = new MediaPlayer();

	private int[] whip = new int[]
	{ R.raw.whip1, R.raw.whip2, R.raw.whip3 };

	private boolean playedSound = false;

	// /EVENTS
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		((MyAnalytics) getApplication()).getTracker(MyAnalytics.TrackerName.APP_TRACKER);

		setContentView(R.layout.sites_list_activity);
		ctx = this;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}

		UserAppsActivity.RETURN_ACTIVITY = getClass().getName();
		// ------------------------INIT GLOBAL VALUES---------------------------------//
		try
		{
			// Screen sizes used by every layout calculation come from here; a failure is printed
			// and creation continues.
			GlobalValues.setValues(this);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// ------------------------INIT PARAMS AND VALUES---------------------------------//
		listContainer = (ViewFlipper) findViewById(R.id.list_container);
		circlesContainer = (FrameLayout) findViewById(R.id.circles_container);
		loadingScreen = LoadingScreen.getLayout(this, 0.0f);

		cacheManager = new CacheManager(this); // init cache manager
		parser = new Parser(this); // init parser class
		backButton = (ImageView) findViewById(R.id.back_img);
		setSquareSize(backButton, 0.06f, 0.0377f);

		findViewById(R.id.back_button_container).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Index is always 0 to whip.length - 1.
				playSound(whip[(int) (Math.random() * 1000) % whip.length]);
				try
				{
					finish();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		// ------------------------SET LISTENERS----------------------------------//
		listContainer.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				try
				{
					// swipeDetector is assigned only in buildList, so touches before the list is
					// built throw and are swallowed here.
					swipeDetector.onTouch(event);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				return true;
			}
		});

		// The loading screen is the only page until buildList replaces it.
		listContainer.removeAllViews();
		listContainer.addView(loadingScreen);

		// ------------------------START THREADS-----------------------------------//
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				updateUI();
			}
		}).start();

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				getWebsites();
			}
		}).start();

		TextView title = (TextView) findViewById(R.id.title);
		title.setTextSize(pixelsToSp(0.05f));

	}

	/**
	 * update the UI after creation of view
	 */
	private void updateUI()
	{
		float containerHeight = GlobalValues.getScreenHeight() * 0.1f;
		final LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Top margin is 3% of screen height, e.g. 30 px on a 1000 px screen.
		containerParams.setMargins(0, (int) (containerHeight * 0.3), 0, 0);

		// ------------------------------update main UI-----------------------------------//
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					circlesContainer.setLayoutParams(containerParams);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * GET websites from memory or api request
	 * 
	 */
	private void getWebsites()
	{
		// buildList makes views, so it runs on the UI thread
		Runnable buildFromCache = new Runnable()
		{
			@Override
			public void run()
			{
				buildList();
			}
		};
		// ------------------------IF HAS MEMORY---------------------------------//
		if (cacheManager.hasCache(CACHE_INDEX_NAME, CACHE_LIFE_TIME)) // check if has cache memory
		{
			try
			{
				websitesList = parser.parseJson(cacheManager.getCache(CACHE_INDEX_NAME)); // get list of websites from memory

				if (websitesList == null || websitesList.size() <= 0)
					apiRequest(true); // request api if cache is empty
				else
					runOnUiThread(buildFromCache); // build list from cache

			} catch (Exception e)
			{
				e.printStackTrace();
				apiRequest(true); // request api if something go wrong
			}
		}
		// ------------------------IF HASN'T MEMORY---------------------------------//
		else
		{
			try
			{
				websitesList = parser.parseJson(cacheManager.getCache(CACHE_INDEX_NAME)); // make websites list
				if (websitesList != null && websitesList.size() > 0)
				{

					// A stale cache is still shown at once; the refresh passes false so the list
					// is not built a second time, and the new websites only reach the cache.
					runOnUiThread(buildFromCache); // built websites list from old cache
					apiRequest(false); // request api for new websites and set them into cache
				} else
				{
					apiRequest(true);// request api if cache is empty
				}

			} catch (Exception e)
			{
				e.printStackTrace();
				apiRequest(true);// request api if something go wrong
			}

		}

	}

	/**
	 * Request to api
	 * 
	 * @param rebuildList
	 */
	private void apiRequest(final boolean rebuildList)
	{
		parser.getWebsites(cacheManager, CACHE_INDEX_NAME, 99, new IApiResult<Web>()
		{
			@Override
			public void onSuccess(List<Web> webs)
			{
				// The voice plays only on the first successful request of this activity instance.
				if (!playedSound)
				{
					playVoice(R.raw.websites);
					playedSound = true;
				}

				websitesList = webs;

				if (rebuildList) // if failed to resolve from cache then rebuild
					buildList();
			}

			@Override
			public void onFailed()
			{
				websitesList = null;

				// buildList does nothing on a null list, so after a failed request with no cache
				// the loading screen stays in place.
				if (rebuildList) // if failed to resolve from cache then rebuild
					buildList();
			}
		});
	}

	/**
	 * build the UI cubes
	 */
	private void buildList()
	{
		// ------------------------BUILD LIST PAGES------------------------------//
		if (websitesList != null && websitesList.size() > 0)
		{
			int webCounter = 0;
			int totalWebsites = websitesList.size();
			// Example: 13 sites at 6 per page give ceil(2.17) = 3 pages; fewer than 6 sites still
			// make one page.
			totalPages = totalWebsites < websitesPerPage ? 1 : (int) Math.ceil((float) totalWebsites / (float) websitesPerPage);
			swipeDetector = new SwipeDetector(this, this, listContainer, totalPages, R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out); // swipe detector

			// set static thumbs
			final String validHosts = getValidHosts();

			int freeSpaceHeight = (int) (GlobalValues.getScreenHeight() * 0.78f);
			int freeSpaceWidth = GlobalValues.getScreenWidth();

			int columnsPerRow = websitesPerPage / rowsPerPage;

			int topMargin = (int) (((freeSpaceHeight / rowsPerPage) * 0.1)); // 10% of the row height
			int leftMargin = topMargin;

			// get size of cubes
			columnHeight = (freeSpaceHeight - ((rowsPerPage - 1 + 2) * topMargin)) / rowsPerPage; // free - space between cubes and free left + right
			// The margin computed from row height is reused horizontally. Example: width 1600, 3
			// columns: (1600 - 4*39) / 3 = 481.
			columnWidth = (freeSpaceWidth - ((columnsPerRow - 1 + 2) * topMargin)) / columnsPerRow; // free - space between cubes and free left + right

			// ---------------------align cubes
			cubeMargin = (int) (columnHeight * 0.03);
			int topSpacer = topMargin; // current cube top position
			int leftSpacer = leftMargin; // current cube left position

			for (int k = 0; k < totalPages; k++) // go over pages
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View addingView = inflater.inflate(R.layout.sites_list_row, null, false); // prepere adding view
				FrameLayout rowListContainer = (FrameLayout) addingView.findViewById(R.id.container); // get container from view for adding cubes

				for (int i = 0; i < rowsPerPage; i++)
				{
					for (int j = 0; j < columnsPerRow; j++)
					{
						if (webCounter >= totalWebsites)
						{
							// Ends the column loop; the remaining rows also exit at once because
							// webCounter stays at or past the total.
							j = columnsPerRow; // just to get out of this loop
							continue;
						}

						try
						{
							final View cube = getCube(leftSpacer, topSpacer, 0, 0);
							rowListContainer.addView(cube);
							leftSpacer += columnWidth + leftMargin;
							final Web web = websitesList.get(webCounter);

							// ----------------draw cube---------------
							try
							{
								new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										updateCubeImage((FrameLayout) cube.findViewById(R.id.container), web.getThumb());
									}
								}).start();
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							// ----------------------------------------

							// --------------------------set link click
							// -------------------------------------------------
							ISwipeDetector listener = new ISwipeDetector()
							{

								@Override
								public boolean swipeRight(int nextPage)
								{
									// Each cube has its own SwipeDetector whose position never
									// advances, so the target page comes from the page-level
									// detector rather than from the nextPage argument.
									if (listenerInstance.swipeRight(swipeDetector.getCurrentPosition() + 1)) // move the page, then keep the page detector in sync
										swipeDetector.setPosition(swipeDetector.getCurrentPosition() + 1);

									return true;
								}

								@Override
								public boolean swipeLeft(int prevPage)
								{
									Log.i("myapp", "aaa: " + (swipeDetector.getCurrentPosition() - 1));
									if (listenerInstance.swipeLeft(swipeDetector.getCurrentPosition() - 1)) // move the page, then keep the page detector in sync
										swipeDetector.setPosition(swipeDetector.getCurrentPosition() - 1);

									return true;
								}

								@Override
								public void onTap()
								{
									try
									{
										Intent intent = new Intent(instance, WebPageActivity.class);
										intent.putExtra("url", web.getUrl());
										intent.putExtra("hosts", validHosts);
										startActivity(intent);
									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							}; // swipe to go right and left also get click

							final SwipeDetector cubeSwipe = new SwipeDetector(this, listener, listContainer, totalPages, R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out); // swipe detector

							cube.setOnTouchListener(new View.OnTouchListener()
							{
								@Override
								public boolean onTouch(View v, MotionEvent event)
								{
									cubeSwipe.onTouch(event);
									// Consuming the event keeps the container's own touch listener
									// from also handling a cube's swipe.
									return true;
								}
							}); // add listeners to swipe detector

						} catch (Exception e)
						{
							e.printStackTrace();
						}

						// Counted even when building a cube throws, so a bad entry does not shift
						// later sites onto the wrong cube.
						webCounter++;
					} // each column loop

					leftSpacer = leftMargin;
					topSpacer += columnHeight + topMargin;
				} // each row loop

				// The loading screen is removed and the carousel created only once the first page
				// is filled, so it stays visible until cubes exist.
				if (k == 0)
				{
					listContainer.removeAllViews(); // remove loading screen
					//carousel holds the cirecels under each page
					carousel = new Carousel(this, circlesContainer, totalPages, R.drawable.web_carousel_ball, R.drawable.web_carousel_empty_ball);
					carousel.setCircleSize((int) (GlobalValues.getScreenWidth() * 0.015));
					carousel.drawCircles(0);
				}
				
				topSpacer = topMargin;
				leftSpacer = leftMargin;
				listContainer.addView(addingView);
			} // each page loop
		} // has any websites

	}

	/**
	 * get box cube
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @return
	 */
	private View getCube(int left, int top, int right, int bottom)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View cube = inflater.inflate(R.layout.site_box, null, false);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(columnWidth, columnHeight);
		params.setMargins(left, top, right, bottom);
		cube.setLayoutParams(params);
		return cube;
	}

	/**
	 * set box background from memory or set image into
	 * 
	 * @param cube
	 * @param imageUrl
	 */
	private void updateCubeImage(final FrameLayout cube, final String imageUrl)
	{
		try
		{

			final Bitmap photo = getCubePhoto(imageUrl);

			if (photo != null)
			{
				final ImageView thumb = new ImageView(this);
				thumb.setScaleType(ImageView.ScaleType.FIT_XY);
				final FrameLayout.LayoutParams thumbParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				thumbParams.setMargins(cubeMargin, cubeMargin, cubeMargin, cubeMargin);
				thumb.setLayoutParams(thumbParams);
				thumb.setImageBitmap(photo);

				// Called from a worker thread, so only the addView is posted to the UI thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						cube.addView(thumb);
					}
				});

			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * get bitmap from local memory or download it
	 * 
	 * @param imageUrl
	 * @return
	 */
	private Bitmap getCubePhoto(String imageUrl)
	{
		Bitmap image = null;
		String path = null;
		boolean downloaded = true;
		// The file name is the MD5 of the URL, falling back to package name plus URL when encoding
		// returns null.
		String fileName = MD5.encode(imageUrl);

		if (null == fileName)
			fileName = getPackageName() + imageUrl;

		path = Environment.getExternalStorageDirectory() + "/Android/data/" + this.getPackageName() + "/";

		File file = new File(path + fileName);
		// A cached file already holds the scaled, rounded version, so it is returned as stored.
		if (file.exists()) // if file already exists get it from local memory
		{
			try
			{
				image = BitmapGraphics.fromFile(path + fileName); // get file from memory
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else
		// if image doesn't exist in the media folder, write it there.
		{
			downloaded = Download.file(imageUrl, path, fileName);
			if (downloaded)
			{
				Bitmap photo = BitmapGraphics.fromFile(path + fileName);
				photo = Bitmap.createScaledBitmap(photo, columnWidth, columnHeight, true);
				// Corner radius is 8% of the cube height, e.g. 331 gives 26.
				int round = (int) (columnHeight * 0.08);
				image = BitmapGraphics.getRoundedCornerBitmap(photo, round);

				try
				{
					// Removes the raw download so the processed bitmap replaces it under the same
					// name.
					file.delete();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				BitmapGraphics.toFile(image, path + fileName, 10);
			}
		}
		return image;
	}

	/**
	 * get hosts for the web
	 * 
	 * @return
	 */
	private String getValidHosts()
	{
		StringBuilder allHosts = new StringBuilder();
		for (Web web : websitesList)
		{
			try
			{
				// Produces a lowercase, comma-terminated list such as "a,b,"; entries whose URL
				// throws are skipped.
				allHosts.append(web.getUrl().toLowerCase() + ",");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return allHosts.toString();
	}

	@Override
	public boolean swipeRight(int nextPage)
	{
		// Valid pages are 0 to totalPages - 1, so nextPage equal to totalPages is refused.
		if (totalPages <= nextPage)
		{
			return false;
		}

		carousel.drawCircles(nextPage);
		listContainer.showNext();

		return true;
	}

	@Override
	public boolean swipeLeft(int prevPage)
	{
		// Page 0 is the first; nothing before it.
		if (prevPage < 0)
			return false;

		carousel.drawCircles(prevPage);
		listContainer.showPrevious();
		return true;
	}

	@Override
	public void onTap()
	{
	}

	public void setSquareSize(View view, float percentHeight, float percentWidth)
	{
		// Scales by the screen diagonal-like sqrt(h*w). Example: 1000x1600 gives about 1265, so
		// 0.06 yields 75 px and 0.0377 yields 47 px.
		int square = GlobalValues.getScreenHeight() * GlobalValues.getScreenWidth();

		float height = (float) (percentHeight * Math.sqrt(square));
		float width = (float) (percentWidth * Math.sqrt(square));
		view.getLayoutParams().height = (int) height;
		view.getLayoutParams().width = (int) width;
	}

	// ////////////////////////////////////////////////////////////////////
	/**
	 * Plays a short sound effect
	 * 
	 * @param sound
	 */
	public void playSound(int sound)
	{

		Handler h = new Handler();
		// Each call gets its own player, released when playback completes, so overlapping taps do
		// not share state.
		final MediaPlayer mp = MediaPlayer.create(this, sound);

		Runnable r = new Runnable()
		{
			public void run()
			{
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					public void onCompletion(MediaPlayer mp)
					{
						mp.stop();
						mp.release();
					}
				});
				mp.start();
			}
		};

		// Posted to the calling thread's Handler after 100 ms.
		h.postDelayed(r, 100);

	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		try
		{
			// Runs before super.onResume so the home key lock points at this activity.
			UserAppsActivity.unlockManager();
			UserAppsActivity.homeKeyLock.setCurrentActivity(this);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		super.onResume();
	}

	public float pixelsToSp(float percent)
	{
		int square = GlobalValues.getScreenHeight() * GlobalValues.getScreenWidth();
		// Example: 0.05 * 1265 = 63 px; with scaledDensity 2 that is about 31.6 sp, the unit
		// setTextSize uses by default.
		float pixels = (float) (percent * Math.sqrt(square));

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float fontSize = pixels / metrics.scaledDensity;

		return fontSize;
	}

	// //////////////////////////////////////////////////////////////////
	protected class SoundTask extends AsyncTask<Integer, Void, Void>
	{
		@Override
		protected Void doInBackground(Integer... params)
		{

			AssetFileDescriptor afd;
			afd = ctx.getResources().openRawResourceFd(params[0]);

			try
			{
				// The shared player is reset before each use so it can be reused across calls.
				mp.reset();
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
				mp.prepare();
				mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
				{
					public void onPrepared(MediaPlayer mediaplayer)
					{
						mp.seekTo(0);
						mp.start();
					}

				});
				afd.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
	}

	private void playVoice(int voiceNumber)
	{
		new SoundTask().execute(voiceNumber);
	}

	@Override
	protected void onStart()
	{
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

}

/*
 * Shows one channel's videos in a full-screen grid for a child profile passed in the intent.
 * onCreate reads the extras and shows a loading view. It then fills the grid through Parser, from
 * the cached category list or from the network, and downloads the header image in a background
 * task. The category shown is picked by an index from the intent. When the adapter reports a video
 * as playing, a main-thread Handler counts seconds until the activity resumes. onResume then adds
 * that count to the profile's per-video play-time string and saves the profile.
 */
package com.evlelor.game.yoob.models.videos.activities;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.cache.CacheManager;
import com.evlelor.game.yoob.interfaces.IApiResult;
import com.evlelor.game.yoob.interfaces.IVideosAdapter;
import com.evlelor.game.yoob.models.videos.adapter.CategoriesAdapter;
import com.evlelor.game.yoob.models.videos.adapter.ChannelVideosAdapter;
import com.evlelor.game.yoob.models.videos.parser.Category;
import com.evlelor.game.yoob.models.videos.parser.Parser;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;
import com.evlelor.game.yoob.ui.LoadingScreen;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ChannelVideosList extends Activity implements IVideosAdapter{
	
	//user interface - private
	private LinearLayout categoriesContainer;
	private GridView videosContainer;
	private View loadingScreen = null;
	private FrameLayout loadingFrame;
	/**
	 * Built in drawVideos, but its container is kept hidden on this screen.
	 */
	private CategoriesAdapter catAdapter;
	private ChannelVideosAdapter videosAdapter;
	/**
	 * Id from the last nowPlaying call, pending until onResume adds its seconds; null means there
	 * is nothing to record.
	 */
	private String PlayedVideo = null;
	
	//data - private
	private Parser parser = null;
	private CacheManager cacheManager = null;
	private List<Category> categories;
	/**
	 * The ticking task created by nowPlaying; onResume removes it from handler to stop the count.
	 */
	Runnable runnable;
	/**
	 * Created while the activity is constructed on the main thread, so each tick runs on the UI
	 * looper.
	 */
	final Handler handler = new Handler();
	/**
	 * Seconds counted for PlayedVideo since the last reset in onResume.
	 */
	private int TotalPlayedTime = 0;
	
	//data
	private int totalCategories;
	private Category currentCat;
	private Profile currentProfile;
	private ProfilesManager profilesManager;
	
	//Static Values for Caching
	private static final String CACHE_INDEX_NAME = "VideosListActivity";
	/**
	 * That is 28,800,000 ms, passed to hasCache to decide whether the cached list is still fresh.
	 */
	private static final int    CACHE_LIFE_TIME  = 8 * 60 * 60 * 1000; //8 Hours
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_videos_list);
		
		// immersive full screen mode, hiding the status and navigation bars
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// Sticky immersive mode hides both bars, and a swipe shows them only briefly;
			// onWindowFocusChanged reapplies these same flags.
			getWindow()
				.getDecorView()
				.setSystemUiVisibility(
										View.SYSTEM_UI_FLAG_LAYOUT_STABLE
										| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										| View.SYSTEM_UI_FLAG_FULLSCREEN
										| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
									 );
		}
		//-----------------------------------------------------------------------------
		
		try {
			GlobalValues.setValues(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		loadingFrame      = (FrameLayout)findViewById(R.id.loading_screen);
		categoriesContainer = (LinearLayout)findViewById(R.id.categories);
		videosContainer 	= (GridView)findViewById(R.id.videos_container);
		loadingScreen 		= LoadingScreen.getLayout(this, 0.0f);
		
		cacheManager = new CacheManager(this);
		parser       = new Parser(this);

		ImageView backButton = (ImageView) findViewById(R.id.back_button);
		// Sized from the screen area: at 1080x1920 the base is sqrt(2,073,600) = 1440, giving 100
		// px high and 64 px wide after truncation.
		setSquareSize(backButton,0.07f,0.045f);
		findViewById(R.id.back_button_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		// Clears whatever the layout put in the frame, so only the loading view shows until
		// drawVideos or failedToGetVideos replaces it.
		loadingFrame.removeAllViews();
		loadingFrame.addView(loadingScreen);
		
		// Must run before getCategories and setHeader, which depend on channelCategory,
		// currentProfile and headerURL read from the extras.
		setBundle();
		
		profilesManager = new ProfilesManager(this);
		
		getCategories();
		// Downloads the header image off the main thread; the result becomes the title frame's
		// background.
		new setHeader().execute(headerURL);
		
		((TextView)findViewById(R.id.channel_name)).setText(channelName);
		((TextView)findViewById(R.id.channel_name)).setTextSize(pixelsToSp(0.06f));
		((TextView)findViewById(R.id.channel_name_videos)).setTextSize(pixelsToSp(0.06f));
	}

	/**
	 * A fresh cache is drawn as it is and goes to the network only if it is empty or unreadable.
	 * An expired cache is still drawn at once and then refreshed with rebuildList false, so the
	 * visible grid is not redrawn. With nothing usable in either case, the request rebuilds the
	 * list.
	 */
	private void getCategories() {
		if(cacheManager.hasCache(CACHE_INDEX_NAME, CACHE_LIFE_TIME)){
			try {
				categories = parser.parseJson(cacheManager.getCache(CACHE_INDEX_NAME));
				if(categories != null && categories.size() > 0)
					drawVideos();
				else
					apiRequest(true);
			} catch (Exception e) {
				e.printStackTrace();
				apiRequest(true);
			}
		}else{
			try {
				categories = parser.parseJson(cacheManager.getCache(CACHE_INDEX_NAME));
				if(categories != null && categories.size() > 0){
					drawVideos();
					apiRequest(false);
				}else
					apiRequest(true);
			} catch (Exception e) {
				e.printStackTrace();
				apiRequest(true);
			}
		}
	}

	private void apiRequest(final boolean rebuildList) {


		// Check and generate the upper and lower limit of the age of the youtube's kids channels
		int startAge = 6;
		int finishAge = 8;
		try{
			// get the current user age
			Calendar currentYear = Calendar.getInstance();
			Calendar birthDateCalendar = Calendar.getInstance();
			birthDateCalendar.setTimeInMillis(currentProfile.getBirthDate());
			// Only calendar years are subtracted, so the month and day of birth are ignored. Up to
			// 4 the finishAge is the age minus 3 (4 gives 1); above 4 it is the age minus 2 (7
			// gives 5).
			startAge = currentYear.get(Calendar.YEAR) - birthDateCalendar.get(Calendar.YEAR);
			if(startAge<=4)
				finishAge = startAge - 3;
			else{
				if (startAge-2 >=0)
					finishAge = startAge - 2;
				else
					finishAge = 0;
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// The callback replaces categories even when rebuildList is false, so a background refresh
		// feeds the next redraw without touching the current grid.
		parser.getCategories(cacheManager, CACHE_INDEX_NAME,new IApiResult() {
			@Override
			public void onSuccess(List result) {
				try {
					categories = result;
					totalCategories = categories.size();
					if (rebuildList) {
						// An empty result on a rebuild is handled like a failure and shows the
						// no-videos view.
						if (totalCategories <= 0) {
							onFailed();
						} else {
							drawVideos();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailed();
				}
			}

			@Override
			public void onFailed() {
				if (rebuildList) // a failed refresh leaves the shown list as it is
					failedToGetVideos();
			}
		}, startAge, finishAge);

	}

	private void drawVideos() {
		// channelCategory comes from the intent extras and indexes straight into categories.
		currentCat = categories.get(channelCategory);
		
		loadingFrame.removeAllViews();
		loadingFrame.setVisibility(View.GONE);
		findViewById(R.id.categories_container).setVisibility(View.VISIBLE);
		videosContainer.setVisibility(View.VISIBLE);
		
		// The adapter is built over categoriesContainer, but that container and its parent are
		// hidden next, so only the grid is visible.
		catAdapter = new CategoriesAdapter(this, categoriesContainer);
		
		categoriesContainer.setVisibility(View.GONE);
		findViewById(R.id.categories_container).setVisibility(View.GONE);
		
		// Spacing scales with the screen, at 2% of the height vertically and 13% of the width
		// horizontally; a screen 1080 wide and 1920 high gives 38 px and 140 px.
		videosContainer.setVerticalSpacing((int)(GlobalValues.getScreenHeight() * 0.02));
		videosContainer.setHorizontalSpacing((int)(GlobalValues.getScreenWidth() * 0.13));
		videosAdapter = new ChannelVideosAdapter(this, currentCat.getId(), currentCat.getVideos(),
												GlobalValues.getScreenHeight(),  GlobalValues.getScreenWidth(),
												this,channelID);
		videosContainer.setAdapter(videosAdapter);
		((TextView)findViewById(R.id.channel_name_videos)).setText(videosAdapter.getCount() + " videos");
	}
	
	private void failedToGetVideos() {
		// Empties categories, hides the loading frame and shows the no-videos message instead of
		// the grid.
		categories = new ArrayList<Category>();
		findViewById(R.id.loading_screen).setVisibility(View.GONE);
		findViewById(R.id.no_videos).setVisibility(View.VISIBLE);
	}
	

	@Override
	public void onResume(){
		UserAppsActivity.unlockManager();
		// Registers this activity with the home-key lock on every resume.
		UserAppsActivity.homeKeyLock.setCurrentActivity(this);
		try {
			GlobalValues.setValues(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stops the per-second count started by nowPlaying, so time spent after returning here is
		// not added.
		handler.removeCallbacks(runnable);
		// add the time spent on the last played video to the profile
		if(PlayedVideo!= null){
			Map OldPlayTimeValues = stringToMap(currentProfile.getPlayTimeVideos());
			int oldPlayTime = 0;
			// A key of its own means an earlier total exists. With "{abc=30}" and 12 new seconds,
			// the stored value becomes "{abc=42}".
			if(OldPlayTimeValues.containsKey(PlayedVideo))
				oldPlayTime = Integer.parseInt(OldPlayTimeValues.get(PlayedVideo).toString());
			OldPlayTimeValues.put(PlayedVideo, Integer.toString(TotalPlayedTime+oldPlayTime));
			currentProfile.setPlayTimeVideos(OldPlayTimeValues.toString());
			// The merged string is saved through ProfilesManager under the profile's id.
			profilesManager.updateProfile(currentProfile, currentProfile.getId());
			// Resetting both prevents a later resume from adding the same seconds twice.
			PlayedVideo = null;
			TotalPlayedTime = 0;
		}
	
		super.onResume();
	}
	@Override
	public void onDestroy(){
		try {
			// videosAdapter exists only after drawVideos has run; otherwise the failure is only
			// logged.
			videosAdapter.cleanCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		videosAdapter = null;
		catAdapter    = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * Empty: opening another channel isn't handled on this screen.
	 */
	@Override
	public void startChannelActivity(int channelID, String channelName,String headerURL) {

	}

	@Override
	public void nowPlaying(String ID) {
		PlayedVideo = ID;
		// count the played seconds
		runnable = new Runnable() {
			   public void run() {
				   TotalPlayedTime++;
			       handler.postDelayed(this, 1000);
			   }
			};
			
		handler.postDelayed(runnable, 1000);			
	}

	@Override
	public void selectedCategory(int position, int sound) {

	}

	public void setBundle(){
		Bundle bundle = this.getIntent().getExtras();
		// Finishes the activity when there are no extras, or when the profile extra is missing or
		// not a Profile, since instanceof is false for null. Missing int extras read as 0 and
		// missing strings as null.
		if(bundle != null){
			try {
				this.currentProfile  = bundle.getParcelable(PROFILE_KEY);
				this.channelID       = bundle.getInt(CHANNEL_ID);
				this.channelName  	 = bundle.getString(CHANNEL_NAME);
				this.headerURL		 = bundle.getString(HEADER_URL);
				this.channelCategory = bundle.getInt(CHANNEL_CAT);
				if(!(this.currentProfile instanceof Profile)){
					this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			this.finish();
		}
	}

	/**
	 * Extra keys the launching intent must use; setBundle reads each of them.
	 */
	public static final String PROFILE_KEY  = "child_profile";
	public static final String CHANNEL_ID   = "channel_id";
	public static final String CHANNEL_NAME = "channel_name";
	public static final String HEADER_URL   = "header_url";
	public static final String CHANNEL_CAT  = "chan_cat";
	private String headerURL;
	private String channelName;
	private int channelID;
	private int channelCategory;

	/**
	 * A blocking download that belongs on a background thread, as setHeader uses it. It returns
	 * null on an IO failure, and also when the stream can't be decoded.
	 */
	public Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
	    try {
	        URL url = new URL(src);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        bitmap = BitmapFactory.decodeStream(input);
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    } finally {
	        if (connection != null)
	            connection.disconnect(); // closes the input stream too
	    }
	    return bitmap;
	}
	
	/**
	 * px is a fraction of the square root of the screen area, turned into sp by dividing by
	 * scaledDensity. At 1080x1920 with scaledDensity 3, 0.06 gives 0.06 * 1440 = 86.4 px, or 28.8
	 * sp.
	 */
	public float pixelsToSp(float px) {
	    int ScreenX     = GlobalValues.getScreenWidth();
	    int ScreenY     = GlobalValues.getScreenHeight();

	    int Screen      = ScreenX*ScreenY;

		double size = px * Math.sqrt(Screen);
	    Resources r = getResources();
	    float scaledDensity = r.getDisplayMetrics().scaledDensity;
	    return (float)size / scaledDensity;
	}
	
	/**
	 * Sets height and width as fractions of the square root of the screen area, so the size
	 * follows both dimensions; the view must already have layout params, which are changed in
	 * place.
	 */
	public void setSquareSize(View v,float HEIGHT,float WIDTH){
	   	int ScreenX     = GlobalValues.getScreenWidth();
    	int ScreenY     = GlobalValues.getScreenHeight();
    	
    	int Screen      = ScreenX*ScreenY;
    	
     	double hHeight = HEIGHT*Math.sqrt(Screen);
     	double wWidth  = WIDTH*Math.sqrt(Screen);
     	
     	v.getLayoutParams().height = (int)hHeight;
     	v.getLayoutParams().width  = (int)wWidth;
  	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplied each time the window regains focus, so the full-screen flags set in onCreate
		// are restored whenever this window is back in front.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus){getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);}
	}

	/**
	 * Takes the header URL as its only parameter, fetches the image on a worker thread and sets it
	 * as the title frame's background on the UI thread.
	 */
	class setHeader extends AsyncTask<String,Void,Bitmap>{
		private String url;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			return getBitmapFromURL(url);
		}

		@Override
		protected void onPostExecute(Bitmap theBitmap) {
			BitmapDrawable background = new BitmapDrawable(theBitmap);
			((FrameLayout)findViewById(R.id.linear_title)).setBackgroundDrawable(background);
		}
	}

	/**
	 * Parses text written by Map.toString back into a map: the outer braces are cut off, ', '
	 * becomes a line break, and Properties reads each key=value line. Example: "{abc=30, def=5}"
	 * maps abc to 30 and def to 5, while "{}" leaves an empty string and an empty map. The literal
	 * "[]" also yields an empty map.
	 */
	public Map stringToMap(String mapAsString) {
		if(mapAsString.equals("[]"))
			return new HashMap();
		Properties props = new Properties();
		String extractedValues = mapAsString.substring(1,mapAsString.length()-1); //remove the '{' and '}'
		extractedValues = extractedValues.replace(", ","\n"); //change the values separator from ', ' to '\n'
		try {
			props.load(new StringReader(extractedValues));
		} catch (IOException e) {
			e.printStackTrace();
		}
		Map<String, String> myHashMap = new HashMap<String, String>();
		for (Map.Entry<Object, Object> e : props.entrySet()) {
			myHashMap.put( (String)e.getKey(), (String)e.getValue());
		}
		return myHashMap;
	}

	/**
	 * Empty: music selection isn't handled on this screen.
	 */
	@Override
	public void selectMusic(){

	}
}

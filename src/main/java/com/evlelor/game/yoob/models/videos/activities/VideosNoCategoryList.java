/*
 * Shows one video category for a child profile as a two-column grid, with a PIN-protected path to
 * a screen that picks disabled items. onCreate reads the profile from the launching intent, and
 * getCategories draws the grid from the cached category JSON when it has any. It then asks the
 * parser for categories in an age range taken from the profile's birth year; only when the cache
 * gave nothing does that answer redraw the grid or show the no-videos view. nowPlaying starts a
 * one-second counter, and onResume adds the counted seconds into the profile's per-video play-time
 * map, saves it, and returns it as the activity result.
 */
package com.evlelor.game.yoob.models.videos.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.analytics.MyAnalytics;
import com.evlelor.game.yoob.cache.CacheManager;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.interfaces.IApiResult;
import com.evlelor.game.yoob.interfaces.IVideosAdapter;
import com.evlelor.game.yoob.models.videos.adapter.CategoriesAdapter;
import com.evlelor.game.yoob.models.videos.adapter.VideosAdapter;
import com.evlelor.game.yoob.models.videos.parser.Category;
import com.evlelor.game.yoob.models.videos.parser.Parser;
import com.evlelor.game.yoob.models.videos.parser.Video;
import com.evlelor.game.yoob.pincode.activities.PinCodeActivity;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;
import com.evlelor.game.yoob.ui.LoadingScreen;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class VideosNoCategoryList extends Activity implements IVideosAdapter{
	/**
	 * Key under which the categories JSON is read from the cache manager, also handed to the
	 * parser for the API request.
	 */
	private static final String CACHE_INDEX_NAME = "VideosListActivity";
	private static final int CACHE_LIFE_TIME = 8 * 60 * 60 * 1000;
	/**
	 * Intent extra key for the Profile parcelable, read in setBundle and forwarded to
	 * ChannelVideosList and SelectMusicActivity.
	 */
	public static final String PROFILE_KEY = "child_profile";
	
	private CategoriesAdapter catAdapter;
	private VideosAdapter videosAdapter;
	
	private LinearLayout categoriesContainer;
	private GridView videosContainer;
	private FrameLayout loadingFrame;
	private Context ctx;
	private View loadingScreen = null;
	
	private ProfilesManager profilesManager;
	private CacheManager cacheManager;
	private Parser parser;
	private LinkedList<Category> categories;
	private boolean playedSound = false;
	private int totalCategories;
	private Profile currentProfile;
	private Category currentCat;
	private Preference preference;
	/**
	 * Static, so every instance of this activity shares it; it holds the current category's videos
	 * minus type 0 plus the parent videos, and onActivityResult builds new adapters from a copy of
	 * it.
	 */
	public static List fullList;
	public List newList;
	
	/**
	 * Id reported by nowPlaying; while it is non-null, onResume has seconds to add to the profile.
	 */
	private String PlayedVideo = null;
	final Handler handler = new Handler();
	Runnable runnable;
	/**
	 * Seconds counted by the runnable since nowPlaying, cleared once onResume has saved them.
	 */
	private int TotalPlayedTime = 0;
	
	/**
	 * Type value that drawVideos searches the categories for.
	 */
	private int CATEGORY_TYPE = 10;
	
	/** Just Video variables **/
	private int channelCategory = 0;
	/**
	 * One player reused by every SoundTask run, so a new sound replaces the one before it.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	
	private ImageView settingsButton;
	
	/**
	 * Back-button sounds, one picked at random per press.
	 */
	private int[] whip = {R.raw.whip1, R.raw.whip2, R.raw.whip3};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyAnalytics) getApplication()).getTracker(MyAnalytics.TrackerName.APP_TRACKER);
		
		setContentView(R.layout.activity_videos_no_category_list);
		UserAppsActivity.RETURN_ACTIVITY = this.getClass().getName();
		ctx = this;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
			// The same flags are applied again in onWindowFocusChanged each time the window
			// regains focus.
			getWindow().getDecorView().setSystemUiVisibility(0x00001706);
		}
		
		try
		{
			// Runs before getPreference and the screen-size reads below; a failure is only logged
			// and onCreate goes on.
			GlobalValues.setValues(this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		preference = GlobalValues.getPreference();
		
		loadingFrame = (FrameLayout) findViewById(R.id.loading_screen);
		categoriesContainer = (LinearLayout) findViewById(R.id.categories);
		videosContainer = (GridView) findViewById(R.id.videos_container);
		settingsButton = (ImageView) findViewById(R.id.settingsButton);
		
		
		loadingScreen = LoadingScreen.getLayout(this, 0);
		
		
		cacheManager = new CacheManager(this);
		parser = new Parser(this);
		
		loadingFrame.removeAllViews();
		// The loading view stays up until drawVideos clears this frame or failedToGetVideos hides
		// it.
		loadingFrame.addView(loadingScreen);
		// Has to run before getCategories, because apiRequest reads the profile's birth date.
		// finish() does not end onCreate, so a missing profile still reaches apiRequest, where the
		// null is caught and the default ages 6 to 8 are kept.
		setBundle();
		
		
		
		profilesManager = new ProfilesManager(this);
		
		
		getCategories();
		
		ImageView backButton = (ImageView) findViewById(R.id.back_img);
		setSquareSize(backButton, (float) 0.07, (float) 0.045);
		
		findViewById(R.id.back_button_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Math.random()*1000 cast to int gives 0..999, and the remainder by 3 picks index
				// 0, 1 or 2.
				playVoice(whip[(int) ((Math.random() * 1000)) % whip.length]);
				finish();
			}
		});
		
		TextView titleText = (TextView) findViewById(R.id.music_title);
		// Text size is 0.05 of the square root of the screen area, turned into sp by pixelsToSp.
		titleText.setTextSize(pixelsToSp((float) 0.05));
		
		setSquareSize(settingsButton, (float) 0.07, (float) 0.07);
		
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMusic();
			}
		});
	}
	
	private void getCategories() {
		try 
		{
			// The cached JSON is parsed first, so a cached list shows at once without waiting for
			// the network.
			categories = parser.parseJson(cacheManager.getCache(CACHE_INDEX_NAME));
			
			if (categories != null && categories.size() > 0) 
			{
				drawVideos();
				// With the cached list already drawn, false makes the fresh answer only replace
				// categories and leaves the grid as it is.
				apiRequest(false);
			}
			else  apiRequest(true);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// A parse failure, or a throw from drawVideos, is handled like an empty cache, so the
			// API answer redraws the grid.
			apiRequest(true);
		}
		
		// drawList gets the cached list, or null when there was none, because the API answer may
		// not have come back yet; anything it throws is only logged.
		catAdapter = new CategoriesAdapter(this, categoriesContainer);
		
		try
		{
			catAdapter.drawList(this, categories, 0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void apiRequest(final boolean rebuildList) {
		// Used as they are when the profile or its birth date can't be read.
		int startAge = 6;
		int endAge = 8;
		
		try
		{
			Calendar currentYear = Calendar.getInstance();
			Calendar birthDateCalendar = Calendar.getInstance();
			birthDateCalendar.setTimeInMillis(currentProfile.getBirthDate());
			// Age is the difference of calendar years only; month and day are ignored.
			endAge = currentYear.get(Calendar.YEAR) - birthDateCalendar.get(Calendar.YEAR);
			
			// Example: endAge 7 gives 5..7. endAge 3 gives 0..3. endAge 2 gives -1, which is
			// raised to 0, and endAge itself is lifted to 3, so the range is 0..3.
			if(endAge <= 4)
				startAge = endAge - 3;
			else 
				startAge = endAge - 2;
			
			if (startAge < 0) 
				startAge = 0;
			if(endAge < 3)
				endAge = 3;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Log.i("myapp", "Videos age range: " + startAge + ", " + endAge);
		parser.getCategories(cacheManager, CACHE_INDEX_NAME, new IApiResult() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(List categories) {
				try 
				{
					// A list that is not a LinkedList throws ClassCastException here, which the
					// catch below turns into onFailed.
					VideosNoCategoryList.this.categories = (LinkedList<Category>) categories;
					totalCategories = VideosNoCategoryList.this.categories.size();
					
					if (rebuildList) {
						
						// With rebuilding on, an empty answer shows the no-videos view instead of
						// an empty grid.
						if (totalCategories > 0) 
						{
							drawVideos();
						} 
						else
							onFailed();
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					onFailed();
				}
			}

			@Override
			public void onFailed() {
				if (rebuildList) // a failed refresh leaves the shown list as it is
					failedToGetVideos();
			}
		}, startAge, endAge);
	}

	/**
	 * Shows the category whose type equals CATEGORY_TYPE. If no category has that type, the loop
	 * ends at size() and get(i) throws.
	 */
	private void drawVideos() {
		
		int i;
		for(i = 0; i < categories.size(); i++)
			if(categories.get(i).getType() == CATEGORY_TYPE) break;
		
		currentCat = categories.get(i);
		
		// The loading view is cleared and the category strip hidden, so only the video grid shows.
		loadingFrame.removeAllViews();
		loadingFrame.setVisibility(View.GONE);
		
		findViewById(R.id.categories_container).setVisibility(View.GONE);
		videosContainer.setVisibility(View.VISIBLE);
		
		currentCat = categories.get(i);
		// An index into categories, not a category id; startChannelActivity passes it on as
		// chan_cat.
		channelCategory = i;
		
		
		// newList and fullList are separate copies of the category's videos, each with type 0
		// removed, so changes to the adapter's list don't reach the list kept for later rebuilds.
		newList = new ArrayList<Video>(currentCat.getVideos());
		Iterator<Video> iterator = newList.iterator();
		while(iterator.hasNext()){
		   Video v = iterator.next();
		   if(v.getType()==0){
		      iterator.remove();
		   }
		}
		
		
		fullList = new ArrayList<Video>(currentCat.getVideos());
		Iterator<Video> iterator1 = fullList.iterator();
		while(iterator1.hasNext()){
		   Video v = iterator1.next();
		   if(v.getType()==0){
		      iterator1.remove();
		   }
		}
		
		String disabledMusic = "";
		try {
			disabledMusic = preference.getString("DISABLED_MUSIC", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String prefVideos = "";
		try {
			prefVideos = preference.getString("PARENT_VIDEOS", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// PARENT_VIDEOS is a comma-separated id list. An empty string splits to one empty element,
		// so parentLength becomes -1 and the loop is skipped. Each id is inserted at index 0, so
		// "a,b,c" ends up at the front as c, b, a.
		String[] parentVideos = prefVideos.split(",");
		int parentLength = parentVideos[0].equals("") ? -1 : parentVideos.length;
		for(int k = 0; k < parentLength; k++) {
			fullList.add(0, new Video(parentVideos[k]));
			newList.add(0, new Video(parentVideos[k]));
		}
		
		videosAdapter = new VideosAdapter(this, currentCat.getId(), newList, GlobalValues.getScreenHeight(), GlobalValues.getScreenWidth(), this, false, disabledMusic);
		// Both gaps are 2% of screen height; for a height of 1920 that is 38 pixels.
		videosContainer.setVerticalSpacing((int) (GlobalValues.getScreenHeight() * 0.02));
		videosContainer.setHorizontalSpacing((int) (GlobalValues.getScreenHeight() * 0.02));
		videosContainer.setNumColumns(2);
		videosContainer.setAdapter(videosAdapter);
		
		// The intro sound plays only on the first call to reach this point, even if drawVideos
		// runs again.
		if (!playedSound) {
			playVoice(R.raw.videos);
			playedSound = true;
		}
		
	}
	
	/**
	 * Runs on a background thread so loading and preparing the raw resource doesn't hold up the UI
	 * thread; reset() clears the previous source so the shared player can take a new one.
	 */
	protected class SoundTask extends AsyncTask<Integer, Void, Void> {
		protected Void doInBackground(Integer... sounds) {
			// sounds[0] is a raw resource id, and only the first argument is used.
			AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(sounds[0]);
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
				mediaPlayer.prepare();
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						mediaPlayer.seekTo(0);
						mediaPlayer.start();
					}
				});
				afd.close();
			} 
			catch (Exception e) {}
			return null;
		}
	}
	
	private void playVoice(final int voice) {
		new SoundTask().execute(voice);
	}

	private void failedToGetVideos() {
		// categories becomes an empty list rather than null, and the no_videos view replaces the
		// loading view.
		categories = new LinkedList<Category>();
		
		findViewById(R.id.loading_screen).setVisibility(View.GONE);
		findViewById(R.id.no_videos).setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		try {
			// Errors from the lock setup are only logged, so the play-time bookkeeping below still
			// runs.
			UserAppsActivity.unlockManager();
			UserAppsActivity.homeKeyLock.setCurrentActivity(VideosNoCategoryList.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try
		{
			GlobalValues.setValues(this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Stops the one-second counter from nowPlaying so TotalPlayedTime no longer changes before
		// it is added below.
		handler.removeCallbacks(runnable);
		try {
			// ChannelVideosList saves the seconds played there in its own copy, so go on from the stored profile.
			Profile storedProfile = profilesManager.getProfile(currentProfile.getId());
			if(storedProfile != null) currentProfile = storedProfile;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(PlayedVideo != null)
		{
			Map OldPlayTimeValues = stringToMap(currentProfile.getPlayTimeVideos());
			int oldPlayTime = 0;
			// The stored string has the Map.toString form "{id=n, ...}". Only a key of its own
			// has a previous total; a miss leaves it at 0.
			if(OldPlayTimeValues.containsKey(PlayedVideo)) 
				oldPlayTime = Integer.parseInt(OldPlayTimeValues.get(PlayedVideo).toString());
			// Example: a stored "{abc=30}", PlayedVideo "abc" and TotalPlayedTime 12 give
			// {abc=42}, saved as the string "{abc=42}".
			OldPlayTimeValues.put(PlayedVideo, Integer.toString(TotalPlayedTime + oldPlayTime));
			currentProfile.setPlayTimeVideos(OldPlayTimeValues.toString());
			profilesManager.updateProfile(currentProfile, currentProfile.getId());
			Log.e("myapp", "VIDEOS PLAYED TODAY: " + currentProfile.getPlayTimeVideos());
			// Cleared so that a later onResume with no new playback doesn't add the same seconds
			// again.
			PlayedVideo = null;
			TotalPlayedTime = 0;
		}
		// UserAppsActivity (request 178) keeps this play list as VideosList returns it.
		if(currentProfile != null)
			setResult(RESULT_OK, new Intent().putExtra(VideosList.NEW_PLAYED_LIST, currentProfile.getPlayTimeVideos()));
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		try 
		{
			// If drawVideos never ran, videosAdapter is null and the exception is only logged.
			videosAdapter.cleanCache();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		videosAdapter = null;
		catAdapter = null;
		// Keeps the handler from posting the counter again after the activity is gone.
		handler.removeCallbacks(runnable);
		// A sound still playing, such as the back button's, ends before the player is released.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		if (!mediaPlayer.isPlaying())
			mediaPlayer.release();
		System.gc();
		super.onDestroy();
	}

	@Override
	public void nowPlaying(String videoId) {
		// Each call makes a new runnable that adds one to TotalPlayedTime and posts itself again
		// every second until onResume removes it; 90 seconds away adds 90 to that video's total.
		PlayedVideo = videoId;
		runnable = new Runnable() {
	        public void run() {
	            TotalPlayedTime++;
	            handler.postDelayed(this, 1000);
	        }
	    };
	    handler.postDelayed(runnable, 1000);
	}

	@Override
	public void startChannelActivity(int channelID, String channelName, String headerURL) {
		// The current profile goes along with the channel data; onResume later reloads it from
		// profilesManager.
		Intent channelVideosIntent = new Intent(this, ChannelVideosList.class);
		channelVideosIntent.putExtra(PROFILE_KEY, currentProfile);
		channelVideosIntent.putExtra("channel_id", channelID);
		channelVideosIntent.putExtra("channel_name", channelName);
		channelVideosIntent.putExtra("header_url", headerURL);
		channelVideosIntent.putExtra("chan_cat", channelCategory);
		startActivity(channelVideosIntent);
	}
	
	public void setBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				currentProfile = bundle.getParcelable(PROFILE_KEY);
				// A missing key gives null, which is not an instance of Profile, so it also
				// finishes the activity.
				if(!(currentProfile instanceof Profile)) finish();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		} 
		else 
		{
			finish();
		}
	}
	
	/**
	 * "[]" gives an empty map. Otherwise the first and last characters are cut off and ", "
	 * becomes a newline, so Properties reads one key=value per line: "{a=5, b=12}" becomes
	 * "a=5\nb=12", and then {a=5, b=12}. "{}" leaves an empty text and so an empty map. Values
	 * stay strings, so onResume parses them with Integer.parseInt.
	 */
	public Map stringToMap(String str){
		if(str.equals("[]")) return new HashMap<String, String>();
		Properties props = new Properties();
		try {
			props.load(new StringReader(str.substring(1, str.length() - 1).replace(", ", "\n")));
		} catch (IOException e) {
			e.printStackTrace();
		}
	    Map<String, String> map = new HashMap<String, String>();
	    for (Map.Entry<Object, Object> e : props.entrySet()) {
	        map.put((String)e.getKey(), (String)e.getValue());
	    }
	    return map;
	}

	@Override
	public void selectedCategory(int position, int sound) {
		int i;
		// The argument is compared with each category's id, not used as a list index;
		// channelCategory then holds the matching index.
		for(i = 0; i < categories.size(); i++)
			if(categories.get(i).getId() == position) break;
		
		currentCat = categories.get(i);
		channelCategory = i;
		
		
		newList = new ArrayList<Video>(currentCat.getVideos());
		Iterator<Video> iterator = newList.iterator();
		while(iterator.hasNext()){
		   Video v = iterator.next();
		   if(v.getType()==0){
		      iterator.remove();
		   }
		}
		
		
		fullList = new ArrayList<Video>(currentCat.getVideos());
		Iterator<Video> iterator1 = fullList.iterator();
		while(iterator1.hasNext()){
		   Video v = iterator1.next();
		   if(v.getType()==0){
		      iterator1.remove();
		   }
		}
		 
		// The adapter keeps its settings and only swaps in the filtered list, unlike
		// onActivityResult, which builds a new adapter.
		videosAdapter.updateList(position, newList);
		synchronized (videosAdapter) {
			videosAdapter.notifyDataSetChanged();
		}
		Log.e("myapp", "Its clicked: " + position);
	}

	@Override
	public void selectMusic() {
		openPinCodeWindow();
	}
	
	public void setSquareSize(View image, float height, float width) {
    	// Example: a 1920x1080 screen has area 2,073,600, whose square root is 1440; 0.07 gives a
    	// height of 100 pixels and 0.045 a width of 64 after truncation.
    	int screenSize = GlobalValues.getScreenHeight() * GlobalValues.getScreenWidth();
    	float sizeHeight = (float) (height * Math.sqrt(screenSize));
    	float sizeWidth = (float) (width * Math.sqrt(screenSize));
    	image.getLayoutParams().height = (int) sizeHeight;
    	image.getLayoutParams().width = (int) sizeWidth;
	}
	
	/**
	 * px is a fraction of the square root of the screen area, not a pixel count. Example: 0.05 of
	 * 1440 is 72 pixels, and with scaledDensity 3 that returns 24 sp.
	 */
	public float pixelsToSp(float px) {
		int screenSize = GlobalValues.getScreenHeight() * GlobalValues.getScreenWidth();
		float size = (float) (px * Math.sqrt(screenSize));
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return size/scaledDensity;
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onStart() {
		// Paired with reportActivityStop in onStop, so analytics see when this screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) 
		{
			getWindow().getDecorView().setSystemUiVisibility(0x00001706);
		}
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Both result branches save the disabled list, then build a new adapter from a copy of
		// fullList, parent videos included. They differ only in the boolean passed to
		// VideosAdapter: false here, true for SelectMusicActivity. A null data intent throws and
		// is only logged.
		if(requestCode ==  VideosListSettings.ACTIVITY_RESULT_CODE && resultCode == RESULT_OK)
		{
			try
			{
				Log.e("newbutton", "NEW MUSIC SET");
				Bundle bundle = data.getExtras();
				String disableMusic = data.getStringExtra("disabled_music");
				if (bundle != null)
				{
					preference.putString("DISABLED_MUSIC", disableMusic);
					preference.commit();
						
					videosAdapter = new VideosAdapter(this, currentCat.getId(), new ArrayList(fullList), GlobalValues.getScreenHeight(), GlobalValues.getScreenWidth(), this, false, disableMusic);
					videosContainer.setVerticalSpacing((int) (GlobalValues.getScreenHeight() * 0.02));
					videosContainer.setHorizontalSpacing((int) (GlobalValues.getScreenHeight() * 0.02));
					videosContainer.setNumColumns(2);
					videosContainer.setAdapter(videosAdapter);
					videosAdapter.notifyDataSetChanged();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(requestCode ==  SelectMusicActivity.ACTIVITY_RESULT_CODE && resultCode == RESULT_OK)
		{
			try
			{
				Log.e("newbutton", "NEW MUSIC SET");
				Bundle bundle = data.getExtras();
				String disableMusic = data.getStringExtra("disabled_music");
				if (bundle != null)
				{
					preference.putString("DISABLED_MUSIC", disableMusic);
					preference.commit();
						
					videosAdapter = new VideosAdapter(this, currentCat.getId(), new ArrayList(fullList), GlobalValues.getScreenHeight(), GlobalValues.getScreenWidth(), this, true, disableMusic);
					videosContainer.setVerticalSpacing((int) (GlobalValues.getScreenHeight() * 0.02));
					videosContainer.setHorizontalSpacing((int) (GlobalValues.getScreenHeight() * 0.02));
					videosContainer.setNumColumns(2);
					videosContainer.setAdapter(videosAdapter);
					videosAdapter.notifyDataSetChanged();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(requestCode == PinCodeActivity.PINCODE_RESULT && resultCode == RESULT_OK)
		{
			try
			{
				Intent userInterface = new Intent(this, SelectMusicActivity.class);
				userInterface.putExtra("child_profile", currentProfile);
				userInterface.putExtra("is_music", false);
				startActivityForResult(userInterface, SelectMusicActivity.ACTIVITY_RESULT_CODE);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void openPinCodeWindow() {
		// The stored PIN is read from preference and is empty when none has been set; it goes to
		// PinCodeActivity as user_code, and the answer comes back under PINCODE_RESULT in
		// onActivityResult.
		String chosenPinCode = "";
		try
		{
			chosenPinCode = preference.getString("CHOSEN_PINCODE", "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Intent userInterface = new Intent(this, PinCodeActivity.class);
		userInterface.putExtra("pincode_body", getString(R.string.pincode_confirm));
		userInterface.putExtra("verify_message", getString(R.string.pincode_confirm));
		userInterface.putExtra("wrong_verify_message", getString(R.string.try_again));
		
		userInterface.putExtra("transparent_activity", true);
		userInterface.putExtra("verify_pinocde", false);
		userInterface.putExtra("user_code", chosenPinCode);
		
		startActivityForResult(userInterface, PinCodeActivity.PINCODE_RESULT);
	}
}

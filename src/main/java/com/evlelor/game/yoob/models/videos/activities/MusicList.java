/*
 * Shows a music grid for one child profile: categories come from a cache or from the API, and the
 * first category of type 6 is chosen. Its type-0 entries are dropped, parent-added items are put
 * first, and the list is laid out two per row through VideosAdapter. The adapter calls back
 * through IVideosAdapter. nowPlaying starts a one-second counter, and the next onResume adds the
 * counted seconds to the profile's per-item play-time map, saves it and returns it as the activity
 * result. The settings button leads through a PIN screen to SelectMusicActivity. The disabled list
 * it returns is stored and the grid is rebuilt from fullList. Short sounds play on one shared
 * MediaPlayer from a background task.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MusicList extends Activity implements IVideosAdapter {
	
	private VideosAdapter videosAdapter;
	private Context ctx;
	private CategoriesAdapter catAdapter;
	private Parser parser;
	private LinearLayout categoriesContainer;
	private GridView videosContainer;
	private View loadingScreen = null;
	private static final String CACHE_INDEX_NAME = "VideosListActivity";
	/**
	 * The cache age is checked in milliseconds against this value.
	 */
	private static final int CACHE_LIFE_TIME = 28800000; //8 HOURS
	private CacheManager cacheManager;
	private int totalCategories;
	private LinkedList<Category> categories;
	private Preference preference;
	public List newList;
	private Category currentCat;
	/**
	 * Index into categories of the category shown, not its id; it is passed on as "chan_cat".
	 */
	private int channelCategory = 0;
	private boolean playedSound = false;
	private FrameLayout loadingFrame;
	public static final String PROFILE_KEY ="child_profile";
	private Profile currentProfile;
	private ProfilesManager profilesManager;
	/**
	 * Id of the item reported by nowPlaying. While it is non-null, onResume still has seconds to
	 * credit to it.
	 */
	private String PlayedVideo = null;
	Runnable runnable;
	final Handler handler = new Handler();
	/**
	 * Seconds counted by the runnable since nowPlaying. It is reset to 0 once added to the
	 * profile.
	 */
	private int TotalPlayedTime=0;
	private ImageView settingsButton;
	
	/**
	 * Static, so every instance shares it. It keeps the filtered and parent-extended list so the
	 * grid can be rebuilt after the music selection changes.
	 */
	public static List fullList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyAnalytics) getApplication()).getTracker(MyAnalytics.TrackerName.APP_TRACKER);
		setContentView(R.layout.music_list);
		UserAppsActivity.RETURN_ACTIVITY = this.getClass().getName();
		ctx = this;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		
		try {
			// Must run before the preference and screen sizes are read below and in setSquareSize.
			// A failure is only logged.
			GlobalValues.setValues(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		preference = GlobalValues.getPreference();
		loadingFrame = (FrameLayout) findViewById(R.id.loading_screen);	
		categoriesContainer = (LinearLayout) findViewById(R.id.categories);
		videosContainer = (GridView) findViewById(R.id.videos_container);
		settingsButton = (ImageView) findViewById(R.id.settingsButton); 
		loadingScreen = LoadingScreen.getLayout(this, 0.0f);
		cacheManager = new CacheManager(this);
		parser = new Parser(this);
		// The loading view stays until drawVideos removes it and hides its frame.
		loadingFrame.removeAllViews();
		loadingFrame.addView(loadingScreen);
		
		// Reads the profile before anything that uses currentProfile. With no extras or no Profile
		// it calls finish(), but onCreate still runs to the end.
		setBundle();
		profilesManager = new ProfilesManager(this);
		getCategories();
		ImageView backButton = (ImageView) findViewById(R.id.back_img);
		// Height and width are fractions of the square root of the screen area; see setSquareSize.
		setSquareSize(backButton, 0.07f, 0.045f);
		
		findViewById(R.id.back_button_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks one of the three whip sounds: for example 742 % 3 = 1 selects whip2. The
				// sound may still be playing when onDestroy runs.
				playVoice(whip[(int)(Math.random() * 1000) % whip.length]);
				finish();
			}
		});
		
		TextView titleText = (TextView)findViewById(R.id.music_title);
		titleText.setTextSize(pixelsToSp(0.05f));
		setSquareSize(settingsButton, 0.07f, 0.07f);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMusic();
			}
		});
	}
	
	
	private void getCategories() {
		// A fresh cache is drawn and only fetched again if it is empty or cannot be parsed. A
		// stale cache is still drawn at once, and then refreshed with rebuildList false, so the
		// new data replaces categories without redrawing. With no usable cache the request
		// rebuilds the list when it arrives.
		if (cacheManager.hasCache(CACHE_INDEX_NAME, CACHE_LIFE_TIME)) {
			try {
				categories = parser.parseJson(cacheManager.getCache(CACHE_INDEX_NAME));
				if (categories != null && categories.size() > 0) {
					drawVideos();
				}
				else {
					apiRequest(true);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				apiRequest(true);
			}
		}
		else {
			try {
				categories = parser.parseJson(cacheManager.getCache(CACHE_INDEX_NAME));
				if (categories != null && categories.size() > 0) {
					drawVideos();
					apiRequest(false);
				}
				else {
					apiRequest(true);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				apiRequest(true);
			}
		}
		
		// Only reached when categories came from the cache or a parse threw. In the second case
		// categories may be null, so drawList is guarded.
		catAdapter = new CategoriesAdapter(this, categoriesContainer);
		try {
			catAdapter.drawList(this, categories, 0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void apiRequest(final boolean rebuildList) {
		// The result goes to onSuccess as a List; if it is not a LinkedList, the cast throws and
		// is turned into onFailed.
		parser.getCategories(cacheManager, CACHE_INDEX_NAME, new IApiResult() {
			@Override
			public void onSuccess(List result) {
				try {
					categories = (LinkedList<Category>) result;
					totalCategories = categories.size();
					if (rebuildList == true) {
						// An empty answer on first load is treated as a failure, so the "no
						// videos" view is shown instead of an empty grid.
						if (totalCategories <= 0) {
							onFailed();
							return;
						}
						drawVideos();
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
		}, 0, 99);
	}
	
	
	private void drawVideos () {
		int i=0;
		// look for the music category (type 6)
		for (i = 0; i < categories.size(); i++) {
			if (categories.get(i).getType() == 6)
				break;
		}
		currentCat = categories.get(i);
		channelCategory = i; // a refresh replaces the categories, so their index is kept, not the object
		loadingFrame.removeAllViews();
		loadingFrame.setVisibility(View.GONE);
		findViewById(R.id.categories_container).setVisibility(View.GONE);
		videosContainer.setVisibility(View.VISIBLE);
		
		currentCat = categories.get(i);
		// newList is handed to the adapter and can be replaced by selectedCategory. fullList is a
		// separate copy kept for rebuilding the adapter in onActivityResult.
		newList = new ArrayList<Video>(currentCat.getVideos());
		// drop entries of type 0
		for(Iterator<Video> iterator = newList.iterator(); iterator.hasNext(); ) {
		    Video v = iterator.next();
		    if(v.getType() == 0) {
		        iterator.remove();
		    }
		} 
		
		fullList = new ArrayList<Video>(currentCat.getVideos());
		for(Iterator<Video> iterator = fullList.iterator(); iterator.hasNext(); ) {
		    Video v = iterator.next();
		    if(v.getType() == 0) {
		        iterator.remove();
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
			prefVideos = preference.getString("PARENT_MUSIC", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Splitting "" gives one empty element, so -1 skips the loop. Each id is inserted at index
		// 0, so "x,y" puts y first and x second.
		String [] parentVideos = prefVideos.split(",");
		int parentLength = (parentVideos[0].equals("")) ? -1: parentVideos.length;
		for (int k=0; k < parentLength; k++) {
			fullList.add(0, new Video(parentVideos[k]));
			newList.add(0, new Video(parentVideos[k]));
		}
		
		// The disabled-music setting is passed as-is to the adapter.
		videosAdapter = new VideosAdapter(this, currentCat.getId(), newList, GlobalValues.getScreenHeight(),
				GlobalValues.getScreenWidth(), this, true, disabledMusic);
		videosContainer.setVerticalSpacing((int)(GlobalValues.getScreenHeight()*0.02));
		videosContainer.setHorizontalSpacing((int)(GlobalValues.getScreenHeight()*0.02));
		videosContainer.setNumColumns(2);
		videosContainer.setAdapter(videosAdapter);
	// playedSound keeps the music sound to one play per activity, even though drawVideos can run
	// again.
	if(!playedSound){
		playVoice(R.raw.music);
		playedSound=true;
	}
	}
	
	
	private void failedToGetVideos() {
		// An empty list means later lookups in categories find nothing instead of the old data.
		categories = new LinkedList<Category>();
		this.findViewById(R.id.loading_screen).setVisibility(View.GONE);
		this.findViewById(R.id.no_videos).setVisibility(View.VISIBLE);
	}
	
	
	@Override
	public void onResume() {
		  try {
	            // Errors from the lock manager are logged, not thrown, so the rest of onResume
	            // still runs.
	            UserAppsActivity.unlockManager();
	            UserAppsActivity.homeKeyLock.setCurrentActivity(this);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		
		try {
			GlobalValues.setValues(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Stops the per-second counter started by nowPlaying, so only time spent away from this
		// screen is counted.
		handler.removeCallbacks(runnable);
		try {
			// ChannelVideosList saves the seconds played there in its own copy, so go on from the stored profile.
			Profile storedProfile = profilesManager.getProfile(currentProfile.getId());
			if (storedProfile != null) currentProfile = storedProfile;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (PlayedVideo != null)
		{
			// Example: stored "{v1=30}", PlayedVideo v1 and 45 counted seconds give "{v1=75}".
			// This is written back in Map.toString form, which stringToMap reads.
			Map OldPlayTimeValues = stringToMap(currentProfile.getPlayTimeVideos());
			int oldPlayTime = 0;
			// Only a key of its own has an earlier total, not a longer id that contains it.
			if (OldPlayTimeValues.containsKey(PlayedVideo))
				oldPlayTime = Integer.parseInt(OldPlayTimeValues.get(PlayedVideo).toString());
			
			OldPlayTimeValues.put(PlayedVideo, Integer.toString(oldPlayTime + TotalPlayedTime));
			currentProfile.setPlayTimeVideos(OldPlayTimeValues.toString());
			
			profilesManager.updateProfile(currentProfile, currentProfile.getId());
			Log.e("myapp", "VIDEOS PLAYED TODAY: " + currentProfile.getPlayTimeVideos());
			PlayedVideo = null;
			TotalPlayedTime = 0;
		}
		// UserAppsActivity (request 178) keeps this play list as VideosList returns it.
		if (currentProfile != null)
			setResult(RESULT_OK, new Intent().putExtra(VideosList.NEW_PLAYED_LIST, currentProfile.getPlayTimeVideos()));
		super.onResume();
	}
	
	
	/**
	 * Releases the adapter's cache, stops the counter and frees the shared MediaPlayer.
	 */
	@Override
	public void onDestroy() {
		try {
			// videosAdapter is null if drawVideos never ran; the resulting exception is only
			// logged.
			videosAdapter.cleanCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		videosAdapter = null;
		catAdapter = null;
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
	public void nowPlaying(String ID) {
		PlayedVideo = ID;
		runnable = new Runnable(){
			@Override
			public void run() {
				TotalPlayedTime++;
				handler.postDelayed(this, 1000);
			}
			};
		handler.postDelayed(runnable, 1000);
	}
	
	@Override
	public void startChannelActivity(int channelID, String channelName, String headerURL) {
		Intent channelVideosIntent = new Intent(this, ChannelVideosList.class);
		// The profile travels with the intent along with the category index, not the category id.
		channelVideosIntent.putExtra(PROFILE_KEY, currentProfile);
		channelVideosIntent.putExtra("channel_id", channelID);
		channelVideosIntent.putExtra("channel_name", channelName);
		channelVideosIntent.putExtra("header_url", headerURL);
		channelVideosIntent.putExtra("chan_cat", channelCategory);
		startActivity(channelVideosIntent);
	}
	
	
	public void setBundle() {     
        Bundle bundle = getIntent().getExtras();
         if(bundle != null){
               try{
            	   currentProfile = bundle.getParcelable(PROFILE_KEY);
            	   // instanceof is also false for null, so a missing parcelable closes the
            	   // activity.
            	   if(!(currentProfile instanceof Profile))
            		   finish();
               }
               catch(Exception e) {
            	   e.printStackTrace();
               }
         }
         else
         {
     		finish();
        }
  }
	
	
	/**
	 * Parses the Map.toString form. "{a=1, b=2}" loses its outer characters, ", " becomes a line
	 * break, and Properties reads "a=1" and "b=2" as keys and values. A string of exactly "[]"
	 * gives an empty map.
	 */
	public Map stringToMap(String str) {
		if (!str.equals("[]"))
		{
        str = str.substring(1, str.length() - 1);
        str = str.replace(", ", "\n");
        Properties props = new Properties();
        try {
            props.load(new StringReader(str));
        } catch (IOException e) {
                e.printStackTrace();
        }
        Map<String, String> map = new HashMap();

        for (Map.Entry<Object, Object> e : props.entrySet()) {
        	map.put((String)e.getKey(), (String)e.getValue());
        }
        return map;
		}
		return new HashMap();
	}
	

	@Override
	public void selectedCategory(int position,int sound) {
		int i = 0;
		for (i = 0; i < categories.size(); i++) {
			if (categories.get(i).getId() == position)
				break;
		}
		
		currentCat = categories.get(i);
		channelCategory = i;
		newList = new ArrayList<Video>(currentCat.getVideos());
		for(Iterator<Video> iterator = newList.iterator(); iterator.hasNext(); ) {
		    Video v = iterator.next();
		    if(v.getType() == 0) {
		        iterator.remove();
		    }
		} 
		
		fullList = new ArrayList<Video>(currentCat.getVideos());
		for(Iterator<Video> iterator = fullList.iterator(); iterator.hasNext(); ) {
		    Video v = iterator.next();
		    if(v.getType() == 0) {
		        iterator.remove();
		    }
		} 
		
		// Only newList is handed to the adapter. fullList is replaced too, so a later music
		// selection rebuilds from this category.
		videosAdapter.updateList(position, newList);
		synchronized(videosAdapter) {
			videosAdapter.notifyDataSetChanged();
		}
		Log.e ("myapp", "Its clicked: " + position);
	}
	

	/**
	 * Music selection is reached only through the PIN screen; see onActivityResult for the rest of
	 * the flow.
	 */
	@Override
	public void selectMusic() {
		openPinCodeWindow();
	}
	
	
	public void setSquareSize (View IMAGE, float HEIGHT, float WIDTH) {
		// Example: 1920×1080 has an area of 2073600, whose root is 1440. Fractions 0.07 and 0.045
		// give 100 px tall and 64 px wide after truncation.
		int sizeOfScreen = GlobalValues.getScreenHeight() * GlobalValues.getScreenWidth();
		float imageHeight = (float)(HEIGHT * Math.sqrt(sizeOfScreen));
		float imageWidth = (float)(WIDTH * Math.sqrt(sizeOfScreen));
		IMAGE.getLayoutParams().height = (int)imageHeight;
		IMAGE.getLayoutParams().width = (int)imageWidth;
	}
	
	public float pixelsToSp(float px) {
		int sizeOfScreen = GlobalValues.getScreenHeight() * GlobalValues.getScreenWidth();
		// Example: 0.05 × 1440 = 72 px, which is 24 sp at a scaled density of 3.
		float pixels = (float)(px * Math.sqrt(sizeOfScreen));
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
	    return pixels/scaledDensity;
	}
	
	
	private int [] whip = {R.raw.whip1, R.raw.whip2, R.raw.whip3};
	/**
	 * One player is shared by all sounds. Each SoundTask resets it, so a new sound replaces one
	 * still playing.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private void playVoice (int sound) {
		new SoundTask().execute(sound);
	}
	

	@Override
	public void onBackPressed() {
		// Closes the activity at once. The analytics stop and onDestroy release follow from the
		// normal lifecycle.
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Asynchronized task to play sound
	 * 
	 */
	protected class SoundTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			final AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(
					params[0]);
			try {
				// reset() returns the shared player to its idle state, so a new data source can be
				// set.
				mediaPlayer.reset();
				// Raw resources sit inside the package file, so the descriptor needs the start
				// offset and declared length to read only this sound.
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getDeclaredLength());
				mediaPlayer.prepare();
				mediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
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
	
	@Override
	protected void onStart() {
		// Starts the analytics report for this screen; onStop reports the matching stop.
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
		// The immersive flags set in onCreate can be cleared while another window has focus, so
		// they are set again each time focus returns.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The last step of the settings flow: SelectMusicActivity returns "disabled_music". It is
		// saved under DISABLED_MUSIC, and a new adapter is built over a copy of fullList so the
		// static list is not edited by the grid.
		if (requestCode == SelectMusicActivity.ACTIVITY_RESULT_CODE && resultCode == RESULT_OK) {
			try {
				Log.e ("newbutton", "NEW MUSIC SET");
				Bundle bundle = data.getExtras();
				String disableMusic = data.getStringExtra("disabled_music");
				if (bundle != null) {
					preference.putString("DISABLED_MUSIC", disableMusic);
					preference.commit();
					
					videosAdapter = new VideosAdapter(MusicList.this, currentCat.getId(), new ArrayList<Video>(fullList), 
							GlobalValues.getScreenHeight(), GlobalValues.getScreenWidth(), MusicList.this, true, disableMusic);
					
					videosContainer.setVerticalSpacing((int)(GlobalValues.getScreenHeight()*0.02));
					videosContainer.setHorizontalSpacing((int)(GlobalValues.getScreenHeight()*0.02));
					videosContainer.setNumColumns(2);
					videosContainer.setAdapter(videosAdapter);
					videosAdapter.notifyDataSetChanged();	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(requestCode == PinCodeActivity.PINCODE_RESULT && resultCode == RESULT_OK){
			try {
				Intent userInterface = new Intent(this, SelectMusicActivity.class);
				userInterface.putExtra(PROFILE_KEY, currentProfile);
				userInterface.putExtra("is_music", true);
				this.startActivityForResult(userInterface, SelectMusicActivity.ACTIVITY_RESULT_CODE);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void openPinCodeWindow ()
	{
		// An empty stored PIN is passed as it is; PinCodeActivity receives it as "user_code".
		String chosenPinCode = "";
		try {
			chosenPinCode = preference.getString("CHOSEN_PINCODE", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	    Intent userInterface = new Intent (this, PinCodeActivity.class);
	    userInterface.putExtra("pincode_body", getString(R.string.pincode_confirm));
	    userInterface.putExtra("verify_message", getString(R.string.pincode_confirm));
	    userInterface.putExtra("wrong_verify_message", getString(R.string.try_again));
	    userInterface.putExtra("transparent_activity", true);
	    userInterface.putExtra("verify_pinocde", false);
	    userInterface.putExtra("user_code", chosenPinCode);
	    // The answer arrives in onActivityResult under PINCODE_RESULT.
	    startActivityForResult(userInterface, PinCodeActivity.PINCODE_RESULT);
	}
}

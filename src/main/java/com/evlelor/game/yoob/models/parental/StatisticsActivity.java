/*
 * Shows a parental statistics screen for the child Profile passed in the launching intent: the
 * total play time, a grid of the most-played apps, and up to two video thumbnails downloaded over
 * HTTP. onCreate runs in a fixed order: read the profile, bind the views, load the most-played
 * map, size the text and icons, start the thumbnail downloads, and build the grid last. setUI
 * stores the screen dimensions that pixelsToSp, setSquareSize and updateAppsSize all read, so it
 * must run before any of them. Thumbnails are fetched on background AsyncTasks and placed into
 * their ImageViews in onPostExecute.
 */
package com.evlelor.game.yoob.models.parental;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.adapter.StatsAppsGridAdapter;
import com.evlelor.game.yoob.analytics.MyAnalytics;
import com.evlelor.game.yoob.profile.Profile;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("unchecked")
public class StatisticsActivity extends Activity {
	/**
	 * Intent extra key under which the caller must put a Parcelable Profile; setBundle reads it.
	 */
	public static final String PROFILE_KEY = "child_profile";
	private Context ctx;
	private Profile currentProfile;
	/**
	 * Screen size in pixels, copied from GlobalValues in setUI; until then both are zero, so the
	 * sizing helpers would return zero.
	 */
	private int screenHeight;
	private int screenWidth; 
	private GridView appsGrid;
	private ImageView ICON_TITLE,DOT,DOT2,VIDEO_IMAGE_1,VIDEO_IMAGE_2; 
	private TextView TEXT_PLAY_TIME,TEXT_PLAY_TIME1, TEXT_MAIN_TITLE, TEXT_MOST_USED ,TEXT_WATCHED_VIDEO;
	
	/**
	 * Fraction of the screen width used as the margin on each side; updateAppsSize also scales the
	 * grid spacing from it.
	 */
	private final float APPS_GRID_MARGIN = 0.03f; 
	/**
	 * Map of app keys to play times, taken from the profile; the grid adapter receives it as is.
	 */
	private Map MostPlayed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((MyAnalytics)getApplication()).getTracker(
	            MyAnalytics.TrackerName.APP_TRACKER);
		
		ctx = this; 
		setContentView(R.layout.activity_statistics);
		setBundle();
		initUI(); 
		setMostPlayedApps();
		setUI(); 
		
		currentProfile.getPlayTimeVideos(); 
		Map videos = currentProfile.getMostPlayedVideos();
		// at most two video thumbnails are shown
		String[] IDS = new String[videos.size()<=2 ? videos.size():2 ]; 
		
		if (IDS.length>0) {
		
			int counter = 0; 
			
			// Takes the first one or two keys in the map's iteration order, so which videos appear
			// depends on that order.
			for(Object ob: videos.keySet()) {
				if (counter >= IDS.length)
					break;
				IDS[counter++] = ob.toString(); 
			}
			
			
			setWatchedVideos(IDS); 
			
		}
		
		// Builds the grid last because the column width comes from the screen size that setUI
		// stored.
		updateAppsSize(); 
		
	}
	
	/**
	 * Starts one download per thumbnail: ID[0] goes to VIDEO_IMAGE_1 and ID[1] to VIDEO_IMAGE_2;
	 * any further IDs are ignored.
	 */
	public void setWatchedVideos(final String[] ID) { 
		
		if (ID.length==0) 
			return; 
		
		new AsyncTask<Void, Void, Bitmap>() {
			String tubeID = ""; 
			
			@Override
			public Bitmap doInBackground(Void... params) {
				
				tubeID = ID[0]; 
				
				Bitmap image = null; 
				// On any failure image stays null, and onPostExecute passes that null to
				// setImageBitmap, which leaves the view without a bitmap.
				String stringURL = "http://i1.ytimg.com/vi/"+ ID[0] + "/0.jpg";
				
				HttpURLConnection connection = null;
				try {
					URL url = new URL(stringURL); 
					connection=(HttpURLConnection)url.openConnection();
	                connection.setDoInput(true);
	                connection.connect();
	                InputStream input = connection.getInputStream();
	                image = BitmapFactory.decodeStream(input);
	                input.close();
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					// Runs in finally so the connection is released even when connect or decode
					// throws.
					if (connection != null)
						connection.disconnect();
				}
				
				return image; 
				
			}
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                  
                  // onPostExecute runs on the UI thread, so it can update the view here.
                  VIDEO_IMAGE_1.setImageBitmap(result);

              }
      }.execute();
		
		// The second download is independent of the first; the two may finish in either order
		// because each writes only its own view.
		if (ID.length>=2) {
			new AsyncTask<Void, Void, Bitmap>() {
				
				@Override
				public Bitmap doInBackground(Void... params) {
					
					
					Bitmap image = null; 
					String stringURL = "http://i1.ytimg.com/vi/"+ ID[1] + "/0.jpg";
					
					HttpURLConnection connection = null;
					try {
						URL url = new URL(stringURL); 
						connection=(HttpURLConnection)url.openConnection();
		                connection.setDoInput(true);
		                connection.connect();
		                InputStream input = connection.getInputStream();
		                image = BitmapFactory.decodeStream(input);
		                input.close();
					} catch(Exception e) {
						e.printStackTrace();
					} finally {
						if (connection != null)
							connection.disconnect();
					}
					
					return image; 
					
				}
	        	@Override
	            protected void onPostExecute(Bitmap result) {
	                  super.onPostExecute(result);
	                  
	                  VIDEO_IMAGE_2.setImageBitmap(result);
	                 
	              }
	      }.execute();
		}
		
	}
	
	/**
	 * Formats seconds as zero-padded hh:mm:ss. Example: 3725 gives hours 1 → "01", minutes 62%60=2
	 * → "02", seconds 5 → "05", so "01:02:05". Hours above 99 keep all their digits.
	 */
	private String secToTimeUI(int sec) { 
		
		String[] Time = new String[3];
		
		Time[0] = (sec/3600>9 ? ""+sec/3600 : "0"+sec/3600); 
		Time[1] = (sec/60%60>9 ? ""+(sec/60)%60 : "0"+(sec/60%60));
		Time[2] = (sec%60>9 ? ""+sec%60 : "0"+sec%60);
		
		return Time[0]+":"+Time[1]+":"+Time[2];
	}
	
	/**
	 * Drops the seconds and does not pad. Example: 3725 gives "1 <hours>, 2 <minutes>" using the
	 * localized unit strings.
	 */
	private String secToTimeText(int sec) { 
		
		String[] Time = new String[2];
		
		Time[0] = ""+sec/3600; 
		Time[1] = ""+(sec/60)%60;
		
		return Time[0]+" "+ getString(R.string.parental_hours) + ", " + Time[1]+ " " + getString(R.string.parental_minutes) ;
	}
	
	/**
	 * Example with screenWidth 1000: availableWidth = 940, TotalHSpace = (int)(0.03*940*2.5) = 70,
	 * ColWidth = (int)((940-140)/3) = 266, and both spacings are 35.
	 */
	private void updateAppsSize() {
		
		float availableWidth =  screenWidth * (1-APPS_GRID_MARGIN*2),
			  availableHeight = screenHeight * 0.87f; 
		
		int TotalHSpace = (int)(APPS_GRID_MARGIN * availableWidth*2.5);
		int ColWidth = (int)((availableWidth-(TotalHSpace*2)) / 3);
		
		appsGrid.setNumColumns(3);
		appsGrid.setColumnWidth(ColWidth);
		appsGrid.setVerticalSpacing(TotalHSpace/2);
		appsGrid.setHorizontalSpacing(TotalHSpace/2);
		
		// The adapter receives the computed column width so it can size each cell.
		appsGrid.setAdapter(new StatsAppsGridAdapter(this, this, MostPlayed , ColWidth));
		
	}
	
	/**
	 * Must run after setContentView; before that, findViewById returns null.
	 */
	public void initUI() { 
		
		appsGrid = (GridView) findViewById(R.id.appsGrid);
		
		TEXT_PLAY_TIME1 = (TextView) findViewById(R.id.total_play_time1);
		TEXT_PLAY_TIME = (TextView) findViewById(R.id.total_play_time);
		TEXT_MAIN_TITLE = (TextView) findViewById(R.id.main_title);
		TEXT_MOST_USED = (TextView) findViewById(R.id.most_used);
		TEXT_WATCHED_VIDEO = (TextView) findViewById(R.id.watched_videos);
		 
		ICON_TITLE = (ImageView) findViewById(R.id.title_icon);
		DOT = (ImageView) findViewById(R.id.dot);
		DOT2 = (ImageView) findViewById(R.id.dot2);
		VIDEO_IMAGE_1 = (ImageView) findViewById(R.id.video1);
		VIDEO_IMAGE_2  = (ImageView) findViewById(R.id.video2);
	}
	
	/**
	 * Reads the screen size first because pixelsToSp and setSquareSize depend on it.
	 */
	public void setUI() { 
		screenHeight = GlobalValues.getScreenHeight();
		screenWidth = GlobalValues.getScreenWidth();
		 
		TEXT_PLAY_TIME1.setText(getResources().getString(R.string.total_playing_time));
		// getTotalTime must hold a whole number of seconds as text; Integer.parseInt throws
		// NumberFormatException otherwise.
		TEXT_PLAY_TIME.setText(secToTimeText(Integer.parseInt(currentProfile.getTotalTime())));
		TEXT_MAIN_TITLE.setTextSize(pixelsToSp(0.05f));
		// The ARGB colour 0x40000000 is black at about a quarter opacity (alpha 64 of 255), offset
		// 3 px right and 3 px down.
		TEXT_MAIN_TITLE.setShadowLayer(0.03f, 3, 3, 0x40000000);
		
		TEXT_PLAY_TIME1.setTextSize(pixelsToSp(0.035f));
		TEXT_PLAY_TIME.setTextSize(pixelsToSp(0.035f));
		TEXT_MOST_USED.setTextSize(pixelsToSp(0.03f));
		TEXT_WATCHED_VIDEO.setTextSize(pixelsToSp(0.04f));
		setSquareSize(ICON_TITLE, 0.09f);
		setSquareSize(DOT, 0.0235f);
		setSquareSize(DOT2, 0.0235f);
		
		// Hebrew: rebuild the header rows in right-to-left order
		if(Locale.getDefault().getLanguage().equals("iw")) {
			
			// The new views are added value first and label second, so the label ends up on the
			// right; its two trailing spaces separate it from the value.
			LinearLayout play_time_layout = (LinearLayout) findViewById(R.id.play_time_layout);
			play_time_layout.removeAllViews();
			TextView TEXT_PLAY_TIME_IW = new TextView(this);
			TextView TEXT_PLAY_TIME1_IW = new TextView(this);
			TEXT_PLAY_TIME1_IW.setText(getResources().getString(R.string.total_playing_time)+ "  ");
			TEXT_PLAY_TIME_IW.setText(secToTimeText(Integer.parseInt(currentProfile.getTotalTime())));
			TEXT_PLAY_TIME_IW.setTextSize(pixelsToSp(0.035f));
			TEXT_PLAY_TIME1_IW.setTextSize(pixelsToSp(0.035f));
			TEXT_PLAY_TIME1_IW.setTypeface(null, Typeface.BOLD);
			TEXT_PLAY_TIME_IW.setTextColor(0xFF5A5A5A);
			TEXT_PLAY_TIME1_IW.setTextColor(0xFF00A79D);
			play_time_layout.addView(TEXT_PLAY_TIME_IW);
			play_time_layout.addView(TEXT_PLAY_TIME1_IW);
			
			LinearLayout watched_layout =  (LinearLayout) findViewById(R.id.watched_layout);
			watched_layout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			watched_layout.removeAllViews();
			LinearLayout most_used_layout =  (LinearLayout) findViewById(R.id.most_used_layout);
			most_used_layout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			most_used_layout.removeAllViews();
			
			// These locals shadow the DOT fields; they are new views that replace the ones cleared
			// by removeAllViews.
			ImageView DOT = new ImageView(this);
			ImageView DOT2 = new ImageView(this);
			DOT.setImageResource(R.drawable.stats_dot);
			DOT2.setImageResource(R.drawable.stats_dot);
			
			TextView TEXT_WATCHED_VIDEO_IW = new TextView(this);
			TextView TEXT_MOST_USED_IW = new TextView(this);
			TEXT_WATCHED_VIDEO_IW.setTextSize(pixelsToSp(0.04f));
			TEXT_WATCHED_VIDEO_IW.setText("   "+getString(R.string.watched_videos));
			TEXT_WATCHED_VIDEO_IW.setTypeface(null, Typeface.BOLD);
			TEXT_WATCHED_VIDEO_IW.setTextColor(0xFF5A5A5A);
			TEXT_MOST_USED_IW.setTextSize(pixelsToSp(0.03f));
			TEXT_MOST_USED_IW.setText("   "+getString(R.string.most_used_applications));
			TEXT_MOST_USED_IW.setTypeface(null, Typeface.BOLD);
			TEXT_MOST_USED_IW.setTextColor(0xFF5A5A5A);
			
			// The text is added before the dot, so the dot sits at the far right of the row.
			watched_layout.addView(TEXT_WATCHED_VIDEO_IW);
			watched_layout.addView(DOT2);
			
			most_used_layout.addView(TEXT_MOST_USED_IW);
			most_used_layout.addView(DOT);
			
			
		}
		
	}
	
	/**
	 * Closes the activity when there are no extras or the extra is not a Profile;
	 * setMostPlayedApps and setUI read currentProfile afterwards.
	 */
	public void setBundle() {
		
		Bundle extras = getIntent().getExtras();
		if (extras!=null) { 
			try { 
				currentProfile = extras.getParcelable(PROFILE_KEY);
				if(!(currentProfile instanceof Profile))
					finish(); 
			} catch (Exception e) { 
				e.printStackTrace();
			}
			
		} else { 
			finish(); 
		}
		
	}

	/**
	 * Stores the map for the grid. Each value is parsed as an int, so a non-numeric value throws
	 * NumberFormatException; the lookup uses ob.toString(), which matches the entry when the keys
	 * are Strings.
	 */
	public void setMostPlayedApps() { 

		MostPlayed = currentProfile.getMostPlayed();
		int Rank=1;
		String GenerateTextForTest = ""; 
		
		for(Object ob:MostPlayed.keySet()) { 
			
			GenerateTextForTest+=(Rank + ": " + ob.toString() + " Time: " + Integer.parseInt(MostPlayed.get(ob.toString()).toString()) + "\n" ); 
			Rank++; 
			
		}
		
	}
	
	/**
	 * Scales by the geometric mean of the screen sides, then converts pixels to sp. Example:
	 * 1920x1080 gives sqrt(2073600) = 1440; 0.05*1440 = 72 px; with scaledDensity 3 that is 24 sp.
	 */
	public float pixelsToSp(float percentage) { 
		
		float pixelSize = (float) (percentage*Math.sqrt(screenHeight*screenWidth)); 
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		
		return  pixelSize/scaledDensity; 
	  
	}
	
	/**
	 * Sets both sides to percentage times the geometric mean of the screen sides. Example:
	 * 0.09*1440 = 129.6, truncated to 129 px. The view must already have layout params from its
	 * XML.
	 */
	public void setSquareSize(ImageView IMAGE,float percentage) {
		
		float pixelSize = (float) (percentage*Math.sqrt(screenHeight*screenWidth)); 
		IMAGE.getLayoutParams().height = (int) pixelSize; 
		IMAGE.getLayoutParams().width = (int) pixelSize; 
		
	}
	
	@Override
	protected void onStart() {
		
		// Reports the start to the analytics library before calling super; onStop reports the
		// matching stop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
	
	
	
}

/*
 * Serves as the menu screen of the paint section. It reads the child profile from the launching
 * intent, sizes its header, title, back button and four buttons from the screen dimensions held in
 * GlobalValues, and sends each button tap to another screen. Each tap plays a random short sound
 * through one shared MediaPlayer on a background task, starts a bump animation, and opens its
 * target 200 ms later. The profile read in setBundle is passed whole to three targets, while the
 * gallery gets only the name.
 */
package com.evlelor.game.yoob.models.paint.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.analytics.MyAnalytics;
import com.evlelor.game.yoob.profile.Profile;

public class MainPaintActivity extends Activity {

	private Context ctx;
	private ImageView backButton;
	private Button gallery;
	private Button basic_paint;
	private Button fill_paint;
	private Button draw_paint;
	private Profile currentProfile;
	public static final String PROFILE_KEY = "child_profile";
	/**
	 * One player is reused by every sound, and each new sound resets it, so a tap cuts off any
	 * sound still playing.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Tap sounds for the four buttons; one is picked at random per tap.
	 */
	private int[] pop = new int[] {R.raw.pop1, R.raw.pop2};
	/**
	 * Sounds for the back button, picked the same way.
	 */
	private int[] whip = new int[] {R.raw.whip1, R.raw.whip2, R.raw.whip3};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UserAppsActivity.RETURN_ACTIVITY = this.getClass().getName();
		((MyAnalytics) getApplication()).getTracker(MyAnalytics.TrackerName.APP_TRACKER);
		setContentView(R.layout.activity_main_paint);
		
		
		// setBundle may call finish(), but finish() does not end onCreate, so the setup below
		// still runs.
		setBundle();
		ctx=this;
		
		// IMMERSIVE_STICKY only exists from API 19 on, so older devices keep the default system
		// bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    getWindow()
		        .getDecorView()
		        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		            | View.SYSTEM_UI_FLAG_FULLSCREEN
		            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		
		// GlobalValues must be filled before setSquareSize and pixelsToSp read screen height and
		// width from it; a failure is only logged and sizing goes on.
		try {
			GlobalValues.setValues(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		gallery =(Button) findViewById(R.id.gallery);
		basic_paint =(Button) findViewById(R.id.basic_paint);
		fill_paint =(Button) findViewById(R.id.fill_paint);
		draw_paint =(Button) findViewById(R.id.draw_paint);
		
		backButton = ((ImageView) findViewById(R.id.back_button));
		RelativeLayout header = (RelativeLayout) findViewById(R.id.paint_header);
		// Only the header height is set: 3.5% of screen height, e.g. 0.035 × 1920 = 67 px.
		setSquareSize(header,0.035f);
		
		TextView titleText = (TextView) findViewById(R.id.title);
		float textSize = pixelsToSp(0.05f);
		titleText.setTextSize(textSize);
		// For a 1080×1920 screen sqrt(area) is 1440, so this gives 100 px high and 63 px wide.
		setSquareSize(backButton, 0.07f,0.044f);
		// At 1440 each menu button becomes 144 px high and 1051 px wide.
		setSquareSize(gallery, 0.1f,0.73f);
		setSquareSize(basic_paint, 0.1f,0.73f);
		setSquareSize(fill_paint, 0.1f,0.73f);
		setSquareSize(draw_paint, 0.1f,0.73f);
		
		
		gallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Math.random()*1000 lies in [0, 1000); truncating it and taking it mod the array
				// length yields a valid index, 0 or 1 here.
				playVoice(pop[(int) (Math.random() * 1000) % pop.length]);
				v.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.bump));
				// Launching 200 ms later lets the sound and bump animation start before the next
				// screen covers this one.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						startGalleryActivity();
					}
				}, 200);
			}
		});
		
		basic_paint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				playVoice(pop[(int) (Math.random() * 1000) % pop.length]);
				v.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.bump));
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						startPaintActivity();
					}
				}, 200);
			}
		});
		
		findViewById(R.id.back_button_container).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the other buttons, back has no animation or delay.
				playVoice(whip[(int) (Math.random() * 1000) % whip.length]);
				MainPaintActivity.this.onBackPressed();
			}
		});
		
		fill_paint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				playVoice(pop[(int) (Math.random() * 1000) % pop.length]);
				v.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.bump));
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						startFillPaintCategoryActivity();
					}
				}, 200);
			}
		});
		
		draw_paint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				playVoice(pop[(int) (Math.random() * 1000) % pop.length]);
				v.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.bump));
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						startDrawPaintActivity();
					}
				}, 200);
			}
		});
		
		playVoice(R.raw.paint);
		
	}
	
	/**
	 * Finishes the activity when there are no extras, or when the profile is absent, since a null
	 * result fails the instanceof test. A failed cast is only logged, leaving currentProfile null.
	 */
	public void setBundle() {
		// Get the bundle
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			try {
				currentProfile = (Profile) bundle.getParcelable(PROFILE_KEY);
				if (!(currentProfile instanceof Profile)) {

					this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.finish();
		}
	}
	
	public void startGalleryActivity(){
		try {
			Intent userInterface = new Intent(this, PaintGallery.class);
			// The gallery gets only the profile name under "child_name", not the whole profile. A
			// null profile throws here, is logged, and nothing opens.
			userInterface.putExtra("child_name", currentProfile.getName());
			startActivity(userInterface);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void startPaintActivity(){
		try {
			Intent userInterface = new Intent(this, PaintActivity.class);
			userInterface.putExtra(PROFILE_KEY, currentProfile);
			startActivity(userInterface);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startFillPaintCategoryActivity(){
		try {
			Intent userInterface = new Intent(this, FillPaintCategoryActivity.class);
			userInterface.putExtra(PROFILE_KEY, currentProfile);
			startActivity(userInterface);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startDrawPaintActivity(){
		try {
			Intent userInterface = new Intent(this, DrawPaintCategoryActivity.class);
			userInterface.putExtra(PROFILE_KEY, currentProfile);
			startActivity(userInterface);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both sides are fractions of sqrt(width × height), so sizes follow screen area rather than
	 * one side. The view's layout params are changed in place.
	 */
	public  void setSquareSize(View v,float sizeRatio,float sizeRatioW){

		int screenSize = GlobalValues.getScreenHeight()*GlobalValues.getScreenWidth();
		float squareHeight = (float) (sizeRatio*Math.sqrt(screenSize)); 
		float squareWidth = (float) (sizeRatioW*Math.sqrt(screenSize)); 
		
		    ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		    layoutParams.height = (int) squareHeight;
		    layoutParams.width = (int) squareWidth;
		   
	}
	/**
	 * Sets only the height, as a fraction of screen height; width stays as the layout gave it.
	 */
	public  void setSquareSize(View v,float sizeRatio){

		float squareSize = GlobalValues.getScreenHeight()*sizeRatio;
		      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		    layoutParams.height = (int) squareSize;
		   
	}
	
	private void playVoice(int resourceId) {
		new SoundTask().execute(resourceId);
	}
	/**
	 * Loads a raw resource by id and plays it on the activity's shared player; any error is
	 * silently dropped.
	 */
	protected class SoundTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(final Integer... params) {

			AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(
					params[0]);

			try {

				// reset() returns the player to idle, which setDataSource needs after an earlier
				// sound.
				mediaPlayer.reset();

				// The raw resource sits inside the APK, so offset and length pick its bytes out of
				// the shared descriptor.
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
	 * Turns a fraction of sqrt(area) into sp for setTextSize: 0.05 × 1440 = 72 px, divided by a
	 * scaledDensity of 3 gives 24 sp.
	 */
	public float pixelsToSp(float percent) {
		int screenSize = GlobalValues.getScreenHeight()*GlobalValues.getScreenWidth();
		float textsize = (float) (percent*Math.sqrt(screenSize)); 
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    return textsize/metrics.scaledDensity;
	}
	@Override
	protected void onStart() {
		// Paired with reportActivityStop in onStop so analytics sees this screen's visible time.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
	@Override
	protected void onResume() {
		// Runs on every return to the front, re-registering this activity with homeKeyLock;
		// failures are only logged.
		try {
			UserAppsActivity.unlockManager();
			UserAppsActivity.homeKeyLock.setCurrentActivity(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

}

package com.evlelor.game.yoob.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.api.API;

/**
 * SplashActivity is displayed before showing the select profile activity. Used
 * is an animation to prevent the user from being bored with a blank screen.
 * 
 */
public class SplashActivity extends Activity {

	/**
	 * the Thread that waits before opening the select profile activity
	 */
	private Thread mSplashThread;
	/**
	 * the local context of this activity
	 */
	private Context context;
	/**
	 * the welcome sounds, one of them is picked randomly
	 */
	private int[] welcome = { R.raw.welcome, R.raw.welcome2, R.raw.dramaticintro };
	/**
	 * local Intent
	 */
	Intent launchIntent;
	/**
	 * mediaPlayer
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * an instance for the loading label
	 */
	 private ImageView loading; 
	 /**
	 * an instance for the black screen
	 */
	 private View blackScreen;

	/**
	 * The entry point of this activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// We start with a save call to the super's onCreate.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		context = this;
		// Removing the windows animation in order to make the act smooth and
		// proper
		getWindow().setWindowAnimations(0);

		// random pick of the welcome sound
		int soundIndex = (int) (Math.random() * 1000) % welcome.length;
		// play the picked sound
		playVoice(welcome[soundIndex]);

		// we set up the loading animation and run a new Thread that opens the
		// select profile activity after a short wait.
		loading = (ImageView) findViewById(R.id.loading);
		 blackScreen = findViewById(R.id.blackScreen);
		 
		Animation animFadeIn = new AlphaAnimation(0, 1);
		animFadeIn.setInterpolator(new LinearInterpolator()); // and this
		animFadeIn.setDuration(2000);

		RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				.5f);
		rotate.setInterpolator(new LinearInterpolator()); // and this
		rotate.setDuration(840);
		rotate.setRepeatCount(Animation.INFINITE);
		
		
		 ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, 1, (float) 0.5,
				 1, (float) 0.5); 
		 scale.setInterpolator(new LinearInterpolator()); // and this
		 scale.setStartOffset(500);
		 scale.setDuration(3000);
		 
		// With false, each animation added keeps its own interpolator; only the rotation is added,
		// at 840 ms per turn, repeating until the screen goes away.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(rotate);
		loading.setAnimation(animationSet);

		final SplashActivity activity = this;
		/**
		 * Creates a thread to wait for few second and then closes the splash
		 * activity
		 */
		mSplashThread = new Thread() {

			/**
			 * the thread executes
			 */
			@Override
			public void run() {
				try {
					// wait needs the thread's own monitor held, hence synchronized(this); an
					// interrupt ends the 2150 ms wait early and the next screen still opens.
					synchronized (this) {
						wait(2150);
					}
				} catch (InterruptedException ex) {
				}
				// The splash is finished before the profile screen starts, so back from there does
				// not return to it.
				finish(); // kill this activity
				Intent intent = new Intent(activity,
						SelectProfileActivity.class); // awake the select
														// profile
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // Go to
																		// the
																		// profile
				startActivity(intent);
			}
		};
		mSplashThread.start(); // RUN!
		new API(this);
	}

	/**
	 * Plays the sound
	 * 
	 * @param resourceId
	 *            Id of the sound by R.raw....
	 * 
	 */
	private void playVoice(int resourceId) {

		/*
		 * Sends the asynchronic sound and runs in background, while the Thread
		 * moves on.
		 */
		// Decoding and preparing the sound run off the main thread, so the animation and the timed
		// thread are not held up.
		new SoundTask().execute(resourceId);
	}

	/**
	 * SoundTask is a background class that deals with plating sounds in a
	 * background Thread. This should be used to run the sound, and not the Main
	 * activity loop.
	 * 
	 * */
	protected class SoundTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			// Preparing the sound, and playing.
			AssetFileDescriptor afd = context.getResources()
					.openRawResourceFd(params[0]);

			try {
				// The player field is shared, so reset returns it to the idle state that
				// setDataSource requires.
				mediaPlayer.reset();
				// A raw resource sits inside the package file, so the offset and length select its
				// bytes within the descriptor.
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getDeclaredLength());
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer player) {
						mediaPlayer.seekTo(0);
						mediaPlayer.start();
					}
				});
				// The sound plays on after the splash closes, so the player is released when it ends.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer player) {
						mediaPlayer.release();
					}
				});
				// Prepared after the listeners are set, so its prepared event is not missed.
				mediaPlayer.prepare();
				// The player no longer needs the descriptor once setDataSource has returned.
				afd.close();
			} catch (Exception err) {
			}

			return null;
		}

	}
}

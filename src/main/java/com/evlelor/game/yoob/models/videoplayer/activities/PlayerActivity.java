/*
 * Plays one video, or steps through a list of video ids passed in the launching intent, while
 * holding a screen-dim wake lock. onCreate reads the extras and resolves the playable URL for the
 * starting id on a background AsyncTask. It then hands that URL to the Controller on the UI
 * thread. The Controller calls back through the IController methods for next, previous, close,
 * delete and report actions. tubesList, namesList and currentListPosition are shared by playback,
 * the footer-button state and the report flow. Each move through the list changes the position
 * only after the Controller call returns.
 */
package com.evlelor.game.yoob.models.videoplayer.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.DialogActivity;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.analytics.MyAnalytics;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.models.videoplayer.interfaces.IController;
import com.evlelor.game.yoob.models.videoplayer.ui.Controller;
import com.evlelor.game.yoob.models.videos.activities.ReportVideo;
import com.evlelor.game.yoob.models.youtube.YouTubeParser;
import com.evlelor.game.yoob.pincode.activities.PinCodeActivity;
import com.evlelor.game.yoob.ui.LoadingScreen;

import java.net.URLDecoder;
import java.util.ArrayList;

public class PlayerActivity extends Activity implements IController,
		View.OnTouchListener {

	private FrameLayout container;
	private VideoView video = null;
	private Controller controller = null;
	private View loadingScreen;
	private String tubeID;
	/**
	 * Intent extra key for the starting id; without it the activity finishes before any playback
	 * starts.
	 */
	public static final String TUBE_ID = "tube_id";
	public static final String VIDEOS_LIST = "videos_list";
	/**
	 * Acquired in onCreate and released in onDestroy, so the screen stays lit for the whole life
	 * of the activity, including an early finish.
	 */
	protected PowerManager.WakeLock mWakeLock;
	private Preference preference;
	public static final String VIDEOS_TITLES = "videos_titles";
	public static final String VIDEO_THUMB = "video_thumb";
	/**
	 * Index of the starting video inside VIDEOS_LIST; it is read with getInt, so it is 0 when
	 * absent.
	 */
	public static final String CURRENT_LIST_POSITION = "current_position";
	// dealing with other videos: the raw youtube ids of the list and the
	// titles of the videos

	private ArrayList<String> tubesList = null;
	/**
	 * Expected to run parallel to tubesList: generateNextVideoID reads a title at the same index
	 * it uses for the id list.
	 */
	private ArrayList<String> namesList = null;

	private int currentListPosition = 0;
	/**
	 * Stays 0 when no list was passed, which keeps both footer buttons disabled in
	 * updateFooterButtons.
	 */
	private int totalTubes = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get tracker.
		((MyAnalytics) getApplication())
				.getTracker(MyAnalytics.TrackerName.APP_TRACKER);
		this.setContentView(R.layout.activity_video_player);
		// keep the screen on while the video is playing

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm
				.newWakeLock(
						PowerManager.SCREEN_DIM_WAKE_LOCK,
						"HopyGames");
		mWakeLock.acquire();
		// -----------------------------------------------------------------------------
		try {
			// Errors are only logged and onCreate carries on to read the preference.
			GlobalValues.setValues(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		preference = GlobalValues.getPreference();

		container = (FrameLayout) this.findViewById(R.id.container);
		loadingScreen = LoadingScreen.getLayout(this, 0.2f);
		video = (VideoView) this.findViewById(R.id.video_player);
		controller = new Controller(this, video, this);
		video.setOnTouchListener(this);
		// The loading view is added first and removed again at the end of onCreate.
		container.addView(loadingScreen);

		// read the id of the video to play
		Bundle bundle = this.getIntent().getExtras();
		this.tubeID = bundle.getString(TUBE_ID);
		// A missing id ends the activity before the list or playback is touched; onDestroy still
		// releases the wake lock.
		if (this.tubeID == null) {
			this.finish();
			return;
		}

		// Get the list of videos if it has been send from outside, to play in
		// auto mode, and initialize some of the avriables globally
		this.tubesList = bundle.getStringArrayList(VIDEOS_LIST);
		this.namesList = bundle.getStringArrayList(VIDEOS_TITLES);
		if (tubesList != null) {
			this.totalTubes = tubesList.size();
		}

		// Defaults to 0 when the extra is missing.
		this.currentListPosition = bundle.getInt(CURRENT_LIST_POSITION);
		// load the video
		try {
			// The URL lookup runs off the main thread; only the Controller calls are posted back
			// with runOnUiThread, because views must be touched on the UI thread.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// load the video in external thread
						String videoUrl = YouTubeParser.calculateYouTubeUrl("18",
								true, tubeID);
						// run the video into main thread
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									// Offset 0 gives the title at the current position and the id
									// of the first playable entry after it, which the Controller
									// receives alongside the URL.
									String[] vid = generateNextVideoID(0);
									// The resolved URL is URL-decoded as UTF-8 before it is
									// played.
									controller.playVideo(URLDecoder.decode(videoUrl.toString(), "UTF-8"), vid[0], vid[1]);
									// Refreshed once playback starts, so the footer matches the
									// starting position.
									updateFooterButtons();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						// Logged from the background thread, possibly before the posted Runnable
						// has run.
						Log.i("myapp",
								"Video url: "
										+ URLDecoder.decode(
												videoUrl.toString(), "UTF-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs right after execute returns, without waiting for the URL, so the loading view
		// is gone while the video is still resolving; the Controller's own layout takes its place
		// in the container.
		loadingScreen.setVisibility(View.GONE);
		try {
			View layout = controller.getLayout();
			if (layout != null) {
				container.addView(layout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			container.removeView(loadingScreen);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Previous is enabled from position 1 upward, and next while another entry follows; with 3
	 * videos at position 2 this gives previous true and next false.
	 */
	private void updateFooterButtons() {
		try {
			controller.updateFooterButtons((currentListPosition - 1) >= 0,
					(currentListPosition + 1) < totalTubes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Play, pause and seek callbacks take no action in this activity.
	 */
	@Override
	public void onPlayButtonClick() {

	}

	@Override
	public void onPauseButtonClick() {

	}

	@Override
	public void onNextButtonClick() {
		// Evaluated against the old position, so offset 1 yields the title of the entry about to
		// play and the next playable id after it. If the lookup or playback throws, the exception
		// is logged and the position stays where it was.
		String[] vid = generateNextVideoID(1);
		try {
			controller.playVideoByTubeID(tubesList
					.get(this.currentListPosition + 1).toString(), vid[0],
					vid[1]);
			currentListPosition++;
			updateFooterButtons();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPreviousButtonClick() {
		// Mirror of onNextButtonClick with offset -1; the position moves back only after
		// playVideoByTubeID returns.
		String[] vid = generateNextVideoID(-1);
		controller.playVideoByTubeID(tubesList
				.get(this.currentListPosition - 1).toString(), vid[0], vid[1]);
		currentListPosition--;
		updateFooterButtons();
		Log.i("myapp", "Previous button is clicked :)");
	}

	@Override
	public void onCloseButtonClick() {
		try {
			// Finishing leads to onDestroy, which releases the wake lock and destroys the
			// Controller.
			this.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSeekBarChanged(int newPosition) {

	}

	@Override
	public boolean onTouch(View view, MotionEvent e) {

		// Only ACTION_DOWN is passed to the Controller; returning false leaves the event
		// unconsumed, so the VideoView still receives it.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				controller.trigger(e);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		Log.i("myapp", "Event: " + e.toString());
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are forwarded to the Controller after the framework call.
		controller.onPause();
	};

	@Override
	protected void onResume() {

		try {
			// Called before super.onResume; a failure is only logged.
			UserAppsActivity.unlockManager();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
		controller.onResume();
	};

	@Override
	protected void onDestroy() {
		if (mWakeLock != null) {
			// The wake lock is released before the Controller is destroyed.
			mWakeLock.release();
		}
		super.onDestroy();
		controller.onDestroy();
	};

	// returns the id of the first following video that is not a channel, and
	// the title of the video to play
	public String[] generateNextVideoID(int offset) {
		// Slot 0 holds the next playable id and slot 1 the title at currentListPosition + offset.
		// Both stay empty strings when no lists were passed or when no later entry qualifies.
		String[] ans = { "", "" };
		// a video started alone has no title and no next video
		if (tubesList == null || namesList == null)
			return ans;
		ans[1] = namesList.get(currentListPosition + offset)
				.toString();
		// The scan starts one past the target index and skips entries beginning with "UC".
		// Example: with [a, b, c, UCx, e] at position 1 and offset 1, the title comes from index
		// 2, and the scan starts at 3, skips UCx and returns e.
		for (int i = currentListPosition + 1 + offset; tubesList
				.size() > i; i++) {
			if (tubesList.get(i).toString().startsWith("UC")) {
				continue;

			} else {
				ans[0] = tubesList.get(i).toString();
				break;
			}
		}
		return ans;
	}

	@Override
	public void askToDelete() {
		Intent i;
		try {
			// Opens DialogActivity with two buttons under request code 125.
			i = new Intent(this, DialogActivity.class);
			i.putExtra("dialog_type", 3);
			i.putExtra("dialog_body", "Delete ?");
			i.putExtra("dialog_button_text", "Delete");
			i.putExtra("dialog_button_text2", "Do Not Delete");
			PlayerActivity.this.startActivityForResult(i, 125);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void alertUs() {
		// The dialog can't be dismissed by back or outside taps; yes leads to the PIN window, and
		// no only cancels.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle(this.getString(R.string.alert_us_title));

		// set dialog message
		alertDialogBuilder
				.setMessage(this.getString(R.string.alert_us_desc))
				.setCancelable(false)
				.setPositiveButton(this.getString(R.string.alert_us_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								PlayerActivity.this.openPinCodeWindow();
							}
						})
				.setNegativeButton(this.getString(R.string.alert_us_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		try {
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		// Start and stop are reported to the GoogleAnalytics singleton, so tracking follows the
		// activity's visible lifetime.
		com.google.android.gms.analytics.GoogleAnalytics.getInstance(this)
				.reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		com.google.android.gms.analytics.GoogleAnalytics.getInstance(this)
				.reportActivityStop(this);
		super.onStop();
	}

	private void openPinCodeWindow() {
		String chosenPinCode = "";
		try {
			// Falls back to an empty code when the key is absent or the read throws.
			chosenPinCode = preference.getString("CHOSEN_PINCODE", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent userInterface = new Intent(this, PinCodeActivity.class);

		userInterface.putExtra("pincode_body",
				this.getString(R.string.pincode_confirm));
		userInterface.putExtra("verify_message",
				this.getString(R.string.pincode_confirm));
		userInterface.putExtra("wrong_verify_message",
				this.getString(R.string.try_again));
		userInterface.putExtra("transparent_activity", true);
		userInterface.putExtra("verify_pinocde", false);
		userInterface.putExtra("user_code", chosenPinCode); // Set the user code
		// The outcome returns to onActivityResult under PINCODE_RESULT.
		this.startActivityForResult(userInterface, PinCodeActivity.PINCODE_RESULT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful PIN check opens the report, for the video now shown.
		if (requestCode == PinCodeActivity.PINCODE_RESULT) {
			if (resultCode == RESULT_OK) {
				// open the Report Activity
				Intent userInterface = new Intent(this, ReportVideo.class);
				// tubesList follows the next and previous moves, so it is used when present;
				// tubeID is the fallback for a single video.
				userInterface.putExtra("tube_id", tubesList != null ? tubesList.get(currentListPosition) : tubeID);
				startActivity(userInterface);
			}
		}
	}

}

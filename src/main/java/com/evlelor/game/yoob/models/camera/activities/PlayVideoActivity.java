/*
 * Plays the video file whose path arrives in the VIDEO_PATH extra in a full-screen VideoView and
 * finishes when playback completes. With LANDSCAPE set to true the screen is held in landscape;
 * without a path the activity finishes at once. Playback is stopped in onDestroy.
 */
package com.evlelor.game.yoob.models.camera.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;

/**
 * Plays one video file from the child's Photos folder full screen, and closes when it ends.
 */
public class PlayVideoActivity extends Activity {

    public static final String LANDSCAPE = "landscape";
    public static final String VIDEO_PATH = "video_path";
    /**
     * Stays null when no path was given, which is why onDestroy checks it.
     */
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(LANDSCAPE, false)) {
            // SENSOR_LANDSCAPE follows the sensor between the two landscape directions.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_play_video);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        String path = getIntent().getStringExtra(VIDEO_PATH);
        if (path == null) {
            finish();
            // The return is needed because finish() does not stop onCreate, and the code below
            // would load a null path.
            return;
        }
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Closing on completion returns the child to the screen that started the video.
                finish();
            }
        });
        videoView.setVideoPath(path);
        // VideoView keeps a start asked for before preparation and begins playing once the file is
        // prepared.
        videoView.start();
    }

    @Override
    protected void onResume() {
        try {
            UserAppsActivity.unlockManager();
            UserAppsActivity.homeKeyLock.setCurrentActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Frees the media player even when the video is left before it ends.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}

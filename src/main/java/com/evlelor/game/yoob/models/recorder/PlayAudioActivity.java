/*
 * Plays recordings with one MediaPlayer, which is released and rebuilt for each file. onCreate
 * lists the folder of the given path and keeps position as an index into that listing. The arrows
 * move the index, wrapping around at either end, and play the file there. The play button pauses
 * or resumes the current player. The button image follows the state: pause while playing, and play
 * after completion, pausing, a failed start or leaving the screen. onResume registers this
 * activity with the lock manager, and start and stop are reported to Google Analytics.
 */
package com.evlelor.game.yoob.models.recorder;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;

import java.io.File;

/**
 * Plays a recording from the gallery, with a play/pause button and arrows to the previous and
 * next recordings of the same folder, in the gallery's order.
 */
public class PlayAudioActivity extends Activity {

    public static final String AUDIO_PATH = "audio_path";
    public static final String AUDIO_POSITION = "audio_position";

    private MediaPlayer player;
    private File[] filelist;
    private int position;
    /**
     * Its image shows what a tap will do: the pause icon while playing, the play icon otherwise.
     */
    private ImageView PLAY_BUTTON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_audio);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Immersive sticky mode hides the status and navigation bars. It needs API 19, hence
            // the version check.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        String path = getIntent().getStringExtra(AUDIO_PATH);
        // Without a path there is nothing to play or list, so the screen closes at once.
        if (path == null) {
            finish();
            return;
        }
        // The gallery passes its cell, an index in the same unsorted listing of the folder.
        position = getIntent().getIntExtra(AUDIO_POSITION, 0);
        // listFiles returns every entry in the folder, and the arrows walk this array.
        filelist = new File(path).getParentFile().listFiles();

        PLAY_BUTTON = (ImageView) findViewById(R.id.play_button);
        PLAY_BUTTON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // player is null after a failed playAudio, so this button does nothing until an
                // arrow plays another file.
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                    PLAY_BUTTON.setImageResource(R.drawable.play_button);
                } else {
                    player.start();
                    PLAY_BUTTON.setImageResource(R.drawable.pause_button);
                }
            }
        });

        findViewById(R.id.right_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps forward: with 5 files, position 4 becomes 0.
                position = (position + 1) % filelist.length;
                playAudio(filelist[position].toString());
            }
        });

        findViewById(R.id.left_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps backward: with 5 files, position 0 becomes 4.
                position = position < 1 ? filelist.length - 1 : position - 1;
                playAudio(filelist[position].toString());
            }
        });

        findViewById(R.id.back_button_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        playAudio(path);
    }

    /**
     * The recordings are 3GPP/AMR with a .wav name; MediaPlayer goes by the content, not the name.
     */
    public void playAudio(String path) {
        // The old player is released before the new one is made. Only one plays at a time, and the
        // old player's completion listener cannot fire later.
        releasePlayer();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                PLAY_BUTTON.setImageResource(R.drawable.play_button);
            }
        });
        try {
            // prepare() is synchronous and blocks until the file is ready. Any failure here
            // releases the player, so later play taps are ignored.
            player.setDataSource(path);
            player.prepare();
            player.start();
            PLAY_BUTTON.setImageResource(R.drawable.pause_button);
        } catch (Exception e) {
            e.printStackTrace();
            PLAY_BUTTON.setImageResource(R.drawable.play_button);
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        // The player is paused, not released, so a tap on play resumes from the same point.
        if (player != null && player.isPlaying()) {
            player.pause();
            PLAY_BUTTON.setImageResource(R.drawable.play_button);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        try {
            // A failure from the lock manager is printed, and the screen still resumes.
            UserAppsActivity.unlockManager();
            UserAppsActivity.homeKeyLock.setCurrentActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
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

/*
 * Settings screen opened with a child profile and an is_music flag. One row opens
 * SelectMusicActivity for a result, passing both values on. Another row opens a dialog asking for
 * a video ID or URL. Whether a selection came back, and its disabled_music string, are held until
 * a back press returns them to the caller under SELECT_MUSIC_RESULT and DISABLED_MUSIC with
 * RESULT_OK.
 */
package com.evlelor.game.yoob.models.videos.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.profile.Profile;

public class VideosListSettings extends Activity {
    public static final String PROFILE_KEY = "child_profile";
    public static final String IS_MUSIC = "is_music";
    public static final String DISABLED_MUSIC = "disabled_music";
    public static final String SELECT_MUSIC_RESULT = "select_music_result";
    public static int ACTIVITY_RESULT_CODE = 147;
    private RelativeLayout editVideos, addVideos, addChannel;
    private TextView editVideosText, addVideosText, addChannelText;
    private Profile currentProfile;
    private int screenHeight, screenWidth;
    private boolean isMusic;
    /**
     * Becomes true only after SelectMusicActivity returns RESULT_OK.
     */
    private boolean SelectMusicActivityResult = false;
    /**
     * The disabled_music string from that result, or null until one arrives.
     */
    private String disableMusic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_list_settings);

        // The screen size is copied once here, and pixelsToSp reads these copies.
        screenHeight = GlobalValues.getScreenHeight();
        screenWidth = GlobalValues.getScreenWidth();
        setBundle();

        editVideosText = (TextView) findViewById(R.id.edit_videos_text);
        addVideosText = (TextView) findViewById(R.id.add_videos_text);
        addChannelText = (TextView) findViewById(R.id.add_channel_text);
        editVideos = (RelativeLayout) findViewById(R.id.edit_videos);
        addVideos = (RelativeLayout) findViewById(R.id.add_videos);
        addChannel = (RelativeLayout) findViewById(R.id.add_channel);

        // Each label is 3.5% of the square root of the screen area. For example, 1920 by 1080
        // gives 0.035 × 1440 = 50.4 px, which at scaledDensity 3 is 16.8 sp.
        editVideosText.setTextSize(pixelsToSp(0.035f));
        addVideosText.setTextSize(pixelsToSp(0.035f));
        addChannelText.setTextSize(pixelsToSp(0.035f));

        editVideos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startSelect();
            }
        });

        addVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addVideo();
            }
        });
    }

    /**
     * Shows a dialog with a single text field for a video ID or URL. Cancel closes it without
     * acting.
     */
    public void addVideo() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Please add video ID or URL");
        alert.setMessage("For example: www.youtube.com/watch?v=cVblntfdzMo\nOr you can type: cVblntfdzMo");

        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String entered = input.getText().toString();
                if (entered.length() > 24) {

                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) { }
        });
        alert.show();
    }
    /**
     * The result returns to onActivityResult under SelectMusicActivity's request code.
     */
    public void startSelect() {
        try {
            Intent userInterface = new Intent(this, SelectMusicActivity.class);
            userInterface.putExtra(PROFILE_KEY, currentProfile);
            userInterface.putExtra(IS_MUSIC, isMusic);
            startActivityForResult(userInterface, SelectMusicActivity.ACTIVITY_RESULT_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like VideosList.pixelsToSp but uses the size captured in onCreate, so pixels come out
     * as sp for setTextSize.
     */
    public float pixelsToSp(float PIXELS) {
        int SQUARE_SIZE = screenHeight * screenWidth;
        float result = (float) (PIXELS * Math.sqrt(SQUARE_SIZE));
        Resources resources = getResources();
        float scaledDensity = resources.getDisplayMetrics().scaledDensity;
        return result / scaledDensity;
    }

    public void setBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                currentProfile = bundle.getParcelable(PROFILE_KEY);
                // getBoolean gives false when the extra is absent.
                isMusic = bundle.getBoolean(IS_MUSIC);
                // instanceof is false for null too, so a missing profile also finishes the
                // activity.
                if (!(currentProfile instanceof Profile))
                    finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);

        // A later OK result overwrites disableMusic; other results change nothing.
        if (requestCode == SelectMusicActivity.ACTIVITY_RESULT_CODE && resultCode == RESULT_OK) {
            try {
                SelectMusicActivityResult=true;
                disableMusic = data.getStringExtra(DISABLED_MUSIC);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed(){
        Intent resultIntent = new Intent();
        // The result is always RESULT_OK; SELECT_MUSIC_RESULT tells the caller whether a selection
        // actually came back.
        resultIntent.putExtra(SELECT_MUSIC_RESULT, SelectMusicActivityResult );
        resultIntent.putExtra(DISABLED_MUSIC, disableMusic );
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
        finish();
    }

}

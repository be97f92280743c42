/*
 * Shows one child's recordings as a three-column grid. On every resume it lists the files in the
 * per-child Recorder folder under public Pictures, the one the recorder writes to, and gives them
 * to an AudioGalleryAdapter. The adapter calls back through IAudioGalleryAdapter to look up
 * resources, size text and open a file; opening starts PlayAudioActivity with the path and grid
 * position. The screen dimensions are read inside refreshAdapter, so pixelsToSp returns 0 until a
 * listing succeeds. Leaving plays a random raw sound on the shared player and finishes.
 */
package com.evlelor.game.yoob.models.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.adapter.AudioGalleryAdapter;
import com.evlelor.game.yoob.analytics.MyAnalytics;
import com.evlelor.game.yoob.interfaces.IAudioGalleryAdapter;

import java.io.File;

public class RecorderGalleryActivity extends Activity implements IAudioGalleryAdapter {
    /**
     * Same key string as in RecorderActivity, so the name passed in is found here.
     */
    public static final String CHILD_NAME = "child_name";
    String childName;
    private AudioGalleryAdapter audioGalleryAdapter;
    private GridView appsGrid;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    LinearLayout backgroundContainer;
    private Bitmap background;
    private ImageView BACK_BUTTON;
    private Context ctx;
    /**
     * Set only in refreshAdapter when the folder listing is non-null; until then both are 0, and
     * pixelsToSp gives 0 because sqrt(0) is 0.
     */
    private int screenWidth, screenHeight;
    private int[] whip={R.raw.whip1,R.raw.whip2,R.raw.whip3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MyAnalytics) getApplication()).getTracker(MyAnalytics.TrackerName.APP_TRACKER);
        setContentView(R.layout.activity_recorder_gallery);
        // finish() inside setBundle does not stop the rest of onCreate from running.
        setBundle();
        ctx=this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        
        
        backgroundContainer = (LinearLayout) findViewById(R.id.background);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 6 shrinks the decoded background to save memory; the decoder may round
        // it down to a power of two.
        options.inSampleSize = 6;
        background = BitmapFactory.decodeResource(getResources(), R.drawable.paint_gallery_background, options);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            backgroundContainer.setBackground(new BitmapDrawable(getResources(), background));
        } else {
            backgroundContainer.setBackgroundDrawable(new BitmapDrawable(getResources(), background));
        }
       

        BACK_BUTTON = (ImageView) findViewById(R.id.back_button);
        // This overload reads GlobalValues directly, so it works before the screen fields are
        // filled.
        setSquareSize(BACK_BUTTON, 0.07f,0.044f);

        findViewById(R.id.back_button_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    @Override
    public int getIntResourceByName(String type, String name) {
        String packageName = getPackageName();
        return getResources().getIdentifier(name, type, packageName);
    }

    @Override
    public float pixelsToSp(float px) {
        int screenSize = screenHeight * screenWidth;
        float pixelSize = (float) (px * Math.sqrt(screenSize));
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return pixelSize / scaledDensity;
    }


    @Override
    public void startPlayAudio( String path,int position) {
        Intent intent = new Intent(RecorderGalleryActivity.this, PlayAudioActivity.class);
        intent.putExtra("audio_path", path);
        intent.putExtra("audio_position", position);
        RecorderGalleryActivity.this.startActivity(intent);
    }
    
   

    /**
     * Same rules as the recorder's: no extras, or no name under the key, finishes the screen.
     */
    public void setBundle(){
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
				childName = extras.getString(CHILD_NAME);
				if (!(childName instanceof String)) {
				finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else{
        	finish();
        }
        
    }

/**
 * Rebuilds the grid from the per-child folder, the same path the recorder writes to. A missing
 * folder lists as null and leaves the grid as it was; an empty folder gives an empty grid. Row
 * spacing is 1.8% of screen height, e.g. 1920 -> 34 px.
 */
public void refreshAdapter(){
        String fBasePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() +"/Yoob/" + childName+"/Recorder";
        File mediasFile = new File(fBasePath);
        File[] mediasList = mediasFile.listFiles();

        if (null != mediasList) {
            screenHeight = GlobalValues.getScreenHeight();
            screenWidth = GlobalValues.getScreenWidth();
            appsGrid = (GridView) findViewById(R.id.gallery);
            appsGrid.setVerticalSpacing((int) (screenHeight * 0.018));
            appsGrid.setNumColumns(3);
            audioGalleryAdapter = new AudioGalleryAdapter(RecorderGalleryActivity.this,RecorderGalleryActivity.this,RecorderGalleryActivity.this, mediasList, screenWidth, screenWidth);
            appsGrid.setAdapter(audioGalleryAdapter);
        }
    }

    
	@Override
    protected void onResume() {
        UserAppsActivity.unlockManager();
        UserAppsActivity.homeKeyLock.setCurrentActivity(this);
        // Runs on every resume, so coming back from another screen re-reads the folder.
        refreshAdapter();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
    try {
			// audioGalleryAdapter is still null if no listing ever succeeded; the catch also
			// covers that case.
			audioGalleryAdapter.cleanCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		audioGalleryAdapter = null;
		backgroundContainer.setBackgroundResource(0);
		background = null;
		System.gc();
        super.onDestroy();
    }
    /**
     * Sizes the view as fractions of the square root of the screen area, e.g. 0.07 on 1080x1920
     * gives 100.8, so 100 px.
     */
    public void setSquareSize(View v,float height,float width){
    	int screensize = GlobalValues.getScreenHeight() * GlobalValues.getScreenWidth();
		float heightPx = (float) (height * Math.sqrt(screensize));
        float widthPx = (float) (width * Math.sqrt(screensize));
		v.getLayoutParams().height = (int) heightPx;
		v.getLayoutParams().width = (int) widthPx;
}

    @Override 
    public void onBackPressed() {
        // Index is (int)(random*1000) % 3, so 0, 1 or 2.
        playVoice(whip[(int) (Math.random() * 1000) % whip.length]);
        this.finish();
    }

    private void playVoice(int resID) {
        new SoundTask().execute(resID);
    }

    protected class SoundTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... integers) {
            // The player is reset before each load, so back-to-back sounds replace each other; any
            // exception in the try is caught and ignored.
            AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(integers[0]);
            try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(),
                            afd.getDeclaredLength());
                    mediaPlayer.prepare();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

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

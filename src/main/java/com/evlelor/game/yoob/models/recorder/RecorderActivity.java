/*
 * Runs a voice-recorder screen. The record button switches between starting a MediaRecorder and
 * stopping it. The recorder writes to a per-child folder under the public Pictures directory, and
 * a Handler ticks an mm:ss timer once a second. The RECORDING flag, the recorder and the timer
 * runnable are shared by the click listeners, recordAudio, stopRecord and onDestroy. The back
 * button, the gallery button and onDestroy each first run the record button's click while
 * recording, so the recorder is stopped and released. View sizes are fractions of the square root
 * of the screen area, and a dim-screen wake lock is held from onCreate until onDestroy.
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
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.analytics.MyAnalytics;

import java.io.File;

public class RecorderActivity extends Activity {
    /**
     * Intent extra key for the child name; the same key string passes the name on to the gallery
     * screen.
     */
    public static final String CHILD_NAME = "child_name";
    String childName;
    TextView TIMER_TEXT;
    ImageView AUDIO_GALLERY, BACK_BUTTON, RECORD_BUTTON;

    MediaRecorder recorder;
    Runnable runnable;
    PowerManager.WakeLock wakeLock;
    private Context ctx;
    /**
     * True from a start tap until the stop tap; the record button's click reads it to choose
     * between starting and stopping.
     */
    private Boolean RECORDING = false;
    /**
     * Seconds counted by the timer runnable since recording started; stopTimer resets it to 0.
     */
    private int RECORDED_TIME = 0;
    /**
     * Created during field initialisation on the main thread, so the timer runnable runs on the UI
     * thread and may update the TextView.
     */
    final Handler handler = new Handler();
    /**
     * One player shared by every SoundTask; each task resets it, so a new sound cuts off the one
     * before.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private LinearLayout backgroundContainer;
    private Bitmap background;
    private int screenHeight,screenWidth;
    /**
     * Raw sound resources; one is picked at random when leaving the screen.
     */
    private int[] whip={R.raw.whip1,R.raw.whip2,R.raw.whip3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserAppsActivity.RETURN_ACTIVITY=this.getClass().getName();
        ((MyAnalytics) getApplication()).getTracker(MyAnalytics.TrackerName.APP_TRACKER);
        setContentView(R.layout.activity_recorder_acitvity);
        ctx=this;
        // Immersive sticky mode needs API 19; older versions keep the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        
        
        backgroundContainer = (LinearLayout) findViewById(R.id.background);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes at half width and half height, e.g. a 1920x1080 image becomes
        // 960x540, a quarter of the pixels.
        options.inSampleSize = 2;
        background = BitmapFactory.decodeResource(getResources(), R.drawable.record_background, options);

        // setBackground exists from API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            backgroundContainer.setBackground(new BitmapDrawable(getResources(), background));
        } else {
            backgroundContainer.setBackgroundDrawable(new BitmapDrawable(getResources(), background));
        }
        
        // Must be set before setUI(), which sizes every view from these two values.
        screenHeight = GlobalValues.getScreenHeight();
        screenWidth = GlobalValues.getScreenWidth();  
       
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the display on, dimmed, while this screen is open; onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        wakeLock.acquire();
        // setBundle may call finish(), but that does not end onCreate, so the steps below still
        // run.
        setBundle();
        // initUI fills the view fields that setUI and the listeners below use, so it must come
        // first.
        initUI();
        setUI();


        RECORD_BUTTON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start order: reset the text, post the timer, animate to the on image, then set
                // the flag before recordAudio, whose catch can set it back to false.
                if (!RECORDING) {
                    TIMER_TEXT.setText("00:00");
                    startTimer(TIMER_TEXT);
                    bump2(RECORD_BUTTON, R.drawable.record_on2);
                    RECORDING = true;
                    recordAudio();
                } else {
                    bump2(RECORD_BUTTON, R.drawable.record_button);
                    RECORDING = false;
                    stopRecord();
                }
            }
        });

        findViewById(R.id.back_button_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RECORDING) {
                    // Runs the stop branch of the record button so the recorder is stopped and
                    // released before leaving.
                    RECORD_BUTTON.performClick();
                }
                // Math.random()*1000 gives 0 to 999.99; the int cast and % 3 pick index 0, 1 or 2,
                // e.g. 0.4567 -> 456 -> 0.
                playVoice(whip[(int) (Math.random() * 1000) % whip.length]);
                onBackPressed();
            }
        });

        AUDIO_GALLERY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RECORDING) {
                    RECORD_BUTTON.performClick();
                }
                startRecorderGallery();
            }
        });

        playVoice(R.raw.recorder);
    }


    public void initUI() {
        AUDIO_GALLERY = (ImageView) findViewById(R.id.audio_gallery);
        BACK_BUTTON = (ImageView) findViewById(R.id.back_button);
        RECORD_BUTTON = (ImageView) findViewById(R.id.record_button);
        TIMER_TEXT = (TextView) findViewById(R.id.timer);
    }

    public void setUI() {
      
        setSquareSize(AUDIO_GALLERY, 0.1f);
        // Height is 0.07 and width 0.044 of the square root of the screen area.
        setSquareSize(BACK_BUTTON, 0.07f,0.044f);
        setSquareSize(RECORD_BUTTON, 0.24f);
        RECORD_BUTTON.setBackgroundResource(R.drawable.record_button);
        // setTextSize(float) takes sp, so the pixel size is converted.
        TIMER_TEXT.setTextSize(pixelsToSp(0.12f));


    }

    /**
     * Returns px times sqrt(height*width), divided by scaledDensity; on 1080x1920 the root is
     * 1440, so 0.12 gives 172.8 px, which at scaledDensity 3 is 57.6 sp.
     */
    public float pixelsToSp(float px) {
        int screenSize = screenHeight * screenWidth;
        float pixelSize = (float) (px * Math.sqrt(screenSize));
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return pixelSize / scaledDensity;
    }

    /**
     * Sets both dimensions to percentage times sqrt(screen area), truncated; e.g. 0.24 on
     * 1080x1920 gives 345.6, so 345 px. The params are changed in place, which takes effect
     * because this runs before the first layout.
     */
    public void setSquareSize(ImageView view, float percentage) {
        int screenSize = screenHeight * screenWidth;
        float size = (float) (percentage * Math.sqrt(screenSize));
        view.getLayoutParams().height = (int) size;
        view.getLayoutParams().width = (int) size;
    }
    public void setSquareSize(ImageView view, float height,float width) {
    	int screenSize = screenHeight * screenWidth;
        float heightPx = (float) (height * Math.sqrt(screenSize));
        float widthPx = (float) (width * Math.sqrt(screenSize));
        view.getLayoutParams().height = (int)heightPx;
        view.getLayoutParams().width = (int)widthPx;
    }


    /**
     * Shrinks the view to 85% about its centre over 200 ms while showing secondImg. When the
     * shrink ends it shows firstImg and grows back over another 200 ms.
     */
    public void bump(final View v, final int firstImg, final int secondImg) {
        ScaleAnimation newAnimationShrink = new ScaleAnimation(
                1.0f, 0.85f,
                1.0f, 0.85f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        newAnimationShrink.setDuration(200);
        v.setAnimation(newAnimationShrink);
        // Fill-after holds the view at 85% until the expand starts, so it doesn't flick back to
        // full size in between.
        newAnimationShrink.setFillAfter(true);
        v.startAnimation(newAnimationShrink);

        // The listener is attached after startAnimation, but the animation only begins on the next
        // drawn frame, so its callbacks still fire.
        newAnimationShrink.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setBackgroundResource(secondImg);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setBackgroundResource(firstImg);
                ScaleAnimation newAnimationExpand = new ScaleAnimation(
                        0.85f, 1.0f,
                        0.85f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                newAnimationExpand.setDuration(200);
                v.setAnimation(newAnimationExpand);
                newAnimationExpand.setFillAfter(true);
                v.startAnimation(newAnimationExpand);

            }

        });
    }

    /**
     * The same shrink-and-grow as bump, at 100 ms each way; finalImg is swapped in at the smallest
     * point, so the button changes its look mid-press.
     */
    public void bump2(final View v, final int finalImg) {
        ScaleAnimation newAnimationShrink = new ScaleAnimation(
                1.0f, 0.85f,
                1.0f, 0.85f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        newAnimationShrink.setDuration(100);
        v.setAnimation(newAnimationShrink);
        newAnimationShrink.setFillAfter(true);
        v.startAnimation(newAnimationShrink);

        newAnimationShrink.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setBackgroundResource(finalImg);
                ScaleAnimation newAnimationExpand = new ScaleAnimation(
                        0.85f, 1.0f,
                        0.85f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                newAnimationExpand.setDuration(100);
                v.setAnimation(newAnimationExpand);
                newAnimationExpand.setFillAfter(true);
                v.startAnimation(newAnimationExpand);

            }

        });
    }


    /**
     * Posts a runnable that adds one second, redraws the text and reposts itself 1000 ms later;
     * 00:01 appears one second after the tap. Call stopTimer before starting again, since
     * removeCallbacks only targets the instance held in runnable.
     */
    public void startTimer(final TextView text) {
        runnable = new Runnable() {
            public void run() {
                RECORDED_TIME++;
                text.setText(timeUI(RECORDED_TIME));
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Removes pending ticks, zeroes the count and blanks the text, with a small pulse on the
     * gallery button.
     */
    public void stopTimer() {
        tinyBump(AUDIO_GALLERY);
        handler.removeCallbacks(runnable);
        RECORDED_TIME = 0;
        TIMER_TEXT.setText("");
    }

    /**
     * Formats seconds as mm:ss, with each part padded to two digits; 75 -> 1 and 15 -> 01:15.
     * Minutes are not capped, so 6000 gives 100:00.
     */
    public String timeUI(int time) {

        String Seconds = Integer.toString(time % 60);
        String Minutes = Integer.toString(time / 60);

        if (Integer.parseInt(Seconds) < 10) {
            Seconds = "0" + Seconds;
        }
        if (Integer.parseInt(Minutes) < 10) {
            Minutes = "0" + Minutes;
        }
        return Minutes + ":" + Seconds;
    }

    /**
     * Grows the view to 105% over 100 ms, then shrinks it back to full size over another 100 ms.
     */
    public void tinyBump(final View v) {
        ScaleAnimation newAnimationExpand = new ScaleAnimation(
                1.0f, 1.05f,
                1.0f, 1.05f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        newAnimationExpand.setDuration(100);
        v.setAnimation(newAnimationExpand);
        newAnimationExpand.setFillAfter(true);
        v.startAnimation(newAnimationExpand);

        newAnimationExpand.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ScaleAnimation newAnimationShrink = new ScaleAnimation(
                        1.05f, 1.0f,
                        1.05f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                newAnimationShrink.setDuration(100);
                v.setAnimation(newAnimationShrink);
                newAnimationShrink.setFillAfter(true);
                v.startAnimation(newAnimationShrink);

            }

        });

    }

    /**
     * Makes a new MediaRecorder that writes AMR narrow-band audio in a 3GPP container to the
     * per-child Recorder folder that the gallery lists. The calls follow the order MediaRecorder
     * requires: source, format, encoder, output file, prepare, start.
     */
    public void recordAudio() {
        recorder = new MediaRecorder();
        try {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Yoob/" + childName + "/Recorder/");

            if (!folder.exists()) {
                // mkdirs also creates any missing parent folders.
                folder.mkdirs();
            }
            String fileName;
            // Millisecond timestamps keep names distinct for recordings started at least a
            // millisecond apart.
            fileName = String.format("%d.wav", System.currentTimeMillis());

            File outFile = new File(folder, fileName);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(outFile.toString());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing records: the button, the flag and the timer go back to idle.
            bump2(RECORD_BUTTON, R.drawable.record_button);
            RECORDING = false;
            stopTimer();
            recorder.release();
        }
    }

    /**
     * Each recordAudio() makes a new MediaRecorder. Here it is stopped and then released; stop()
     * throws when no audio was written yet, as after a tap straight on and off.
     */
    public void stopRecord() {
        // Runs before stop() so the timer halts even when stop throws.
        stopTimer();
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Runs whether or not stop() threw, giving up the recorder's resources.
        recorder.release();
    }

    /**
     * Opens the gallery for the same child by passing the name under the shared key.
     */
    public void startRecorderGallery() {
        Intent intent = new Intent(RecorderActivity.this, RecorderGalleryActivity.class);
        intent.putExtra(CHILD_NAME, childName);
        RecorderActivity.this.startActivity(intent);
    }
    
    /**
     * Reads the child name extra, and finishes the screen when there are no extras. A bundle
     * without the key gives null, which fails the instanceof test and also finishes the screen.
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

    @Override 
    protected void onDestroy() {
        // A recording still running, as after the hardware back key, is stopped and released.
        if (RECORDING) {
            RECORD_BUTTON.performClick();
        }
        // Drops the background drawable and the bitmap reference so the decoded image can be
        // collected.
        backgroundContainer.setBackgroundResource(0);
		background = null;
		System.gc();
        // Matches the single acquire in onCreate.
        wakeLock.release();
        super.onDestroy();
    }

    private void playVoice(int resID) {
        new SoundTask().execute(resID);
    }

    protected class SoundTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... integers) {
            // The descriptor gives the sound's offset and length inside the package. prepare()
            // blocks, so this runs off the UI thread; any exception in the try is caught and
            // ignored, leaving no sound.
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
		// Reports this screen's start and stop to Google Analytics through the lifecycle
		// callbacks.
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
		UserAppsActivity.unlockManager();
		UserAppsActivity.homeKeyLock.setCurrentActivity(this);
		super.onResume();
	}

}

/*
 * Shows a menu of six painting categories for a child profile. A tap plays a random pop sound and
 * opens SelectPaintActivity in "draw" mode with the category number and the profile. onCreate
 * reads the profile through setBundle, sizes the title and back icon from the screen area, and
 * wires each icon's click listener. Every sound goes through playVoice, which queues a SoundTask
 * that loads a raw resource into the activity's single MediaPlayer. Back plays a random whip sound
 * and closes the screen.
 */
package com.evlelor.game.yoob.models.paint.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.analytics.MyAnalytics;
import com.evlelor.game.yoob.profile.Profile;

public class DrawPaintCategoryActivity extends Activity {

    /**
     * Intent extra key that must hold the Profile parcelable; the profile is passed on to
     * SelectPaintActivity under a different key, "child_name".
     */
    public static final String PROFILE_KEY = "child_profile";

    private Profile currentProfile;
    private LinearLayout backgroundContainer;
    private Context ctx;
    /**
     * One player per activity, reused by every SoundTask; each new sound resets it, so a sound
     * still playing is cut off rather than overlapped.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Raw sound ids picked at random: whip for leaving the screen, pop for choosing a category.
     */
    private int[] whip = new int[]{R.raw.whip1, R.raw.whip2, R.raw.whip3};
    private int[] pop  = new int[]{R.raw.pop1, R.raw.pop2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        ((MyAnalytics) getApplication()).getTracker(MyAnalytics.TrackerName.APP_TRACKER);

        setContentView(R.layout.activity_draw_paint_category);


        // finish() inside setBundle only schedules the close, so the rest of onCreate still runs
        // and the views below are still wired.
        setBundle();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // immersive sticky fullscreen, hiding navigation and status bars
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }

        // SoundTask reads ctx on its background thread, so it must be set before any listener can
        // fire.
        ctx = this;

        backgroundContainer = (LinearLayout) findViewById(R.id.background);
        backgroundContainer.setBackgroundResource(R.drawable.background_of_paint);

        TextView title = (TextView) findViewById(R.id.title);
        // Text size is 5% of the square root of the screen area, in sp: on 1920x1080 the root is
        // 1440, giving 72 px, which is 24 sp at a scaled density of 3.
        title.setTextSize(pixelsToSp(0.05f));

        ImageView back_img = (ImageView) findViewById(R.id.back_img);
        // On 1920x1080 the back icon becomes 100 px high (0.07 × 1440 = 100.8, truncated) and 63
        // px wide.
        setSquareSize(back_img, 0.07f, 0.044f);

        findViewById(R.id.back_button_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        ImageView iconAnimal = (ImageView) findViewById(R.id.animals);
        iconAnimal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // (int)(Math.random()*1000) gives 0 to 999, and the remainder picks an index: 537
                // % 2 = 1 selects pop2.
                playVoice(pop[(int) (Math.random() * 1000) % pop.length]);
                // Icons map to categories 1 to 6 in the order animals, family, scene, transport,
                // pirate, turtle; each later listener repeats this pattern with its own number.
                startSelectPaint(1);
            }
        });

        ImageView iconFamily = (ImageView) findViewById(R.id.family);
        iconFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(pop[(int) (Math.random() * 1000) % pop.length]);
                startSelectPaint(2);
            }
        });

        ImageView iconScene = (ImageView) findViewById(R.id.scene);
        iconScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(pop[(int) (Math.random() * 1000) % pop.length]);
                startSelectPaint(3);
            }
        });

        ImageView iconTransport = (ImageView) findViewById(R.id.transport);
        iconTransport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(pop[(int) (Math.random() * 1000) % pop.length]);
                startSelectPaint(4);
            }
        });

        ImageView iconPirate = (ImageView) findViewById(R.id.pirate);
        iconPirate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(pop[(int) (Math.random() * 1000) % pop.length]);
                startSelectPaint(5);
            }
        });

        ImageView iconTurtle = (ImageView) findViewById(R.id.turtle);
        iconTurtle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(pop[(int) (Math.random() * 1000) % pop.length]);
                startSelectPaint(6);
            }
        });
    }

    /**
     * Closes the activity when the intent has no extras or carries no profile.
     */
    public void setBundle() {

        Bundle b = getIntent().getExtras();
        if (b != null) {
            try {
                currentProfile = (Profile) b.getParcelable(PROFILE_KEY);
                // instanceof is false for null, so a missing profile also leads to finish(); an
                // exception from the read is only logged.
                if (!(currentProfile instanceof Profile)) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    /**
     * Any exception while building or starting the intent is logged and the menu stays open.
     */
    public void startSelectPaint(int category){

        try {
            Intent i = new Intent(this, SelectPaintActivity.class);
            // The category travels as a string, so category 4 is sent as "4".
            i.putExtra("category_type",""+category);
            i.putExtra("type_of_draw", "draw");
            i.putExtra("child_name", currentProfile);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Both sides scale with the square root of height × width, so the icon tracks screen area
     * rather than one dimension; results are truncated to whole pixels.
     */
    public void setSquareSize(ImageView imageView, float high, float wide){
        int size = GlobalValues.getScreenHeight()*GlobalValues.getScreenWidth();
        float heightpx = (float) (high*Math.sqrt(size));
        float widthpx = (float) (wide*Math.sqrt(size));
        imageView.getLayoutParams().height =  (int)heightpx;
        imageView.getLayoutParams().width =  (int)widthpx;
    }

    /**
     * Divides by the scaled density so the result can go straight to setTextSize, which takes sp.
     */
    public float pixelsToSp(float numberPixel) {
        int size = GlobalValues.getScreenHeight()*GlobalValues.getScreenWidth();
        float px = (float) (numberPixel*Math.sqrt(size));
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }


    @Override
    public void onBackPressed() {
        // Same random pick over three sounds: 537 % 3 = 0 selects whip1; finish() follows without
        // waiting for the sound.
        playVoice(whip[(int) (Math.random() * 1000) % whip.length]);
        finish();
    }


    /**
     * Loads one raw sound id into the shared player off the main thread; any exception inside the
     * try is ignored.
     */
    protected class SoundTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {

            AssetFileDescriptor descriptor = ctx.getResources().openRawResourceFd(params[0]);
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getDeclaredLength());
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.seekTo(0);
                        mediaPlayer.start();
                    }
                });
                descriptor.close();
            } catch (Exception e) {
            }

            return null;
        }
    }

    /**
     * A new task is created per call because an AsyncTask instance can run only once.
     */
    private void playVoice(int id) {
        new SoundTask().execute(id);
    }


    @Override
    protected void onStart() {
        // Reports this screen's start to Google Analytics, paired with the stop report in onStop.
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
        // Each time the screen returns to the foreground, runs UserAppsActivity's unlock call and
        // registers this activity with homeKeyLock before super.onResume().
        UserAppsActivity.unlockManager();
        UserAppsActivity.homeKeyLock.setCurrentActivity(this);

        super.onResume();
    }

}

/*
 * Shows a menu of six painting categories for a child profile. A tap plays a random pop sound and
 * starts SelectPaintActivity in "fill" mode with the chosen category number. The profile comes
 * from the launching intent through setBundle and is handed on unchanged. Sounds are played by
 * queuing a SoundTask that loads a raw resource into one MediaPlayer shared by the whole activity.
 * The back control plays a random whip sound before finishing.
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

public class FillPaintCategoryActivity extends Activity {
    /**
     * Key the launching intent must use for the Profile parcelable; the outgoing intent carries it
     * as "child_name" instead.
     */
    public static final String PROFILE_KEY = "child_profile";

    private Profile currentProfile;
    private LinearLayout backgroundContainer;
    private Context ctx;
    /**
     * Shared by every SoundTask, so starting a new sound resets and replaces the one loaded
     * before.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Sound pools for leaving the screen and for picking a category; an index is chosen at random
     * on each play.
     */
    private int[] whip = new int[]{R.raw.whip1, R.raw.whip2, R.raw.whip3};
    private int[] pop  = new int[]{R.raw.pop1, R.raw.pop2};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MyAnalytics) getApplication()).getTracker(MyAnalytics.TrackerName.APP_TRACKER);

        setContentView(R.layout.activity_fill_paint_category);

        // ctx is assigned before setBundle and before any listener exists, so SoundTask always
        // finds it set once a tap can happen.
        ctx = this;

        // Even if setBundle calls finish(), onCreate continues to the end, because finish() only
        // requests the close.
        setBundle();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // immersive sticky fullscreen, hiding navigation and status bars
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }

        backgroundContainer = (LinearLayout) findViewById(R.id.background);
        backgroundContainer.setBackgroundResource(R.drawable.background_of_paint);


        TextView title = (TextView) findViewById(R.id.title);
        // Text size derives from the screen area: on 1280x720 the square root is about 960, so
        // 0.05 gives 48 px, or 24 sp at a scaled density of 2.
        title.setTextSize(pixelsToSp(0.05f));

        ImageView back_img = (ImageView) findViewById(R.id.back_img);
        // On 1280x720 the back icon is 67 px high (0.07 × 960 = 67.2) and 42 px wide (0.044 × 960
        // = 42.24), after truncation.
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
                // A number from 0 to 999 modulo 2 picks one of the two pops; 998 gives index 0.
                playVoice(pop[(int) (Math.random()*1000)%pop.length]);
                // Category numbers run 1 to 6 down the list of icons; the listeners below differ
                // only in their view id and number.
                startSelectPaint(1);
            }
        });

        ImageView iconFamily = (ImageView) findViewById(R.id.family);
        iconFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(pop[(int) (Math.random()*1000)%pop.length]);
                startSelectPaint(2);
            }
        });

        ImageView iconScene = (ImageView) findViewById(R.id.scene);
        iconScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(pop[(int) (Math.random()*1000)%pop.length]);
                startSelectPaint(3);
            }
        });

        ImageView iconTransport = (ImageView) findViewById(R.id.transport);
        iconTransport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(pop[(int) (Math.random()*1000)%pop.length]);
                startSelectPaint(4);
            }
        });

        ImageView iconPirate = (ImageView) findViewById(R.id.pirate);
        iconPirate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(pop[(int) (Math.random()*1000)%pop.length]);
                startSelectPaint(5);
            }
        });

        ImageView iconTurtle = (ImageView) findViewById(R.id.turtle);
        iconTurtle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(pop[(int) (Math.random()*1000)%pop.length]);
                startSelectPaint(6);
            }
        });
    }

    /**
     * Finishes the activity if the intent has no extras, or if the parcelable under PROFILE_KEY is
     * null or not a Profile.
     */
    public void setBundle() {

        Bundle b = getIntent().getExtras();
        if (b != null) {
            try {
                currentProfile = (Profile) b.getParcelable(PROFILE_KEY);
                if (!(currentProfile instanceof Profile)) {
                    finish();
                }
            } catch (Exception e) {
                // A failed cast or read is logged without finishing the activity.
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    /**
     * Launches the picker in fill mode; exceptions are logged, so a failed launch leaves this menu
     * showing.
     */
    public void startSelectPaint(int category){

        try {
            Intent i = new Intent(this, SelectPaintActivity.class);
            // Sent as text: category 6 becomes "6".
            i.putExtra("category_type",""+category);
            i.putExtra("type_of_draw", "fill");
            i.putExtra("child_name", currentProfile);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * high and wide are fractions of the square root of the screen area, applied straight to the
     * view's layout params.
     */
    public void setSquareSize(ImageView imageView, float high, float wide){
        int size = GlobalValues.getScreenHeight()*GlobalValues.getScreenWidth();
        float heightpx = (float) (high*Math.sqrt(size));
        float widthpx = (float) (wide*Math.sqrt(size));
        imageView.getLayoutParams().height =  (int)heightpx;
        imageView.getLayoutParams().width =  (int)widthpx;
    }

    /**
     * Converts a fraction of that same root into sp by dividing the pixel value by the scaled
     * density.
     */
    public float pixelsToSp(float numberPixel) {
        int size = GlobalValues.getScreenHeight()*GlobalValues.getScreenWidth();
        float px = (float) (numberPixel*Math.sqrt(size));
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    @Override
    public void onBackPressed() {
        // 998 % 3 = 2 selects whip3; the activity finishes right away while the sound task is
        // still queued.
        playVoice(whip[(int) (Math.random()*1000)%whip.length]);
        finish();
    }

    /**
     * Runs on AsyncTask's background executor; reset, set data source and prepare happen there so
     * the click handler returns at once.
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
     * Each call makes a fresh task, since one AsyncTask instance cannot be executed twice.
     */
    private void playVoice(int id) {
        new SoundTask().execute(id);
    }


    @Override
    protected void onStart() {
        // Pairs with onStop so Google Analytics sees when this screen becomes visible and when it
        // stops.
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
        // The unlock and homeKeyLock registration are wrapped, so an exception from them is logged
        // and super.onResume() still runs.
        try{

            UserAppsActivity.unlockManager();
            UserAppsActivity.homeKeyLock.setCurrentActivity(this);
        } catch(Exception e){
            e.printStackTrace();
        }
        super.onResume();
    }
}

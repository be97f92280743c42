/*
 * Shows, full screen, the stills and mp4 clips saved in a child's Photos folder under the public
 * Pictures directory, starting at an index passed in the intent. The arrows, horizontal flings and
 * a delete all change one shared index into the file array, and every change goes through
 * setPicture. setPicture frees the previous bitmap and shows either a decoded still or a video
 * thumbnail with a play button that opens the clip in another activity. A delete first asks for
 * confirmation in a dialog activity; an OK result removes the file and lists the folder again.
 * Leaving plays a random whip sound on a background task and closes.
 */
package com.evlelor.game.yoob.models.camera.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.DialogActivity;
import com.evlelor.game.yoob.activities.UserAppsActivity;

import java.io.File;

public class ShowPhotoActivity2 extends Activity {

    /**
     * Intent extra keys; both values are read with getString, so the position must be sent as a
     * String.
     */
    public static final String CHILD_NAME = "child_name";
    public static final String IMAGE_POSITION = "position";
    private LinearLayout backgroundContainer;
    private String ChildName, ImagePosition;
    private ImageView ImageShow, LeftArrow, RightArrow;

    /**
     * Position indexes filelist, and every move wraps it back into 0 to length minus one;
     * screenWidth sizes the play button.
     */
    private int screenHeight, screenWidth, Position;

    private Bitmap bitmap;

    /**
     * Files of the Photos folder in the order listFiles returns them, replaced after each delete
     * so indices match what is on disk.
     */
    private File[] filelist;

    private BitmapFactory.Options options;
    private Context ctx;

    private GestureDetector swipeDetector;

    /**
     * One player shared by every sound task and reset before each new sound.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private int[] whip = {R.raw.whip1, R.raw.whip2, R.raw.whip3};

    ImageView PLAY_BUTTON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo_activity2);
        // Immersive sticky mode hides the navigation and status bars; these flags exist only from
        // KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        this.backgroundContainer = (LinearLayout) findViewById(R.id.background_img);
        ctx = this;
        this.ImageShow = (ImageView) findViewById(R.id.image_show);
        this.LeftArrow = (ImageView) findViewById(R.id.left_arrow);
        this.RightArrow = (ImageView) findViewById(R.id.right_arrow);
        this.PLAY_BUTTON = (ImageView) findViewById(R.id.play_button);
        swipeDetector = new GestureDetector(new Swipe());
        setBundle();
        screenHeight = GlobalValues.getScreenHeight();
        screenWidth = GlobalValues.getScreenWidth();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()+"/Yoob"+"/"+ChildName+"/Photos");
        filelist = dir.listFiles();
        // finish() in setBundle does not end onCreate: without extras or pictures nothing is shown.
        if (filelist == null || filelist.length == 0 || ImagePosition == null) {
            finish();
            return;
        }
        options = new BitmapFactory.Options();
        // Stills decode at half width and half height, a quarter of the pixels, so a 4000x3000
        // photo becomes 2000x1500.
        options.inSampleSize = 2;
        // the passed position counts from the end of the file list
        Position = filelist.length - 1 - Integer.parseInt(ImagePosition);
        // For example, 5 files and position "0" give index 4, the last listed file; a position
        // that is not a number throws at the parse above.
        setPicture(Position);
        RightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Position++;
                // Wraps past the last file to index 0, so with 5 files 4 + 1 = 5 and 5 % 5 = 0.
                Position = Position % filelist.length;
                setPicture(Position);
            }
        });

        LeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Position--;
                // Stepping back from index 0 gives -1, which is replaced by the last index; the
                // modulo then leaves it unchanged.
                Position = Position < 0 ? (filelist.length - 1) : Position;
                Position = Position % filelist.length;
                setPicture(Position);
            }
        });

        findViewById(R.id.background).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, the down event included, so the detector
                // receives the whole gesture it needs to report a fling.
                swipeDetector.onTouchEvent(event);
                return true;
            }
        });

        // Sizes scale with the square root of the screen area; see setSquareSize for a worked
        // example.
        setSquareSize((ImageView) findViewById(R.id.back_img), 0.07f, 0.044f);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setSquareSize((ImageView) findViewById(R.id.delete_button), 0.085f, 0.152f);
        findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askToDelete();
            }
        });
    }

    /**
     * A missing child-name extra makes getString return null, which fails the instanceof test; a
     * missing position stays null and is caught by onCreate.
     */
    public void setBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                this.ChildName = bundle.getString(CHILD_NAME);
                this.ImagePosition = bundle.getString(IMAGE_POSITION);
                if (!(this.ChildName instanceof String)) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    public void setPicture(final int pos) {
        // The old bitmap is recycled before the next one is decoded, and the ImageView gets the
        // new one at the end of this same call.
        if(bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
        // The type test is the last three characters of the path and is case-sensitive: a name
        // ending in "mp4" is treated as video, anything else is decoded as an image.
        if (filelist[pos].toString().substring(filelist[pos].toString().length() - 3).equals("mp4")) {
            bitmap = ThumbnailUtils.createVideoThumbnail(filelist[pos].toString(), MediaStore.Video.Thumbnails.MINI_KIND);
            // The play button is a square 20% of the screen width, 216 px on a 1080 px wide
            // screen; its listener captures pos, so it starts the clip shown when it was set.
            PLAY_BUTTON.getLayoutParams().height = (int) (screenWidth * .2);
            PLAY_BUTTON.getLayoutParams().width = (int) (screenWidth * .2);
            PLAY_BUTTON.setBackgroundResource(R.drawable.play_button);
            PLAY_BUTTON.setVisibility(View.VISIBLE);
            PLAY_BUTTON.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVideo(filelist[pos].toString());
                }
            });
        } else {
            // decodeFile returns null for a file it cannot decode, which leaves the view empty.
            bitmap = BitmapFactory.decodeFile(filelist[pos].toString(), options);
            PLAY_BUTTON.setVisibility(View.GONE);
        }
        ImageShow.setImageBitmap(bitmap);
    }


    /**
     * Sets both layout dimensions as fractions of the square root of the screen's pixel area, so
     * sizes follow screen size the same way in either orientation. On 1080x1920 the root is 1440,
     * so 0.07 and 0.044 give 100 px high and 63 px wide after truncation.
     */
    public void setSquareSize(ImageView IMAGE, float HEIGHT, float WIDTH) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int ScreenArea = metrics.heightPixels * metrics.widthPixels;
        float height = (float) (HEIGHT * Math.sqrt(ScreenArea));
        float width = (float) (WIDTH * Math.sqrt(ScreenArea));
        IMAGE.getLayoutParams().height = (int) height;
        IMAGE.getLayoutParams().width = (int) width;
    }

    public void deleteItem(int pos) {
        File file = new File(filelist[pos].toString());
        file.delete();
        // Listing the folder again keeps filelist in step with the disk; files after the deleted
        // one shift down one index.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()+"/Yoob"+"/"+ChildName+"/Photos");
        filelist = dir.listFiles();
    }

    public void startVideo(String videoPath) {
        Intent videoPlayer = new Intent(ShowPhotoActivity2.this, PlayVideoActivity.class);
        videoPlayer.putExtra("landscape", true);
        videoPlayer.putExtra("video_path", videoPath);
        startActivity(videoPlayer);
    }

    @Override
    protected void onResume() {
        // Each resume tells the home-key lock in UserAppsActivity that this activity is current; a
        // failure refreshing GlobalValues is printed and ignored.
        UserAppsActivity.unlockManager();
        UserAppsActivity.homeKeyLock.setCurrentActivity(this);
        try {
            GlobalValues.setValues(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    private void askToDelete() {
        try {
            Intent i = new Intent(this, DialogActivity.class);
            i.putExtra("dialog_type", 3);
            i.putExtra("dialog_body", getString(R.string.delete) + " ?");
            i.putExtra("dialog_button_text", getString(R.string.delete));
            i.putExtra("dialog_button_text2", getString(R.string.dontdelete));
            // Request code 125; the answer arrives in onActivityResult.
            startActivityForResult(i, 125);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any child activity returning RESULT_OK deletes the
        // file at Position.
        if (resultCode == RESULT_OK) {
            deleteItem(Position);
            // If the folder is empty after the delete, the viewer closes; otherwise the picture
            // that followed now has the same index, which wraps within the shorter list.
            if (filelist.length != 0) {
                // Deleting index 4 of 5 leaves 4 files, and 4 % 4 = 0 shows the first one.
                Position = Position % filelist.length;
                setPicture(Position);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            GlobalValues.setValues(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The arrows are resized only here, on a configuration change, and the current item is
        // redrawn afterwards.
        setSquareSize((ImageView) findViewById(R.id.delete_button), 0.085f, 0.152f);
        setSquareSize((ImageView) findViewById(R.id.left_arrow), 0.075f, 0.075f);
        setSquareSize((ImageView) findViewById(R.id.right_arrow), 0.075f, 0.075f);
        setPicture(Position);
    }

    @Override
    public void onBackPressed() {
        // Math.random() * 1000 truncates to 0..999 and % 3 picks one of the three sounds, so
        // 0.4567 gives 456 and index 0. The sound runs on a background task, so finish() does not
        // wait for it.
        playVoice(whip[(int) (Math.random() * 1000) % whip.length]);
        finish();
    }

    private void playVoice(int resourceId) {
        new SoundTask().execute(resourceId);
    }

    /**
     * Plays one raw resource on the shared player off the main thread.
     */
    protected class SoundTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(params[0]);
            try {
                // reset returns the player to idle so a new source can be set on each press; any
                // failure in this block is swallowed and no sound plays.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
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
        // Reports the start and stop of this screen to Google Analytics.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    public class Swipe extends GestureDetector.SimpleOnGestureListener {

        /**
         * Read once, when the listener is built in onCreate.
         */
        private float swipeMinDistance = GlobalValues.getSwipeMinDistance();

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean flag = false;

            // A fling needs horizontal travel above swipeMinDistance and horizontal speed above
            // 100 pixels per second; a leftward fling moves to the previous index and wraps to the
            // last.
            if ((e1.getX() - e2.getX() > this.swipeMinDistance) && (Math.abs(velocityX) > 100)) {
                Position--;
                Position = Position < 0 ? (filelist.length - 1) : Position;
                Position = Position % filelist.length;
                setPicture(Position);
                flag = true;
            } else if ((e2.getX() - e1.getX() > this.swipeMinDistance) && (Math.abs(velocityX) > 100)) {
                Position++;
                Position = Position % filelist.length;
                setPicture(Position);
            }

            return flag;
        }
    }
}

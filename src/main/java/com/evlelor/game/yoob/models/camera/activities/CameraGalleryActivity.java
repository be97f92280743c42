/*
 * Shows the child's camera folder as a thumbnail grid in reverse order. onCreate reads the child's
 * name from the intent and attaches PhotosAdapter to the grid. onResume registers the screen with
 * the home-key lock and calls refreshGallery, which lists the folder into filelist and redraws.
 * The adapter reads filelist from back to front and decodes each cell's thumbnail as it is drawn;
 * a tap hands the cell's position to ShowPhotoActivity2, which applies the same reversal. onStart
 * and onStop pair up the analytics reports for the screen.
 */
package com.evlelor.game.yoob.models.camera.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;

import java.io.File;

/**
 * The child's photos and videos (Pictures/Yoob/<child name>/Photos) as a grid of thumbnails.
 * A tap opens ShowPhotoActivity2 at that file.
 */
public class CameraGalleryActivity extends Activity {

    public static final String CHILD_NAME = "child_name";
    private String childName;
    /**
     * Starts empty, so the grid can count its cells before the first refresh in onResume.
     */
    private File[] filelist = new File[0];
    private GridView gallery;
    private PhotosAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_gallery);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, hides the navigation and status bars in sticky immersive mode,
            // so a swipe shows them only briefly.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        setBundle();
        gallery = (GridView) findViewById(R.id.gallery);
        adapter = new PhotosAdapter();
        gallery.setAdapter(adapter);

        findViewById(R.id.back_button_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            childName = bundle.getString(CHILD_NAME);
            // A null name fails the instanceof test, so a missing name, like missing extras,
            // finishes the screen.
            if (!(childName instanceof String)) {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Lists the folder again, so shots taken and files deleted in the viewer show on return.
     */
    public void refreshGallery() {
        // The path includes the child's name, so each child has a separate folder.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Yoob" + "/" + childName + "/Photos");
        File[] files = dir.listFiles();
        // A missing folder lists as null: nothing taken yet.
        filelist = files != null ? files : new File[0];
        adapter.notifyDataSetChanged();
    }

    /**
     * The viewer shows filelist[length - 1 - position], so cell i holds that file and passes i.
     */
    public void openPicture(int position) {
        Intent intent = new Intent(this, ShowPhotoActivity2.class);
        intent.putExtra(ShowPhotoActivity2.CHILD_NAME, childName);
        intent.putExtra(ShowPhotoActivity2.IMAGE_POSITION, String.valueOf(position));
        startActivity(intent);
    }

    private class PhotosAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filelist.length;
        }

        @Override
        public Object getItem(int position) {
            // Cell 0 shows the last listed file: with 3 files, cells 0, 1 and 2 show filelist[2],
            // [1] and [0].
            return filelist[filelist.length - 1 - position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View cell = convertView;
            if (cell == null) {
                // A recycled cell is filled again below, so each bind redraws its image and its
                // video mark.
                cell = getLayoutInflater().inflate(R.layout.camera_gallery_item, parent, false);
            }
            ImageView thumbnail = (ImageView) cell.findViewById(R.id.thumbnail);
            View videoMark = cell.findViewById(R.id.video_mark);
            String path = ((File) getItem(position)).toString();
            // The same test as the viewer's: a name ending in "mp4" is a video.
            if (path.endsWith("mp4")) {
                // MICRO_KIND asks for the smallest frame thumbnail of the video.
                thumbnail.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND));
                videoMark.setVisibility(View.VISIBLE);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A cell is a third of the screen, so an eighth of each side is plenty.
                options.inSampleSize = 8;
                // A 4000 by 3000 photo decodes here as a 500 by 375 bitmap.
                thumbnail.setImageBitmap(BitmapFactory.decodeFile(path, options));
                videoMark.setVisibility(View.GONE);
            }
            // The listener is set on every bind, so a recycled cell opens the position it now
            // shows.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPicture(position);
                }
            });
            return cell;
        }
    }

    @Override
    protected void onResume() {
        // These use static members of UserAppsActivity; any exception from them is printed, and
        // the gallery still refreshes.
        try {
            UserAppsActivity.unlockManager();
            UserAppsActivity.homeKeyLock.setCurrentActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshGallery();
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Reported on start and on stop, so analytics can measure the span in which the screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}

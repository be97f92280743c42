/*
 * Lists the files of one child's Drawings folder in a GridView, newest first. The list is built
 * once in onCreate, and DrawingsAdapter reads it by position. Each cell is a third of the grid's
 * width tall, and its file is decoded at a quarter of its size every time the cell is shown. Cells
 * have no tap action; the back button finishes the screen.
 */
package com.evlelor.game.yoob.models.paint.activities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The drawings that PaintActivity saved for the child named CHILD_NAME, in
 * Pictures/Yoob/<name>/Drawings, newest first. Hidden files such as .nomedia are left out.
 */
public class PaintGallery extends Activity {
    public static final String CHILD_NAME = "child_name";

    /**
     * Filled once in onCreate and only read by the adapter afterwards.
     */
    private List<File> drawings = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint_gallery);

        findViewById(R.id.back_button_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String childName = getIntent().getStringExtra(CHILD_NAME);
        // listFiles returns null when the folder is missing or unreadable, hence the check below;
        // the grid is then empty.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Yoob/" + childName + "/Drawings").listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.getName().startsWith(".")) {
                    drawings.add(file);
                }
            }
        }
        // the names are SIGN_yyyyMMdd_HHmmss.jpeg, so the newest has the greatest name
        Collections.sort(drawings, Collections.reverseOrder());

        ((GridView) findViewById(R.id.gallery)).setAdapter(new DrawingsAdapter());
    }

    private class DrawingsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return drawings.size();
        }

        @Override
        public Object getItem(int position) {
            return drawings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled ImageView is reused when one is given; otherwise a new one is made.
            ImageView image = convertView != null ? (ImageView) convertView : new ImageView(PaintGallery.this);
            // A third of the grid's width: a 900 px grid gives 300 px tall cells. Before layout
            // the width is 0, so the height falls back to WRAP_CONTENT.
            int size = parent.getWidth() / 3;
            image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    size > 0 ? size : AbsListView.LayoutParams.WRAP_CONTENT));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options thumbnail = new BitmapFactory.Options();
            // inSampleSize 4 keeps every fourth pixel in each direction, so a 2000×1600 drawing
            // becomes 500×400, a sixteenth of the memory.
            thumbnail.inSampleSize = 4;
            try {
                // A read or decode failure is only printed, and the cell is still returned.
                FileInputStream in = new FileInputStream(drawings.get(position));
                image.setImageBitmap(BitmapFactory.decodeStream(in, null, thumbnail));
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }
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
}

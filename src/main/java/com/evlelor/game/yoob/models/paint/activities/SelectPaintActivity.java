/*
 * Builds a row of thumbnails for one paint category and starts FillPaintActivity with the picture
 * that is tapped. onCreate reads the Profile, draw type and category from the extras, finishing on
 * any failure, and takes the category's row of PICTURES. Each thumbnail's click passes its
 * drawable id, the draw type and the Profile on to the paint screen.
 */
package com.evlelor.game.yoob.models.paint.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.profile.Profile;

/**
 * Shows the pictures of one category ("category_type" "1" to "6": animals, family, scene,
 * transport, pirate, turtle) and opens the picked one in FillPaintActivity, to be filled by taps
 * ("type_of_draw" "fill") or drawn over ("draw"). The category screens send the Profile itself
 * under "child_name".
 */
public class SelectPaintActivity extends Activity {
    public static final String CATEGORY_KEY = "category_type";
    public static final String TYPE_KEY = "type_of_draw";
    public static final String CHILD_KEY = "child_name";

    /**
     * The row index is the category minus one, so "1" gives the first row; rows differ in length,
     * so a category shows two or three pictures.
     */
    private static final int[][] PICTURES = {
            {R.drawable.paint_animals_1, R.drawable.paint_animals_2, R.drawable.paint_animals_3},
            {R.drawable.paint_family_1, R.drawable.paint_family_2},
            {R.drawable.paint_scene_1, R.drawable.paint_scene_2},
            {R.drawable.paint_transport_1, R.drawable.paint_transport_2},
            {R.drawable.paint_pirate_1, R.drawable.paint_pirate_2},
            {R.drawable.paint_turtle_1, R.drawable.paint_turtle_2}};

    private Profile currentProfile;
    /**
     * Passed on unchanged; FillPaintActivity treats only "draw" as drawing.
     */
    private String typeOfDraw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_paint);

        int category;
        try {
            // Missing extras make b null, and a missing or non-numeric category makes parseInt
            // throw NumberFormatException; both end in the catch, which finishes.
            Bundle b = getIntent().getExtras();
            currentProfile = (Profile) b.getParcelable(CHILD_KEY);
            typeOfDraw = b.getString(TYPE_KEY);
            category = Integer.parseInt(b.getString(CATEGORY_KEY));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            // The return is needed because finish() does not stop onCreate.
            return;
        }

        findViewById(R.id.back_button_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout pictures = (LinearLayout) findViewById(R.id.pictures);
        BitmapFactory.Options thumbnail = new BitmapFactory.Options();
        // inSampleSize 4 keeps a quarter of the width and of the height: a 1200×1600 picture is
        // decoded as 300×400.
        thumbnail.inSampleSize = 4;
        for (final int imgID : PICTURES[category - 1]) {
            ImageView picture = new ImageView(this);
            picture.setImageBitmap(BitmapFactory.decodeResource(getResources(), imgID, thumbnail));
            // Width 0 with weight 1 gives every picture an equal share of the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // Raw pixels, not scaled by screen density.
            params.setMargins(8, 8, 8, 8);
            picture.setLayoutParams(params);
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPaint(imgID);
                }
            });
            pictures.addView(picture);
        }
    }

    private void startPaint(int imgID) {
        Intent i = new Intent(this, FillPaintActivity.class);
        i.putExtra(FillPaintActivity.IMAGE_KEY, imgID);
        i.putExtra(TYPE_KEY, typeOfDraw);
        // The Profile is passed on under the same key it arrived with.
        i.putExtra(CHILD_KEY, currentProfile);
        startActivity(i);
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

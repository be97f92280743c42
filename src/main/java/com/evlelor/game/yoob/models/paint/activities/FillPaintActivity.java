/*
 * Paint screen for one picture. onCreate picks the surface from the type extra, adds it to the
 * body frame and builds a row of colour circles; a tap on a circle sets the colour on whichever
 * surface exists. The surface calls IPaint.removeLoading once it has drawn, which hides the
 * loading screen and sets loaded. Together, stopped and loaded decide whether onResume redraws:
 * only after a stop, and only if the first drawing had finished.
 */
package com.evlelor.game.yoob.models.paint.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.interfaces.IPaint;
import com.evlelor.game.yoob.models.paint.ui.CircleButton;
import com.evlelor.game.yoob.models.paint.ui.DrawingSurface;
import com.evlelor.game.yoob.models.paint.ui.FillDrawingSurface;

/**
 * Shows the picture IMAGE_KEY (a drawable id) on a FillDrawingSurface, where a tap fills a region,
 * or, when "type_of_draw" is "draw", on a DrawingSurface, where the finger draws over it. A row of
 * colour circles picks the colour. The loading screen covers everything until the surface has
 * drawn the picture.
 */
public class FillPaintActivity extends Activity implements IPaint {
    /**
     * A missing extra gives 0, which is passed to the surface unchanged.
     */
    public static final String IMAGE_KEY = "img_id";
    // set while a flood fill of FillDrawingSurface runs
    public static boolean locked = false;

    /**
     * Each string is parsed for the colour a tap applies and is also given to CircleButton; the
     * order here is the order of the circles.
     */
    private String[] colors = {"#000000", "#FF0000", "#FF6A00", "#FFD800", "#4CFF00",
            "#00FF90", "#0094FF", "#0026FF", "#B200FF", "#FF00DC", "#7F3300", "#FF7FB6"};
    private FillDrawingSurface fillSurface;
    private DrawingSurface drawSurface;
    /**
     * Set in onStop and cleared once a redraw has been scheduled.
     */
    private boolean stopped = false;
    /**
     * True only after removeLoading, so a stop that comes during loading schedules no redraw.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_paint);

        int imgID = getIntent().getIntExtra(IMAGE_KEY, 0);
        FrameLayout body = (FrameLayout) findViewById(R.id.body);
        // Any other value, including a missing extra, gives the fill surface; "draw".equals(...)
        // handles null without a check.
        if ("draw".equals(getIntent().getStringExtra(SelectPaintActivity.TYPE_KEY))) {
            drawSurface = new DrawingSurface(this, imgID, this);
            body.addView(drawSurface);
        } else {
            fillSurface = new FillDrawingSurface(this, imgID, this);
            body.addView(fillSurface);
        }

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout colorsRow = (LinearLayout) findViewById(R.id.colors);
        // 44 dp in pixels, cut down to an int: at density 2.0 this is 88 px.
        int circleSize = (int) (getResources().getDisplayMetrics().density * 44);
        for (int i = 0; i < colors.length; i++) {
            // A final copy for the listener, so each circle keeps its own colour.
            final int color = Color.parseColor(colors[i]);
            CircleButton circle = new CircleButton(this);
            circle.setProperties(circleSize, "#e6e7e8", colors[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(circleSize, circleSize);
            // Left margin only, a fifth of the circle: 88 / 5 = 17 px with integer division.
            params.setMargins(circleSize / 5, 0, 0, 0);
            circle.setLayoutParams(params);
            circle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exactly one of the two surfaces is non-null, as chosen in onCreate.
                    if (fillSurface != null) {
                        fillSurface.setPaintColor(color);
                    } else {
                        drawSurface.setPaintColor(color);
                    }
                }
            });
            colorsRow.addView(circle);
        }
    }

    @Override
    public void removeLoading() {
        ViewGroup loadingFrame = (ViewGroup) findViewById(R.id.loading_screen);
        // The views are removed and the frame is hidden so it no longer covers the surface.
        loadingFrame.removeAllViews();
        loadingFrame.setVisibility(View.GONE);
        loaded = true;
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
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
        // the surface comes back empty after a stop: show the kept picture again
        if (stopped && loaded) {
            // The redraw runs 150 ms later on the main thread, through a Handler made there.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (fillSurface != null) {
                        fillSurface.draw();
                    } else {
                        drawSurface.refresh();
                    }
                }
            }, 150);
            // Cleared at once, so a later resume without a new stop schedules nothing.
            stopped = false;
        }
    }
}

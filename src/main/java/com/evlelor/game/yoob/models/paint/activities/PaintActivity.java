/*
 * Runs a full-screen drawing screen for one child profile, read from the launching intent, and
 * saves finished pictures to shared storage. onCreate builds the DrawingSurface and the header
 * buttons, then fills a pop-up tool bar that shows either a row of color circles or a row of
 * brush-size circles. Footer buttons switch between brush, pencil and eraser, and each one changes
 * the surface's stroke and color. Both header actions ask for confirmation through DialogActivity,
 * and the shared exit flag tells onActivityResult whether to leave or to save. A saved picture is
 * written to disk, the canvas is cleared, and the gallery screen opens.
 */
package com.evlelor.game.yoob.models.paint.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.DialogActivity;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.analytics.MyAnalytics;
import com.evlelor.game.yoob.models.paint.ui.CircleButton;
import com.evlelor.game.yoob.models.paint.ui.DrawingSurface;
import com.evlelor.game.yoob.models.videoplayer.listener.HideListener;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * updateUI must run before buildColorsList and buildBrushSizesList, because it sets toolBarHeight
 * and the screen sizes that both builders use to size the circles.
 */
public class PaintActivity extends Activity {
    public static final String PROFILE_KEY = "child_profile";
    /**
     * Index i here is brush size i, with stroke SMALLEST_STROKE * (i + 1), and
     * updateSelectedBrushes relies on that order.
     */
    CircleButton[] brushCircles;
    /**
     * Parallel to colors, so colorCircles[i] always paints colors[i].
     */
    CircleButton[] colorCircles;
    private DrawingSurface paper;
    // the frame the contains all the body
    private FrameLayout body;
    // the returning arrow
    private ImageView headerArrow;
    // new paper button
    private ImageView headerNewPageButton;
    private ImageView cleanButton;
    // user generated interface variables
    private FrameLayout brushSizesFrame;
    private FrameLayout colorsSelectFrame;
    private View toolBarContainer;
    // state variables
    private ToolBarType currentToolBarType;
    /**
     * Stays true from the first eraser click until brush, pencil or a color pick ends erasing.
     */
    private boolean eraserIsClicked = false;
    /**
     * Holds the color in use before erasing began, and is only meaningful while eraserIsClicked is
     * true.
     */
    private int lastPaintColor;
    // animations
    private Animation fadeIn, fadeOut;
    private HideListener fadeOutListener;
    /**
     * Duration in milliseconds for both the fade-in and the fade-out of the tool bar.
     */
    private int animationDuration = 800;
    /**
     * Tracks the tool bar's visibility in code, and showToolBar and hideToolBar both check it so
     * neither starts its fade twice.
     */
    private boolean toolBarIsShown = false;
    /**
     * Lets the first show go ahead before fadeOut has ever run, since an animation that never
     * started does not report hasEnded.
     */
    private boolean firstTime = true;
    // app data
    private ProfilesManager profilesManager;
    private Profile currentProfile;
    private String packageName;
    /**
     * Set in onStop so that onResume knows to refresh the canvas after the app comes back.
     */
    private boolean stopped = false;
    // screen sizes
    private int screenHeight, screenWidth, toolBarHeight;

    // colors and footer tools
    private String[] colors = {"#000000", "#FF7F7F", "#FFB27F", "#FFE97F",
            "#DAFF7F", "#A5FF7F", "#7FFFC5", "#7FC9FF", "#7F92FF", "#A17FFF",
            "#D67FFF", "#FF7FED", "#FF7FB6", "#FFFFFF", "#FF0000", "#FF6A00",
            "#FFD800", "#B6FF00", "#4CFF00", "#00FF90", "#0094FF", "#0026FF",
            "#4800FF", "#B200FF", "#FF00DC", "#FF006E", "#7F0000", "#7F3300",
            "#7F6A00", "#5B7F00", "#267F00", "#007F7F", "#004A7F", "#00137F",
            "#21007F", "#57007F", "#7F006E", "#7F0037"};
    /**
     * footerButtons and footerButtonsNames are parallel: entry i of the names is the prefix of the
     * drawable for button i, so both arrays must keep the same order and length.
     */
    private int[] footerButtons = {R.id.brush, R.id.pencil, R.id.eraser};
    private String[] footerButtonsNames = {"brush", "pencil",
            "eraser"};
    // total number of brushes
    public final int TOTAL_BRUSH_SIZES = 5;
    private final String CIRCLE_STROKE_COLOR = "#e6e7e8";
    private final String CIRCLE_BRUSH_COLOR = "#b1b4b6";
    private final String SELECTED_CIRCLE_STROKE_COLOR = "#FEED21";
    private final String SELECTED_CIRCLE_BRUSH_COLOR = "#FFFFFF";
    /**
     * True while the exit dialog is open and false while the save dialog is open; both dialogs use
     * request code 125, so this flag is the only thing that tells their results apart.
     */
    private boolean exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MyAnalytics) getApplication()).getTracker(MyAnalytics.TrackerName.APP_TRACKER);
        setContentView(R.layout.paint_activity);
        // Records this activity's class name in a static field of UserAppsActivity.
        UserAppsActivity.RETURN_ACTIVITY = this.getClass().getName();

        try {
            // Must run before updateUI, because updateUI reads the screen sizes from GlobalValues.
            GlobalValues.setValues(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // initialize current profile
        setBundle();

        // immersive sticky fullscreen with hidden navigation on API level 19 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }

        // get profile manager
        profilesManager = new ProfilesManager(this);

        // set the package name
        packageName = getPackageName();

        body = (FrameLayout) findViewById(R.id.body);
        toolBarContainer = (View) findViewById(R.id.tool_bar);
        headerArrow = new ImageView(this);
        headerNewPageButton = new ImageView(this);

        paper = new DrawingSurface(this);
        paper.setDrawingCacheEnabled(true);

        colorsSelectFrame = (FrameLayout) findViewById(R.id.colors_select);
        brushSizesFrame = (FrameLayout) findViewById(R.id.brush_sizes);
        cleanButton = (ImageView) findViewById(R.id.paper);
        // animations
        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(animationDuration);
        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(animationDuration);

        fadeOutListener = new HideListener(toolBarContainer);
        fadeOut.setAnimationListener(fadeOutListener);

        headerArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askToExit();
            }
        });

        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paper.clearCanvas();
            }
        });


        // set the button images
        headerArrow.setImageResource(R.drawable.paint_back_button);
        headerArrow.setScaleType(ImageView.ScaleType.FIT_XY);

        headerNewPageButton.setImageResource(R.drawable.new_paint_button);
        headerNewPageButton.setScaleType(ImageView.ScaleType.FIT_XY);

        // update layout
        updateUI();

        try {
            // In a FrameLayout the children are drawn in the order they were added, so the paper
            // goes first and both header buttons sit above it.
            body.removeAllViews();
            body.addView(paper);
            body.addView(headerArrow);
            body.addView(headerNewPageButton);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // build color and brush select cirlces
        buildColorsList();
        buildBrushSizesList();

        // Posting to the paper defers this until the view is attached to the window and the
        // message queue runs it.
        paper.post(new Runnable() {
            @Override
            public void run() {
                try {
                    updateToolBarClickEvents();
                    // hide tools on screen click
                    paper.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (toolBarIsShown) {
                                hideToolBar();
                            }
                            // Returning false lets the touch carry on to the surface, so a tap
                            // that closes the tool bar also draws.
                            return false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        headerNewPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tapping the new-page button on a blank paper does nothing; only a drawn
                    // paper leads to the save dialog.
                    if (paper.isDrawn()) {
                        // ask to save
                        askToSave();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The loading overlay is emptied and hidden only after the whole setup has finished.
        FrameLayout loadingFrame = (FrameLayout) findViewById(R.id.loading_screen);
        loadingFrame.removeAllViews();
        loadingFrame.setVisibility(View.GONE);
    }


    /**
     * Lays the color circles in one row, each in a square cell. With toolBarHeight 87, circleSize
     * is (int)(87 * 0.75) = 65, the left margin is 13, the top margin is (int)((87 - 65) * 0.5) =
     * 11, and each cell is 78 px wide, so circle 2 starts at 13 + 78 * 2 = 169.
     */
    private void buildColorsList() {
        int totalColors = colors.length;

        // drawing circles
        final float circleSize = (int) ((toolBarHeight) * 0.75);
        int circleLeftMargin = (int) (circleSize * 0.2);
        int circleTopMargin = (int) ((toolBarHeight - circleSize) * 0.5f);
        colorCircles = new CircleButton[totalColors];

        for (int i = 0; i < totalColors; i++) {
            // The loop index is copied into a final local so each click listener keeps its own
            // position.
            final int currentPosition = i;
            colorCircles[i] = new CircleButton(this);
            colorCircles[i].setProperties((int) circleSize, CIRCLE_STROKE_COLOR,
                    colors[i]);

            FrameLayout.LayoutParams params
                    = new FrameLayout.LayoutParams((int) (circleSize + circleLeftMargin),
                    (int) (circleSize + circleLeftMargin));
            params.setMargins((int) (circleLeftMargin + ((circleSize + circleLeftMargin) * i)),
                    circleTopMargin, 0, 0);
            colorCircles[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelectedColors(currentPosition);
                    // The same hex string drawn in the circle becomes the paint color, so the
                    // swatch and the stroke always match. A color picked with the eraser on
                    // ends it, so brush or pencil keep this color.
                    paper.setPaintColor(Color.parseColor(colors[currentPosition]));
                    eraserIsClicked = false;
                }
            });

            // add to interface
            colorCircles[i].setLayoutParams(params);
            colorsSelectFrame.addView(colorCircles[i]);
        }
    }

    /**
     * Spreads TOTAL_BRUSH_SIZES circles across the width with growing diameters. With screenWidth
     * 1280 and toolBarHeight 87, margins is 51, the circle sizes are 13, 26, 39, 52 and 65, each
     * slot is (1280 - 51) / 5 = 245 px, and the left edges are 25, 270, 515, 760 and 1005.
     */
    private void buildBrushSizesList() {
        int margins = (int) (screenWidth * 0.04);
        final int maxCircleSize = (int) ((toolBarHeight) * 0.75);
        int firstCircleSize = maxCircleSize / TOTAL_BRUSH_SIZES;
        int circleFrameWidth = (screenWidth - margins) / (TOTAL_BRUSH_SIZES);
        int firstCircleMargin = margins / 2;

        brushCircles = new CircleButton[TOTAL_BRUSH_SIZES];

        // drawing circles
        for (int i = 0; i < TOTAL_BRUSH_SIZES; i++) {
            final int position = i;
            final int circleSize = (firstCircleSize * (i + 1));
            brushCircles[i] = new CircleButton(this);
            brushCircles[i].setProperties(circleSize, CIRCLE_STROKE_COLOR,
                    CIRCLE_BRUSH_COLOR);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(toolBarHeight,
                    circleFrameWidth);
            // The top margin centers each circle on the bar's height; the smallest, 13 px, gets
            // (87 - 13) / 2 = 37.
            params.setMargins(firstCircleMargin, (toolBarHeight - circleSize) / 2, 0, 0);

            // set click listeners
            brushCircles[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelectedBrushes(position);
                    // Position 0 to 4 gives 1 to 5 times SMALLEST_STROKE. In eraser mode the color
                    // stays white, so this also resizes the eraser.
                    paper.setPaintStroke(DrawingSurface.SMALLEST_STROKE * (position + 1));
                }
            });

            brushCircles[i].setPadding(25, 0, 0, 0);
            brushCircles[i].setLayoutParams(params);
            // add to interface
            brushSizesFrame.addView(brushCircles[i]);

            // update margin for the next circle
            firstCircleMargin += circleFrameWidth;
        }
    }

    /**
     * Called from the post in onCreate, so the footer buttons only react once the paper has been
     * posted to.
     */
    private void updateToolBarClickEvents() {
        findViewById(R.id.brush).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                paper.setPaintStroke(DrawingSurface.SMALLEST_STROKE);
                // Brush and pencil both restore the color saved before erasing, so the user gets
                // back the color from before the eraser.
                if (eraserIsClicked) {
                    paper.setPaintColor(lastPaintColor);
                    eraserIsClicked = false;
                }
                updateToolBarButtons(v.getId());
                showToolBar(ToolBarType.BRUSH_SIZES);
            }
        });

        findViewById(R.id.pencil).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                paper.setPaintStroke(DrawingSurface.PENCIL_STROKE);
                if (eraserIsClicked) {
                    paper.setPaintColor(lastPaintColor);
                    eraserIsClicked = false;
                }
                updateToolBarButtons(v.getId());
                hideToolBar();
            }
        });


        findViewById(R.id.eraser).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The color is saved only on the first eraser click; a second click would
                // otherwise save white as the color to restore.
                if (!eraserIsClicked) {
                    lastPaintColor = paper.getPaintColor();
                    eraserIsClicked = true;
                }
                updateToolBarButtons(v.getId());
                paper.setPaintColor(Color.WHITE);
                paper.setPaintStroke(DrawingSurface.ERASER_STROKE);
                // The eraser opens the brush-size row, so the eraser width can be picked from the
                // same circles.
                showToolBar(ToolBarType.BRUSH_SIZES);
            }
        });


        findViewById(R.id.colors_select_button).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showToolBar(ToolBarType.COLORS_SELECT);
                    }
                });
    }

    /**
     * Swaps which inner frame is visible without touching the tool bar container's own visibility
     * or fade.
     */
    private void showColorsSelect() {
        if (currentToolBarType != ToolBarType.COLORS_SELECT) {
            brushSizesFrame.setVisibility(View.GONE);
            colorsSelectFrame.setVisibility(View.VISIBLE);
        }
    }

    private void showBrushSizes() {
        if (currentToolBarType != ToolBarType.BRUSH_SIZES) {
            colorsSelectFrame.setVisibility(View.GONE);
            brushSizesFrame.setVisibility(View.VISIBLE);
        }
    }

    private void cleanCanvas() {
    }


    /**
     * Shows the tool bar with the chosen frame. The frame is not swapped while a fade-out is
     * running, so the closing bar keeps its content. The fade-in starts only if the bar is hidden
     * and the last fade-out has ended, or on the very first show.
     */
    private void showToolBar(ToolBarType type) {
        // no need to show the other view if the fadeOut is still in progress
        if (!fadeOutListener.inProgress()) {
            if (type == ToolBarType.COLORS_SELECT) {
                showColorsSelect();
            } else if (type == ToolBarType.BRUSH_SIZES) {
                showBrushSizes();
            }
        }

        if (!toolBarIsShown && (fadeOut.hasEnded() || firstTime)) {
            toolBarContainer.setVisibility(View.VISIBLE);
            toolBarContainer.startAnimation(fadeIn);
            toolBarIsShown = true;
            firstTime = false;
        }

    }

    private void hideToolBar() {
        hideToolBar(false);
    }

    // ignoreInProgress hides the tool bar even if the fade in has not ended yet
    private void hideToolBar(boolean ignoreInProgress) {
        if (toolBarIsShown) {
            if (ignoreInProgress || (toolBarIsShown && (fadeIn.hasEnded() || firstTime))) {
                toolBarContainer.startAnimation(fadeOut);
                toolBarIsShown = false;
                firstTime = false;
            }
        }
    }

    /**
     * Flips the bar: hides it if shown, otherwise shows the given type, and records the type
     * either way.
     */
    private void triggerToolBar(ToolBarType type) {
        if (toolBarIsShown) {
            hideToolBar();
        } else {
            showToolBar(type);
        }
        currentToolBarType = type;
    }

    private boolean toolBarIsShown() {
        return toolBarIsShown;
    }

    // update статус buttons
    private void updateToolBarButtons(int selectedButtonID) {
        int totalButtons = footerButtons.length;
        for (int i = 0; i < totalButtons; i++) {
            int resourceID = -1;
            String state = "";
            if (selectedButtonID == footerButtons[i]) {
                state = "button_selected";
            } else {
                state = "button_unselected";
            }
            state = footerButtonsNames[i] + "_" + state;
            resourceID = getResources().getIdentifier(state, "drawable",
                    packageName);
            if (resourceID > 0) {
                ((ImageView) findViewById(footerButtons[i]))
                        .setImageResource(resourceID);
            }
        }
    }

    /**
     * Sizes are fractions of the screen: with an 800 px tall screen, toolBarHeight is (int)(800 *
     * 0.875 * 0.125) = 87 and the header buttons are (int)(800 * 0.07) = 56 px tall.
     */
    private void updateUI() {
        // получаем размеры экрана
        screenHeight = GlobalValues.getScreenHeight();
        screenWidth = GlobalValues.getScreenWidth();


        // tool bar
        toolBarHeight = (int) (screenHeight * 0.875f * 0.125f);


        int headerTopMargin = (int) (screenHeight * 0.01);
        int headerLeftMargin = (int) (screenWidth * 0.02);
        // header size
        int headerButtonsHeight = (int) (screenHeight * 0.07);
        int arrowWidth = (int) (screenWidth * 0.08);

        FrameLayout.LayoutParams headerArrowParams
                = new FrameLayout.LayoutParams(arrowWidth, headerButtonsHeight);
        headerArrowParams.setMargins(headerLeftMargin, headerTopMargin, 0, 0);

        FrameLayout.LayoutParams headerArrowButtonParams
                = new FrameLayout.LayoutParams(headerButtonsHeight, headerButtonsHeight);
        // The left margin is screen width minus margin minus button size, which pins the square
        // new-page button to the top-right corner.
        headerArrowButtonParams.setMargins(screenWidth - headerLeftMargin - headerButtonsHeight, headerTopMargin, 0, 0);

        // add to interface
        headerArrow.setLayoutParams(headerArrowParams);
        headerNewPageButton.setLayoutParams(headerArrowButtonParams);

    }

    /**
     * Writes the paper's bitmap as a JPEG at quality 100 under Pictures/Yoob/<profile
     * name>/Drawings. It returns false and shows a toast if any step throws; otherwise it clears
     * the paper and returns true.
     */
    private boolean saveCanvas() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Yoob/" + currentProfile.getName() + "/Drawings");

        // Create the storage directory if it does not exist
        try {
            if (!mediaStorageDir.exists()) {
                // The .nomedia marker is created only when the folder is new, so a folder that
                // already exists is not checked for it.
                mediaStorageDir.mkdirs();

                // hides the media folder from appearing on android media player
                File noMediaFile = new File(mediaStorageDir.getAbsolutePath() + "/.nomedia");
                noMediaFile.createNewFile();
            }

            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "SIGN_" + timeStamp + ".jpeg");
            FileOutputStream out = new FileOutputStream(mediaFile);
            try {
                paper.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);

                out.flush();
            } finally {
                // The stream is closed in finally, so it is released even when compress or flush
                // throws.
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(getApplicationContext(), "Not saved", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Only a saved drawing is cleared; after a failed save the paper keeps it.
        paper.clearCanvas();
        paper.setNotDrawn();
        return true;
    }

    /**
     * Opens the gallery screen for the current profile, passing its name as the "child_name"
     * extra.
     */
    public void startPaintGalleryActivity() {
        try {
            Intent userInterface = new Intent(PaintActivity.this, PaintGallery.class);
            userInterface.putExtra("child_name", currentProfile.getName());
            startActivity(userInterface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or non-Profile parcel fails the instanceof test, so both cases finish the activity.
     */
    public void setBundle() {
        // bundle
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            try {
                currentProfile = (Profile) bundle.getParcelable(PROFILE_KEY);
                if (!(currentProfile instanceof Profile)) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // intent without bundle
            finish();
        }
    }


    /**
     * Removes all circles and adds them back in index order, so getChildAt(i) is brushCircles[i].
     * Each circle keeps its radius; only the selected one gets the highlight colors and the bump.
     */
    public void updateSelectedBrushes(int selected) {
        brushSizesFrame.removeAllViews();
        for (int i = 0; i < TOTAL_BRUSH_SIZES; i++) {
            if (i == selected) {
                brushCircles[i].setProperties(brushCircles[i].getRadius(), SELECTED_CIRCLE_STROKE_COLOR,
                        SELECTED_CIRCLE_BRUSH_COLOR);
                brushSizesFrame.addView(brushCircles[i]);

                // bump effect
                bump(brushSizesFrame.getChildAt(i));
            } else {
                brushCircles[i].setProperties(brushCircles[i].getRadius(), CIRCLE_STROKE_COLOR,
                        CIRCLE_BRUSH_COLOR);
                brushSizesFrame.addView(brushCircles[i]);
            }
        }
    }

    /**
     * Rebuilds the color row in index order the same way. The selected circle gets the highlight
     * stroke but keeps its own fill color.
     */
    public void updateSelectedColors(int selected) {
        colorsSelectFrame.removeAllViews();
        for (int i = 0; i < colors.length; i++) {
            if (i == selected) {
                colorCircles[i].setProperties(colorCircles[i].getRadius(), 0.08f,
                        SELECTED_CIRCLE_STROKE_COLOR, colors[i]);
                colorsSelectFrame.addView(colorCircles[i]);

                // bump effect
                bump(colorsSelectFrame.getChildAt(i));
            } else {
                colorCircles[i].setProperties(colorCircles[i].getRadius(), CIRCLE_STROKE_COLOR,
                        colors[i]);
                colorsSelectFrame.addView(colorCircles[i]);
            }
        }
    }

    /**
     * Chains three 100 ms scale steps around the view's center, 1 to 0.6, then 0.6 to 1.1, then
     * 1.1 to 1.0, each started from the previous step's onAnimationEnd, for about 300 ms in all.
     */
    public void bump(final View v) {
        ScaleAnimation animation = new ScaleAnimation(
                1f, 0.6f, // change from
                1.0f, 0.6f, // changed to
                Animation.RELATIVE_TO_SELF, 0.5f, // pivot point
                Animation.RELATIVE_TO_SELF, 0.5f // pivot point
        );
        animation.setDuration(100);

        v.setAnimation(animation);
        v.startAnimation(animation); // start animation

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // reverse it again
                ScaleAnimation animation = new ScaleAnimation(
                        0.6f, 1.1f, // change from
                        0.6f, 1.1f, // changed to
                        Animation.RELATIVE_TO_SELF, 0.5f, // pivot point
                        Animation.RELATIVE_TO_SELF, 0.5f // pivot point
                );
                animation.setDuration(100);

                v.setAnimation(animation);
                v.startAnimation(animation); // start animation

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation anim) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        // reverse it again
                        ScaleAnimation animation = new ScaleAnimation(
                                1.1f, 1.0f, // change from
                                1.1f, 1.0f, // changed to
                                Animation.RELATIVE_TO_SELF, 0.5f, // pivot point
                                Animation.RELATIVE_TO_SELF, 0.5f // pivot point
                        );
                        animation.setDuration(100);

                        v.setAnimation(animation);
                        v.startAnimation(animation); // start animation
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        // Reports the screen start and stop to Google Analytics, paired with onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        stopped = true;
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

        super.onStop();
    }

    private void askToSave() {
        exit = false;
        try {
            Intent dialogIntent = new Intent(this, DialogActivity.class);
            dialogIntent.putExtra("dialog_type", 4);
            dialogIntent.putExtra("dialog_body", getString(R.string.save) + " ?");
            dialogIntent.putExtra("dialog_button_text", getString(R.string.save));
            dialogIntent.putExtra("dialog_button_text2", getString(R.string.dontsave));

            startActivityForResult(dialogIntent, 125);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void askToExit() {
        exit = true;
        try {
            Intent dialogIntent = new Intent(this, DialogActivity.class);
            dialogIntent.putExtra("dialog_type", 5);
            dialogIntent.putExtra("dialog_body", getString(R.string.exit) + " ?");
            dialogIntent.putExtra("dialog_button_text", getString(R.string.exit));
            dialogIntent.putExtra("dialog_button_text2", getString(R.string.dontexit));

            startActivityForResult(dialogIntent, 125);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Only RESULT_OK acts; any other result leaves the drawing as it is. After a save, the gallery
     * opens and this screen finishes only if saveCanvas returned true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (exit) {
                finish();
            } else {
                // saving the drawn canvas when leaving paint; a failed save stays on the drawing
                if (saveCanvas()) {
                    startPaintGalleryActivity();
                    finish();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Both calls go to static members of UserAppsActivity before the activity resumes.
        UserAppsActivity.unlockManager();
        UserAppsActivity.homeKeyLock.setCurrentActivity(this);
        super.onResume();
        if (stopped) {
            // refreshing the canvas when getting back to app
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    paper.refresh();
                }
            }, 150);
            stopped = false;
        }

        // immersive sticky fullscreen with hidden navigation on API level 19 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    /**
     * Names which of the two inner frames the pop-up tool bar shows.
     */
    private enum ToolBarType {
        BRUSH_SIZES, COLORS_SELECT
    }


}

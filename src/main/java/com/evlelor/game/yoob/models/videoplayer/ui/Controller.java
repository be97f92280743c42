/*
 * Drives an on-screen overlay for a VideoView: a sliding header, a footer with a seek bar and time
 * counter, a central play/pause/replay button and a loading spinner. The Activity builds the
 * overlay with getLayout, starts playback with playVideo or playVideoByTubeID, and forwards taps
 * to trigger and lifecycle events to onPause, onResume and onDestroy. The VideoView reports back
 * through the MediaPlayer callbacks, which switch flags such as notPrepared, waitForBuffering and
 * videoCompletion; those flags decide which views show. A Timer task polls the player twice a
 * second to move the seek bar and counter. A Handler hides the overlay three seconds after it
 * appears, and button clicks go out through IController.
 */
package com.evlelor.game.yoob.models.videoplayer.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.framework.connection.Connectivity;
import com.evlelor.game.yoob.models.videoplayer.interfaces.IController;
import com.evlelor.game.yoob.models.videoplayer.listener.HideListener;
import com.evlelor.game.yoob.models.youtube.YouTubeParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class Controller implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * Side length in pixels of the header icons, set in updateUI from headerHeight.
     */
    int headerButtonsSize;
    /**
     * Integer ratio of the long screen side to the short one, used as a multiplier when placing
     * right-aligned buttons.
     */
    int scale;
    private VideoView video;
    private Activity ctx;
    private Handler controllerTimer;
    private Timer seekBarTimer;
    private IController listener;
    private FrameLayout header;
    private FrameLayout footer;
    private View footerBackground;
    private SeekBar videoSeekBar;
    private TextView footerCounter, countDownLabel;
    private ImageView centralButton, closeButton, previousButton, nextButton;
    private ImageView videoIcon, nextVideoIcon;
    private ProgressBar loadingProgressbar;

    /**
     * Both values are in milliseconds: animationDuration for every slide and fade, hideAfter for
     * the delay before hideRunnable runs.
     */
    private int animationDuration = 400, hideAfter = 3000;
    /**
     * pausePosition is a player position in milliseconds, restored on resume;
     * currentBufferPosition is the last buffered percentage, from 0 to 100, compared against the
     * seek bar's progress.
     */
    private int pausePosition = 0, currentBufferPosition = 0;
    /**
     * notPrepared stays true from a new load until onPrepared; firstRun keeps the first onResume
     * from popping the overlay open.
     */
    private boolean isShown = false, firstRun = true, notPrepared = true;
    /**
     * listened makes onPrepared attach the buffering listener and start the poll timer only once
     * per load; waitForBuffering keeps the central button hidden while the spinner shows;
     * videoCompletion turns the central button into replay.
     */
    private boolean listened = false, waitForBuffering = false, videoCompletion = false;
    /**
     * Address of the current video; for an ID-based load it only gets a value once the background
     * lookup finishes, and replay reads it back.
     */
    private String videoLink = null;
    private boolean nextVideoAvailable = false;
    /**
     * Empty means no next video; otherwise it holds the next video's ID, used both for its
     * thumbnail and for replay calls.
     */
    private String nextVideo = "";
    private String videoName = "";
    private ImageView deleteButton;
    private TextView videoTitle;
    private Animation fadeIn, fadeOut;
    private TranslateAnimation headerAnimIn, headerAnimOut, footerAnimIn, footerAnimOut;
    private int headerHeight, footerHeight, centralButtonSize, footerButtonsSize;
    private int screenWidth, screenHeight, seekBarHeight;
    private CountDownTimer countDown;
    /**
     * Set only by the four-argument constructor; when true, updateUI adds a delete icon to the
     * header.
     */
    private boolean deleteBtn;
    private String footerCounterStartValue = "00:00";
    /**
     * True for the four-argument constructor; it keeps the loading spinner hidden in
     * showLoadingProgress.
     */
    private boolean localVideo;

    /**
     * For streamed videos: localVideo is false, so the spinner can appear. The buffering listener
     * is not set here but in onPrepared, once the MediaPlayer exists.
     */
    public Controller(Activity ctx, VideoView videoView, IController listener) {
        this.ctx = ctx;
        controllerTimer = new Handler();
        seekBarTimer = new Timer();
        this.listener = listener;
        this.video = videoView;
        deleteBtn = false;
        localVideo = false;
        // Hides the overlay only if it is still shown and the video is playing, so a paused video
        // keeps its controls up when the delay runs out.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (isShown && video.isPlaying()) {
                    hideController();
                }
            }
        };
        video.setOnCompletionListener(this);
        video.setOnErrorListener(this);
        video.setOnPreparedListener(this);
        // Screen size is read once here, so later layout math keeps these values even if the
        // screen turns.
        screenWidth = GlobalValues.getScreenWidth();
        screenHeight = GlobalValues.getScreenHeight();
    }


    /**
     * For local files: localVideo is true and deleteBtnWanted decides whether the header gets a
     * delete icon; the rest matches the three-argument constructor.
     */
    public Controller(Activity ctx, VideoView videoView, IController listener, boolean deleteBtnWanted) {
        this.ctx = ctx;
        controllerTimer = new Handler();
        seekBarTimer = new Timer();
        this.listener = listener;
        this.video = videoView;
        deleteBtn = deleteBtnWanted;
        localVideo = true;
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (isShown && video.isPlaying()) {
                    hideController();
                }
            }
        };
        video.setOnCompletionListener(this);
        video.setOnErrorListener(this);
        video.setOnPreparedListener(this);
        screenWidth = GlobalValues.getScreenWidth();
        screenHeight = GlobalValues.getScreenHeight();
    }

    /**
     * Only animations built after this call use the new value, since updateUI reads
     * animationDuration when it creates them; call it before getLayout.
     */
    public void setAnimationDuration(int duration) {
        this.animationDuration = duration;
    }

    /**
     * Must run before any play, show or trigger call, because those methods use the views found or
     * created here. Inflates the layout, builds the header and footer views in code, wires their
     * click handlers, then lets updateUI size and attach them.
     */
    public View getLayout() throws Exception {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View controllerView = inflater.inflate(R.layout.player_controller, null, false);
        centralButton = (ImageView) controllerView.findViewById(R.id.central_button);
        loadingProgressbar = (ProgressBar) controllerView.findViewById(R.id.loading_progressbar);
        header = (FrameLayout) controllerView.findViewById(R.id.header);
        footer = (FrameLayout) controllerView.findViewById(R.id.footer);
        videoSeekBar = (SeekBar) controllerView.findViewById(R.id.video_seek_bar);
        footerBackground = controllerView.findViewById(R.id.footer_background);
        nextVideoIcon = (ImageView) controllerView.findViewById(R.id.icon_of_next_video);
        countDownLabel = (TextView) controllerView.findViewById(R.id.count_down);

        videoIcon = new ImageView(ctx);
        videoIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        videoIcon.setImageResource(R.drawable.flag_video);

        videoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.alertUs();
            }
        });

        deleteButton = new ImageView(ctx);
        deleteButton.setScaleType(ImageView.ScaleType.FIT_XY);
        deleteButton.setImageResource(R.drawable.delete_pic);

        videoTitle = new TextView(ctx);
        videoTitle.setTextColor(Color.WHITE);
        videoTitle.setText("");
        // The text size is 4 percent of the square root of the screen area, turned into sp by
        // pixelsToSp.
        videoTitle.setTextSize(pixelsToSp(0.04F));
        videoTitle.setSingleLine(true);

        closeButton = new ImageView(ctx);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setImageResource(R.drawable.x_button);

        previousButton = new ImageView(ctx);
        previousButton.setScaleType(ImageView.ScaleType.FIT_XY);
        previousButton.setImageResource(R.drawable.previous_button);

        nextButton = new ImageView(ctx);
        nextButton.setScaleType(ImageView.ScaleType.FIT_XY);
        nextButton.setImageResource(R.drawable.footer_next_button2);

        footerCounter = new TextView(ctx);
        footerCounter.setSingleLine();
        footerCounter.setGravity(Gravity.CENTER);
        footerCounter.setText(footerCounterStartValue);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    listener.onCloseButtonClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps pass through only while the overlay is shown, so a tap on a faded-out
                // button does nothing.
                if (isShown) {
                    listener.onPreviousButtonClick();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShown) {
                    listener.onNextButtonClick();
                }
            }
        });
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                try {
                    // While the user drags the thumb, the pending auto-hide is removed so the
                    // overlay stays put.
                    controllerTimer.removeCallbacks(hideRunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    if (isShown) {
                        int position = seekBar.getProgress();
                        int duration = video.getDuration();
                        // A negative duration (no media yet) or a drop at zero sends playback to
                        // the start instead.
                        if (duration >= 0 && position > 0) {
                            videoCompletion = false;
                            // Progress is a percentage of the duration, for example 50 on a 200000
                            // ms video gives 100000 ms.
                            int toSeek = (int) (duration * (position / 100.0f));
                            pausePosition = toSeek;
                            video.seekTo(toSeek);
                            // Both branches show the spinner and wait for buffering; a seek behind
                            // the buffered point also resets currentBufferPosition so the next
                            // buffering update is compared fresh against the new progress.
                            if (position >= currentBufferPosition) {
                                showLoadingProgress();
                                waitForBuffering = true;
                            } else {
                                currentBufferPosition = 0;
                                showLoadingProgress();
                                waitForBuffering = true;
                            }
                            updateFooterCounter(toSeek);
                            Log.e("playback2", "seekTo: " + toSeek);
                        } else {
                            video.seekTo(0);
                            pausePosition = 0;
                            updateFooterCounter(0);
                        }
                        // Restarts the auto-hide that onStartTrackingTouch removed.
                        controllerTimer.postDelayed(hideRunnable, hideAfter);
                        seekBar.setSecondaryProgress(video.getBufferPercentage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        centralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Three states: after completion the same link, next ID and name are played
                    // again; while playing it pauses and remembers the position; otherwise it
                    // seeks back to pausePosition and starts.
                    if (videoCompletion) {
                        videoCompletion = false;
                        playVideo(videoLink, nextVideo, videoName);
                    } else if (video.isPlaying()) {
                        pausePosition = video.getCurrentPosition();
                        video.pause();
                        centralButton.setImageResource(R.drawable.play_button);
                    } else {
                        video.seekTo(pausePosition);
                        video.start();
                        // Before onPrepared the spinner shows instead of the pause icon;
                        // onPrepared later sets the icon itself.
                        if (notPrepared) showLoadingProgress();
                        else {
                            centralButton.setImageResource(R.drawable.pause_button);
                            controllerTimer.postDelayed(hideRunnable, hideAfter);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        updateUI();
        return controllerView;
    }

    /**
     * Sizes everything from the screen height and orientation and adds the code-built views to the
     * header and footer. With a 1080 by 1920 portrait screen: header 230, footer 364, central
     * button 662, header icons 138, seek bar 145, footer buttons (364 - 145) * 0.45 = 98 pixels.
     */
    public void updateUI() {
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            headerHeight = (int) (screenHeight * 0.12);
            footerHeight = (int) (screenHeight * 0.19);
            centralButtonSize = (int) (screenHeight * 0.345);
            headerButtonsSize = (int) (headerHeight * 0.6);
            // Integer division, so 1920 / 1080 gives 1.
            scale = screenHeight / screenWidth;
            seekBarHeight = (int) (footerHeight * 0.4);
            footerButtonsSize = (int) ((footerHeight - seekBarHeight) * 0.45);
        } else {
            headerHeight = (int) (screenHeight * 0.15);
            footerHeight = (int) (screenHeight * 0.2);
            centralButtonSize = (int) (screenHeight * 0.325);
            headerButtonsSize = (int) (headerHeight * 0.65);
            scale = screenWidth / screenHeight;
            seekBarHeight = (int) (footerHeight * 0.4);
            footerButtonsSize = (int) ((footerHeight - seekBarHeight) * 0.45);
        }
        header.getLayoutParams().height = headerHeight;
        FrameLayout.LayoutParams footerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, footerHeight);
        // A top margin of screenHeight minus footerHeight pins the footer to the bottom: 1920 -
        // 364 = 1556 in the example above.
        footerParams.setMargins(0, screenHeight - footerHeight, 0, 0);
        footer.setLayoutParams(footerParams);
        FrameLayout.LayoutParams seekBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, seekBarHeight);
        seekBarParams.setMargins(0, 0, 0, 0);
        videoSeekBar.setLayoutParams(seekBarParams);

        ViewTreeObserver vto = videoSeekBar.getViewTreeObserver();
        // The thumb is rescaled to a seekBarHeight square right before the first draw, then the
        // listener removes itself so the bitmap is built only once.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreDraw() {
                Resources res = ctx.getResources();
                Drawable thumb = res.getDrawable(R.drawable.roll_button);
                Bitmap bmpOrg = ((BitmapDrawable) thumb).getBitmap();
                Bitmap bmpScaled = Bitmap.createScaledBitmap(bmpOrg, seekBarHeight, seekBarHeight, true);
                Drawable newThumb = new BitmapDrawable(res, bmpScaled);
                newThumb.setBounds(0, 0, newThumb.getIntrinsicWidth(), newThumb.getIntrinsicHeight());
                videoSeekBar.setThumb(newThumb);
                videoSeekBar.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        FrameLayout.LayoutParams footerBackParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The footer's dark background starts halfway down the seek bar, so the thumb sits over
        // its top edge.
        footerBackParams.setMargins(0, (int) (seekBarHeight * 0.5), 0, 0);
        footerBackground.setLayoutParams(footerBackParams);

        FrameLayout.LayoutParams previousParams = new FrameLayout.LayoutParams(footerButtonsSize, footerButtonsSize);
        // Footer buttons sit below the seek bar plus half a button: 145 + 49 = 194 pixels from the
        // footer top in the example.
        previousParams.setMargins((int) (screenWidth * 0.01), (int) (seekBarHeight + ((float) footerButtonsSize) * 0.5), 0, 0);
        previousButton.setLayoutParams(previousParams);

        FrameLayout.LayoutParams nextParams = new FrameLayout.LayoutParams(footerButtonsSize, footerButtonsSize);
        // Right-aligned by margin: (1080 - 98 * 1) * 0.99 = 972 pixels from the left in the
        // example.
        nextParams.setMargins((int) (((float) (screenWidth - footerButtonsSize * scale)) * 0.99), (int) (seekBarHeight + ((float) footerButtonsSize) * 0.5), 0, 0);
        nextButton.setLayoutParams(nextParams);

        FrameLayout.LayoutParams counterParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        counterParams.setMargins(0, (int) (seekBarHeight + ((float) footerButtonsSize) * 0.5), 0, 0);
        footerCounter.setLayoutParams(counterParams);

        FrameLayout.LayoutParams videoIconParams = new FrameLayout.LayoutParams(headerButtonsSize, headerButtonsSize);
        // (headerHeight - headerButtonsSize) / 2 centres the icon vertically: (230 - 138) / 2 =
        // 46.
        videoIconParams.setMargins((int) (screenWidth * 0.01), (headerHeight - headerButtonsSize) / 2, 0, 0);
        videoIcon.setLayoutParams(videoIconParams);

        FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(headerButtonsSize, headerButtonsSize);
        closeButtonParams.setMargins((int) (((float) (screenWidth - headerButtonsSize * scale)) * 0.99), (headerHeight - headerButtonsSize) / 2, 0, 0);
        closeButton.setLayoutParams(closeButtonParams);

        FrameLayout.LayoutParams titleTextParams = new FrameLayout.LayoutParams((int) (screenWidth * 0.7), headerButtonsSize);
        titleTextParams.setMargins((int) (screenWidth * 0.1), (headerHeight - headerButtonsSize) / 2, 0, 0);
        videoTitle.setLayoutParams(titleTextParams);

        // Views are added in drawing order, so later ones such as the title and close button draw
        // over earlier ones where they overlap.
        header.addView(videoIcon);

        if (deleteBtn) {
            FrameLayout.LayoutParams deleteIconParam = new FrameLayout.LayoutParams((int) (1.5F * headerButtonsSize), headerButtonsSize);
            // The delete icon is 1.5 icon widths wide and its left edge sits at half of the space
            // the close button uses.
            deleteIconParam.setMargins((int) ((((float) (screenWidth - headerButtonsSize * scale)) * 0.5)), (headerHeight - headerButtonsSize) / 2, 0, 0);
            deleteButton.setLayoutParams(deleteIconParam);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.askToDelete();
                }
            });
            header.addView(deleteButton);
        }

        header.addView(videoTitle);
        header.addView(closeButton);

        footer.addView(previousButton);
        footer.addView(nextButton);
        footer.addView(footerCounter);
        centralButton.getLayoutParams().height = centralButtonSize;
        centralButton.getLayoutParams().width = centralButtonSize;
        loadingProgressbar.getLayoutParams().height = centralButtonSize;
        loadingProgressbar.getLayoutParams().width = centralButtonSize;

        // ANIMASYONLAR
        // HEADER
        headerAnimIn = new TranslateAnimation(.0f, .0f, -headerHeight, .0f);
        // The header slides up by its own height and back; fillAfter keeps the end position, and
        // the out animation hands the header to a HideListener when it ends.
        headerAnimIn.setDuration(animationDuration);
        headerAnimIn.setFillAfter(true);
        headerAnimOut = new TranslateAnimation(.0f, .0f, .0f, -headerHeight);
        headerAnimOut.setDuration(animationDuration);
        headerAnimOut.setFillAfter(true);
        headerAnimOut.setAnimationListener(new HideListener(header));
        // FOOTER
        footerAnimIn = new TranslateAnimation(.0f, .0f, footerHeight, .0f);
        // The footer slides down by its own height and back, mirroring the header.
        footerAnimIn.setDuration(animationDuration);
        footerAnimIn.setFillAfter(true);
        footerAnimOut = new TranslateAnimation(.0f, .0f, .0f, footerHeight);
        footerAnimOut.setDuration(animationDuration);
        footerAnimOut.setFillAfter(true);
        footerAnimOut.setAnimationListener(new HideListener(footer));
        // MERKEZ DUGME
        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(animationDuration);
        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(animationDuration);
        fadeOut.setAnimationListener(new HideListener(centralButton));
    }

    /**
     * Loads and starts a video by its address. nextLink must not be null; an empty string means
     * there is no next video, otherwise its thumbnail is fetched in the background. The result is
     * false on every path.
     */
    public boolean playVideo(String link, String nextLink, String videoName) {
        // Stops a running auto-advance countdown so it cannot jump away from the video just
        // started.
        if (countDown != null) countDown.cancel();
        videoTitle.setText(videoName);
        this.nextVideo = nextLink;
        this.videoName = videoName;
        if (!(nextLink.equals(""))) {
            nextVideoAvailable = true;
            new setNextVideoImage().execute(nextLink);
        } else {
            nextVideoAvailable = false;
        }
        try {
            videoLink = link;
            Uri videoUri = Uri.parse(link);
            video.setVideoURI(videoUri);
            // start is called before the player is prepared; the flags reset below keep the
            // spinner up until onPrepared or buffering clears it.
            video.start();
            // renew some bool variables
            listened = false;
            // listened goes back to false so onPrepared for this load recreates the poll timer.
            notPrepared = true;
            waitForBuffering = true;
            videoCompletion = false;
            currentBufferPosition = 0;
            pausePosition = 0;
            videoSeekBar.setProgress(pausePosition);
            videoSeekBar.setSecondaryProgress(currentBufferPosition);
            showLoadingProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Same reset and thumbnail logic as playVideo, but the stream address is looked up from tubeID
     * in the background first. The spinner shows at once, and the VideoView gets its URI only
     * after the lookup returns.
     */
    public void playVideoByTubeID(final String tubeID, String nextLink, String videoName) {
        if (countDown != null) countDown.cancel();
        videoTitle.setText(videoName);
        this.nextVideo = nextLink;
        this.videoName = videoName;
        if (!(nextLink.equals(""))) {
            nextVideoAvailable = true;
            new setNextVideoImage().execute(nextLink);
        } else {
            nextVideoAvailable = false;
        }
        // renew some bool variables
        listened = false;
        notPrepared = true;
        waitForBuffering = true;
        videoCompletion = false;
        currentBufferPosition = 0;
        pausePosition = 0;
        videoSeekBar.setProgress(pausePosition);
        videoSeekBar.setSecondaryProgress(currentBufferPosition);
        showLoadingProgress();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Runs off the UI thread; the resolved address is stored in videoLink so the
                    // replay path in the central button can reuse it.
                    videoLink = YouTubeParser.calculateYouTubeUrl("18", true, tubeID);
                    // VideoView calls must run on the UI thread, so the decoded address is handed
                    // back there.
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Uri videoUri = Uri.parse(URLDecoder.decode(videoLink.toString(), "UTF-8"));
                                video.setVideoURI(videoUri);
                                video.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }


    /**
     * Picks replay after completion, pause while playing and play otherwise.
     */
    private void updateCentralButtonIcon() {
        try {
            if (videoCompletion) {
                centralButton.setImageResource(R.drawable.play_again_button);
            } else if (video.isPlaying()) {
                centralButton.setImageResource(R.drawable.pause_button);
            } else {
                centralButton.setImageResource(R.drawable.play_button);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the bars in and schedules the auto-hide. The central button only fades in once the
     * video is prepared and not buffering, since the spinner takes its place until then.
     */
    public void showController() {
        updateCentralButtonIcon();
        footer.setVisibility(View.VISIBLE);
        footer.startAnimation(footerAnimIn);
        header.setVisibility(View.VISIBLE);
        header.startAnimation(headerAnimIn);
        if (!notPrepared && !waitForBuffering) {
            centralButton.setVisibility(View.VISIBLE);
            centralButton.startAnimation(fadeIn);
        }
        isShown = true;
        controllerTimer.postDelayed(hideRunnable, hideAfter);
    }

    public void hideController() {
        footer.startAnimation(footerAnimOut);
        header.startAnimation(headerAnimOut);
        // While buffering the central button is already gone, so its fade-out is skipped.
        if (!waitForBuffering) {
            centralButton.startAnimation(fadeOut);
        }
        isShown = false;
        // Removes the pending auto-hide so a hide that already happened is not repeated later.
        try {
            controllerTimer.removeCallbacks(hideRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When hidden, any tap shows the overlay; when shown, only taps between the header and the
     * footer hide it, so taps on the bars reach their buttons. With header 230 and footer 364 on a
     * 1920 screen, y from 231 to 1555 hides.
     */
    public void trigger(MotionEvent e) {
        if (!isShown) {
            showController();
        } else {
            float y = e.getY();
            if (y >= 0 && y > headerHeight && y < screenHeight - footerHeight) {
                hideController();
            }
        }
    }

    /**
     * Toggles the overlay without checking where the tap landed.
     */
    public void trigger() {
        if (!isShown) {
            showController();
        } else {
            hideController();
        }
    }

    /**
     * Starts polling the player every 500 ms from the first moment, on the Timer's own thread.
     */
    private void createTimer() {
        // The previous load's task stops with its timer, so one task polls the player.
        seekBarTimer.cancel();
        seekBarTimer = new Timer();
        seekBarTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    float currentPosition = video.getCurrentPosition();
                    float duration = video.getDuration();
                    // Position 0 (not started, or just reset) skips the update and leaves the bar
                    // as it is.
                    if (currentPosition > 0) {
                        // The +1 keeps the bar slightly ahead: 30000 ms of 120000 ms gives 25 + 1
                        // = 26.
                        int percent = (int) ((currentPosition / duration) * 100) + 1;
                        if (percent > 0) {
                            videoSeekBar.setProgress(percent);
                            videoSeekBar.setSecondaryProgress(videoSeekBar.getSecondaryProgress());
                            updateFooterCounter((int) currentPosition);
                        } else {
                            updateFooterCounter(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 500);
    }

    /**
     * Can be called from the timer thread, so the text is set through runOnUiThread. Formats
     * milliseconds as hh:mm:ss with hours wrapped at 24: 3725000 ms gives 01:02:05.
     */
    private void updateFooterCounter(final int position) {
        try {
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder elapsedTime = new StringBuilder();
                    int hours = (int) (TimeUnit.MILLISECONDS.toHours(position) % 24);
                    int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(position) % 60);
                    int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(position) % 60);

                    String hoursText;
                    if (hours < 10) hoursText = "0" + hours;
                    else hoursText = "" + hours;
                    String minutesText;
                    if (minutes < 10) minutesText = "0" + minutes;
                    else minutesText = "" + minutes;
                    String secondsText;
                    if (seconds < 10) secondsText = "0" + seconds;
                    else secondsText = "" + seconds;

                    footerCounter.setText(hoursText + ":" + minutesText + ":" + secondsText);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the position first so a later play or resume can seek back to it.
     */
    public void pauseVideo() {
        pausePosition = video.getCurrentPosition();
        video.pause();
    }

    private void showLoadingProgress() {
        waitForBuffering = true;
        // Local videos never show the spinner; the central button and the next-video icon and
        // countdown are hidden in both cases.
        if (!localVideo) loadingProgressbar.setVisibility(View.VISIBLE);
        nextVideoIcon.setVisibility(View.GONE);
        countDownLabel.setVisibility(View.GONE);
        Log.e("loading", "centralButton: GONE");
        centralButton.setVisibility(View.GONE);
    }

    /**
     * The central button comes back only if the overlay is shown; otherwise showController brings
     * it back later.
     */
    private void hideLoadingProgress() {
        Log.e("loading", "loadingProgressbar: GONE");
        loadingProgressbar.setVisibility(View.GONE);
        if (isShown)
            centralButton.setVisibility(View.VISIBLE);
    }

    /**
     * Each button is shown or removed from layout on its own, so one failing does not stop the
     * other.
     */
    public void updateFooterButtons(boolean previous, boolean next) {
        try {
            if (previous) {
                previousButton.setVisibility(View.VISIBLE);
            } else {
                previousButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (next) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the measured connection speed to a quality code string. An unknown speed or a failed
     * measurement falls back to "18".
     */
    public String getQualityID() {
        String quality;
        try {
            Connectivity.Speed speed = Connectivity.getConnectionSpeed(ctx);
            switch (speed) {
                case VERY_SLOW:
                    quality = "13";
                    break;
                case SLOW:
                    quality = "17";
                    break;
                case NORMAL:
                    quality = "18";
                    break;
                case FAST:
                    quality = "22";
                    break;
                case VERY_FAST:
                    quality = "37";
                    break;
                default:
                    quality = "18";
                    break;
            }
        } catch (Exception e) {
            quality = "18";
            e.printStackTrace();
        }
        return quality;
    }

    /**
     * When a next video exists, its thumbnail and a countdown appear first. The overlay is then
     * shown and its auto-hide removed, so the replay button stays visible until the user acts.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        if (nextVideoAvailable) setNextVideo();
        videoCompletion = true;
        showController();
        try {
            controllerTimer.removeCallbacks(hideRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the error codes; returning false reports the error as not handled.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.i("myapp", "OnError what:" + what + ", extra: " + extra);
        return false;
    }

    /**
     * Clears both waiting flags, hides the spinner and sets the pause icon. The buffering
     * listener, screen-on flag and poll timer are set only once per load, guarded by listened.
     */
    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        notPrepared = false;
        waitForBuffering = false;
        hideLoadingProgress();
        centralButton.setImageResource(R.drawable.pause_button);
        if (!listened) {
            try {
                mediaplayer.setScreenOnWhilePlaying(true);
                mediaplayer.setOnBufferingUpdateListener(this);
                createTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }
            listened = true;
        }
    }

    /**
     * Saves the buffered percentage and draws it as the seek bar's second progress. A pending wait
     * ends once the buffer reaches the current progress: buffer 40 with progress 26 hides the
     * spinner, buffer 20 does not.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // update the buffering and check if we can hide the progress
        try {
            currentBufferPosition = percent;
            videoSeekBar.setSecondaryProgress(percent);
            Log.i("myapp", "Current buffer position: " + percent + ", position: " + videoSeekBar.getProgress());
            if (waitForBuffering) {
                if (currentBufferPosition >= videoSeekBar.getProgress()) {
                    waitForBuffering = false;
                    hideLoadingProgress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the Activity pause so the position is saved in pausePosition.
     */
    public void onPause() {
        try {
            pauseVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the icon and counter from the saved state. The first resume after creation does not
     * open the overlay; later resumes show it if it is hidden.
     */
    public void onResume() {
        try {
            updateCentralButtonIcon();
            updateFooterCounter(pausePosition);
            if (!firstRun && !isShown) {
                showController();
            }
            firstRun = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the poll timer and any pending auto-advance so neither touches views after the
     * Activity is gone.
     */
    public void onDestroy() {
        try {
            seekBarTimer.cancel();
            if (countDown != null) countDown.cancel();
            video.destroyDrawingCache();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the next video's thumbnail off the UI thread and puts it in nextVideoIcon, sized to 48
     * by 36 percent of the square root of the screen area. The bitmap may be null if the fetch
     * failed.
     */
    class setNextVideoImage extends AsyncTask<String, Void, Bitmap> {
        private String tubeID;

        @Override
        protected void onPreExecute() {
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Bitmap doInBackground(String... params) {
            // The single parameter is the next video's ID, taken from nextVideo.
            tubeID = params[0];
            return getBitmapFromURL(tubeID);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Bitmap theBitmap) {
            nextVideoIcon.setImageBitmap(theBitmap);
            setSquareSize(nextVideoIcon, 0.48F, 0.36F);
        }
    }

    /**
     * Shows the next video's thumbnail and countdown label, then starts the ten-second countdown
     * that moves on by itself.
     */
    public void setNextVideo() {
        nextVideoIcon.setVisibility(View.VISIBLE);
        countDownLabel.setVisibility(View.VISIBLE);
        countDown();
    }

    /**
     * Fetches the thumbnail on the calling thread, so it must not run on the UI thread. It returns
     * null when the fetch throws an IOException or the answer is not an image, and scales any
     * image to 480 by 360.
     */
    public Bitmap  getBitmapFromURL(String tubeID) {
        // tubeID is the id of the next video, not a full address. The thumbnail address is built from
        // it.
        String thumbnailUrl = "http://i1.ytimg.com/vi/" + tubeID + "/0.jpg";
        Bitmap myBitmap = null;
        try {
            URL url = new URL(thumbnailUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            // decodeStream gives null for an answer that is not an image
            if (myBitmap != null) myBitmap = getResizedBitmap(myBitmap, 360, 480);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myBitmap;
    }

    /**
     * Scales by separate factors for width and height, so the aspect ratio is not kept: a 160 by
     * 120 image with 480 by 360 gives factors 3.0 and 3.0.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, false);
        return resizedBitmap;
    }

    /**
     * Both sizes scale with the square root of the screen area, so they follow screen size rather
     * than one side: on 1080 by 1920 the root is 1440, so 0.48 and 0.36 give 691 by 518 pixels.
     */
    public void setSquareSize(View view, float percentWidth, float percentHeight) {
        int screenSize = this.screenHeight * this.screenWidth;
        float height = (float) (percentHeight * Math.sqrt(screenSize));
        float width = (float) (percentWidth * Math.sqrt(screenSize));
        view.getLayoutParams().height = (int) height;
        view.getLayoutParams().width = (int) width;
    }

    public void countDown() {
        // Counts down 10 seconds in 1-second ticks and then asks the listener for the next video,
        // like a tap on the next button. The label shows whole seconds left minus one, so 5000 ms
        // left shows 4, and in the last two seconds it goes blank.
        countDown = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished / 1000 == 1) {
                    countDownLabel.setText("");
                } else {
                    countDownLabel.setText("" + (millisUntilFinished / 1000 - 1));
                }
            }

            public void onFinish() {
                listener.onNextButtonClick();
            }
        }.start();
    }

    /**
     * Takes a fraction of the square root of the screen area and divides by the scaled density:
     * 0.04 * 1440 = 57.6 pixels, which is 19.2 sp at a scaled density of 3.
     */
    public float pixelsToSp(float percent) {
        int screenSize = this.screenHeight * this.screenWidth;
        float scaledValue = (float) (percent * Math.sqrt(screenSize));
        float scaledDensity = ctx.getResources().getDisplayMetrics().scaledDensity;
        return scaledValue / scaledDensity;
    }


    /**
     * Made in each constructor and used for every postDelayed and removeCallbacks on
     * controllerTimer, so a removal cancels any pending hide.
     */
    private Runnable hideRunnable;
}

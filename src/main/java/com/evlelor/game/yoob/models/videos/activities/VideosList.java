/*
 * Shows a child's videos as a two-column grid, grouped into categories drawn in a strip above it.
 * On create, the child profile comes from the intent, and categories are read from the cache or
 * fetched through Parser with an age range. The grid is then filled and switched to the category
 * of type 1. VideosAdapter reports back through IVideosAdapter: nowPlaying starts a one-second
 * counter, and onResume adds the counted seconds to the profile's per-video play time. All sounds
 * share one MediaPlayer. A back press returns the updated play-time string to the caller.
 */
package com.evlelor.game.yoob.models.videos.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.analytics.MyAnalytics;
import com.evlelor.game.yoob.cache.CacheManager;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.interfaces.IApiResult;
import com.evlelor.game.yoob.interfaces.IVideosAdapter;
import com.evlelor.game.yoob.models.videos.adapter.CategoriesAdapter;
import com.evlelor.game.yoob.models.videos.adapter.VideosAdapter;
import com.evlelor.game.yoob.models.videos.parser.Category;
import com.evlelor.game.yoob.models.videos.parser.Parser;
import com.evlelor.game.yoob.models.videos.parser.Video;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;
import com.evlelor.game.yoob.ui.LoadingScreen;
import com.evlelor.game.yoob.ui.customViewGroup;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class VideosList extends Activity implements IVideosAdapter {
    /**
     * Intent extra key under which the child Profile parcelable arrives and is passed on to the
     * activities started from here.
     */
    public static final String PROFILE_KEY = "child_profile";
    /**
     * Result extra key under which onBackPressed returns the profile's play-time string.
     */
    public static final String NEW_PLAYED_LIST = "new_played_list";
    private static final String CACHE_INDEX_NAME = "VideosListActivity";
    public static int ACTIVITY_RESULT_CODE = 178;
    /**
     * Static copy of the category list built by drawVideos, with the same type 0 filtering as
     * newList.
     */
    public static List fullList;
    /**
     * Passed to CacheManager.hasCache as the lifetime after which the cached category JSON counts
     * as stale.
     */
    private final static int CACHE_LIFE_TIME = 28800000;
    /**
     * List currently backing the grid; drawVideos and selectedCategory replace it, and
     * onActivityResult rebuilds the adapter from it.
     */
    public List newList;
    customViewGroup notifyBlocker;
    WindowManager manager;
    /**
     * Per-second counter made by nowPlaying; onResume and onDestroy remove it from the handler.
     */
    Runnable runnable;
    private Context ctx;
    private Profile currentProfile;
    private List<Category> categories;
    private CategoriesAdapter catAdapter;
    private VideosAdapter videosAdapter;
    private View loadingScreen = null;
    private LinearLayout categoriesContainer;
    private GridView videosContainer;
    private FrameLayout loadingFrame;
    private CacheManager cacheManager;
    private Preference preference;
    private Parser parser;
    /**
     * Category shown in the grid; its type decides the filtering and is passed to VideosAdapter.
     */
    private Category currentCat;
    private ProfilesManager profilesManager;
    /**
     * Set only when an API result arrives.
     */
    private int totalCategories;
    /**
     * ID of the video whose play time is being counted, or null when nothing is counted.
     */
    private String PlayedVideo = null;
    final Handler handler = new Handler();
    /**
     * Seconds counted by the runnable since nowPlaying, reset to 0 once merged into the profile in
     * onResume.
     */
    private int TotalPlayedTime = 0;
    /**
     * Index into categories of currentCat, sent to ChannelVideosList as chan_cat.
     */
    private int channelCategory = 0;
    /**
     * Back-button sounds, one picked at random per press.
     */
    private int[] whip = {R.raw.whip1, R.raw.whip2, R.raw.whip3};
    /**
     * Single player shared by SoundTask and selectedCategory; each new sound resets it and cuts
     * off the one playing.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private int GET_CATEGORY_TYPE = 10;//the first category to start

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetching the app tracker ties this screen to the APP_TRACKER that the analytics calls in
        // onStart and onStop report through.
        MyAnalytics application = (MyAnalytics) getApplication();
        application.getTracker(MyAnalytics.TrackerName.APP_TRACKER);
        setContentView(R.layout.videos_list);
        ctx = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().getDecorView().setSystemUiVisibility(5894);
        // Tells UserAppsActivity which activity class to come back to.
        UserAppsActivity.RETURN_ACTIVITY = this.getClass().getName();
        try {
            // setValues runs before the size helpers below read GlobalValues' screen height and
            // width.
            GlobalValues.setValues(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        preference = GlobalValues.getPreference();
        loadingFrame = (FrameLayout) findViewById(R.id.loading_screen);
        categoriesContainer = (LinearLayout) findViewById(R.id.categories);
        videosContainer = (GridView) findViewById(R.id.videos_container);
        loadingScreen = LoadingScreen.getLayout(this, 0.0f);
        cacheManager = new CacheManager(this);
        parser = new Parser(this);
        ImageView backButton = (ImageView) findViewById(R.id.back_button);
        // Back button sized to 7% and 4.5% of the square root of the screen area.
        setSquareSize(backButton, 0.07f, 0.045f);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The index is in 0..2. For example, a random 0.4567 gives 456, and 456 % 3 = 0,
                // so whip1 plays.
                new SoundTask().execute(whip[(int) (Math.random() * 1000) % whip.length]);
                finish();
            }
        });
        // The loading view stays up until drawVideos removes it, or failedToGetVideos hides the
        // frame.
        loadingFrame.removeAllViews();
        loadingFrame.addView(loadingScreen);
        // Must run before getCategories, because apiRequest reads the profile's birth date.
        setBundle();

        profilesManager = new ProfilesManager(this);
        getCategories();

        new SoundTask().execute(R.raw.videos);
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setTextSize(pixelsToSp(0.05f));
    }

    /**
     * A fresh cache is shown without a network call. A stale but parseable cache is shown at once
     * and refreshed with apiRequest(false), which only replaces the categories field, so the new
     * data shows on the next category tap. An empty or unparseable cache falls to
     * apiRequest(true), which draws the strip and grid itself when the result arrives.
     */
    private void getCategories() {
        if (cacheManager.hasCache(CACHE_INDEX_NAME, CACHE_LIFE_TIME)) {
            try {
                categories = parser.parseJson(cacheManager.getCache(CACHE_INDEX_NAME));
                if (categories != null && categories.size() > 0)
                    drawVideos();
                else {
                    apiRequest(true);
                    // The return skips the strip rebuild below; the apiRequest callback rebuilds
                    // it.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                apiRequest(true);
            }
        } else {
            try {
                categories = parser.parseJson(cacheManager.getCache(CACHE_INDEX_NAME));
                if (categories != null && categories.size() > 0) {
                    drawVideos();
                    apiRequest(false);
                } else {
                    apiRequest(true);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                apiRequest(true);
            }
        }
        if (categories != null) {
            rebuildCategories();
            // Runs after drawVideos, so the grid ends on the category of type 1, if there is
            // one, and plays its sound.
            selectedCategory(1, R.raw.movies);
        }
    }

    private void apiRequest(final boolean rebuildList) {
        // Only logged; the range below reads the birth date again through Calendar.
        long bdate = currentProfile.getBirthDate();
        Log.i("mnt", "Birthdate: " + bdate);
        // These defaults are sent when reading the birth date throws.
        int minAge = 6, maxAge = 8;
        try {
            Calendar ca1 = Calendar.getInstance();
            Calendar ca2 = Calendar.getInstance();
            ca2.setTimeInMillis(currentProfile.getBirthDate());

            // The age is counted from calendar years alone, so month and day are ignored.
            int age = ca1.get(Calendar.YEAR) - ca2.get(Calendar.YEAR);

            if (age <= 4) {
                minAge = age;
                maxAge = age - 3;
            } else {
                minAge = age;
                // For example, age 7 gives minAge 7 and maxAge 5. Age 3 takes the branch above and
                // gives minAge 3 and maxAge 0.
                if ((age - 2) >= 0)
                    maxAge = age - 2;
                else
                    maxAge = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        parser.getCategories(cacheManager, CACHE_INDEX_NAME, new IApiResult() {
            @Override
            public void onSuccess(List result) {
                try {
                    // The list is taken as it comes even when rebuildList is false, so a
                    // background refresh changes what later category taps read.
                    categories = result;
                    totalCategories = categories.size();
                    if (rebuildList) {
                        rebuildCategories();
                        // An empty result goes the failure path, which shows the no-videos view.
                        if (totalCategories <= 0)
                            this.onFailed();
                        else
                            drawVideos();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailed();
                }
            }

            @Override
            public void onFailed() {
                if (rebuildList) // a failed refresh leaves the shown list as it is
                    failedToGetVideos();
            }
        }, minAge, maxAge);
    }

    /**
     * Picks the first category whose type equals GET_CATEGORY_TYPE, swaps the loading frame for
     * the strip and grid, and fills the grid with that category's videos. Type 0 entries are
     * dropped unless the category type is 2 or 3.
     */
    private void drawVideos() {
        int i = 0;
        do {
            if (categories.get(i).getType() == GET_CATEGORY_TYPE)
                break;
            i++;
        } while (i < categories.size());
        currentCat = categories.get(i);
        channelCategory = i;

        loadingFrame.removeAllViews();
        loadingFrame.setVisibility(View.GONE);
        findViewById(R.id.categories_container).setVisibility(View.VISIBLE);
        videosContainer.setVisibility(View.VISIBLE);

        newList = new ArrayList(currentCat.getVideos());
        if ((currentCat.getType() != 2) && (currentCat.getType() != 3)) {
            for (Iterator<Video> iterator = newList.iterator(); iterator.hasNext(); ) {
                Video v = iterator.next();
                if (v.getType() == 0) {
                    iterator.remove();
                }
            }
        }
        fullList = new ArrayList(currentCat.getVideos());
        if ((currentCat.getType() != 2) && (currentCat.getType() != 3)) {
            for (Iterator<Video> iterator = fullList.iterator(); iterator.hasNext(); ) {
                Video v = iterator.next();
                if (v.getType() == 0) {
                    iterator.remove();
                }
            }
        }
        videosAdapter = new VideosAdapter(this, currentCat.getType(), newList, GlobalValues.getScreenHeight(), GlobalValues.getScreenWidth(), this, false);
        // Spacing is 2% of the screen height; for example, a height of 1080 gives 21.6, truncated
        // to 21 px.
        videosContainer.setVerticalSpacing((int) (GlobalValues.getScreenHeight() * 0.02));
        videosContainer.setHorizontalSpacing((int) (GlobalValues.getScreenHeight() * 0.02));
        videosContainer.setNumColumns(2);
        videosContainer.setAdapter(videosAdapter);
    }

    private void failedToGetVideos() {
        // An empty list replaces the old one, so later lookups find no category.
        categories = new ArrayList<Category>();
        findViewById(R.id.loading_screen).setVisibility(View.GONE);
        findViewById(R.id.no_videos).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // Reapplies the locks each time the screen returns, including after a video started
        // elsewhere.
        UserAppsActivity.unlockManager();
        UserAppsActivity.homeKeyLock.setCurrentActivity(this);
        try {
            GlobalValues.setValues(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Coming back ends the counting that nowPlaying started.
        handler.removeCallbacks(runnable);
        if (PlayedVideo != null) {
            // Add the seconds counted since nowPlaying() to the stored play time of this video
            Map OldPlayTimeValues;
            int OldPlayTime = 0;
            // The stored string is a Map.toString form that stringToMap parses back. For example,
            // a stored x=12 plus 30 counted seconds is saved as x=42.
            OldPlayTimeValues = stringToMap(currentProfile.getPlayTimeVideos());
            // Only a stored key of its own has an earlier total; a longer ID containing this one
            // does not.
            if (OldPlayTimeValues.containsKey(PlayedVideo))
                OldPlayTime = Integer.parseInt(OldPlayTimeValues.get(PlayedVideo).toString());

            OldPlayTimeValues.put(PlayedVideo, Integer.toString(TotalPlayedTime + OldPlayTime));

            // Saved with Map.toString, which stringToMap can read on the next merge.
            currentProfile.setPlayTimeVideos(OldPlayTimeValues.toString());
            profilesManager.updateProfile(currentProfile, currentProfile.getId());

            PlayedVideo = null;
            TotalPlayedTime = 0;
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        try {
            // The try also covers a grid that was never drawn, where videosAdapter is still null.
            videosAdapter.cleanCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        videosAdapter = null;
        catAdapter = null;
        handler.removeCallbacks(runnable);
        // A sound still playing, such as the back button's, ends before the player is released.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        if (!mediaPlayer.isPlaying())
            mediaPlayer.release();
        System.gc();
        super.onDestroy();
    }

    @Override
    public void nowPlaying(String ID) {
        // The ID is kept until onResume merges the counted seconds.
        PlayedVideo = ID;

        runnable = new Runnable() {
            public void run() {
                TotalPlayedTime++;
                // Reposts itself, so the count grows by one about every second until the callback
                // is removed.
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public void startChannelActivity(int channelID, String channelName, String headerURL) {
        Intent channelVideosIntent = new Intent(this, ChannelVideosList.class);
        channelVideosIntent.putExtra(PROFILE_KEY, currentProfile);
        channelVideosIntent.putExtra("channel_id", channelID);
        channelVideosIntent.putExtra("channel_name", channelName);
        channelVideosIntent.putExtra("header_url", headerURL);
        // Sends the index of the category shown, not its type.
        channelVideosIntent.putExtra("chan_cat", channelCategory);
        startActivity(channelVideosIntent);
    }

    public void setBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                // instanceof is false for null too, so a missing profile also finishes the
                // activity.
                currentProfile = bundle.getParcelable(PROFILE_KEY);
                if (!(currentProfile instanceof Profile))
                    finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            finish();
    }

    /**
     * Parses the Map.toString form back into a map. The braces are cut off, each ", " becomes a
     * line break, and the result is read as Properties. For example, "{a=12, b=3}" becomes a=12
     * and b=3. "[]" yields an empty map directly, and "{}" yields one through the empty Properties
     * load.
     */
    public Map stringToMap(String mapString) {
        Map<String, String> mapValues;
        if (mapString.equals("[]")) {
            mapValues = new HashMap<String, String>();
        } else {
            Properties props = new Properties();
            try {
                props.load(new StringReader(mapString.substring(1, mapString.length() - 1).replace(", ", "\n")));
            } catch (IOException e) {
                e.printStackTrace();
            }
            mapValues = new HashMap<String, String>();
            for (Map.Entry<Object, Object> e : props.entrySet()) {
                mapValues.put((String) e.getKey(), (String) e.getValue());
            }
        }
        return mapValues;
    }

    @Override
    public void selectedCategory(final int type, int sound) {
        // The sound is loaded on the calling thread. Any exception is swallowed, so a sound that
        // fails to play still lets the category switch.
        AssetFileDescriptor fd = ctx.getResources().openRawResourceFd(sound);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            });
            fd.close();
        } catch (Exception e) {
        }

        // Finds the first category with the requested type, the same way drawVideos finds its
        // starting one.
        int i = 0;
        do {
            if (categories.get(i).getType() == type)
                break;
            i++;
        } while (i < categories.size());
        if (i == categories.size()) // no category of this type: the shown grid stays
            return;
        currentCat = categories.get(i);
        channelCategory = i;
        final List newList;
        Video previous = null;
        newList = new ArrayList(currentCat.getVideos());
        this.newList = newList; // the grid's list, which onActivityResult rebuilds
        if ((currentCat.getType() != 2) && (currentCat.getType() != 3)) {
            // Drop type 0 entries; the first one matching the preceding entry's ID gives that entry its thumbnail
            for (Iterator<Video> iterator = newList.iterator(); iterator.hasNext(); ) {
                Video v = iterator.next();
                if (v.getType() == 0) {
                    if (previous != null) {
                        if (v.getChannelID() == previous.getId()) {
                            previous.setThumb("http://img.youtube.com/vi/" + v.getTubeID() + "/mqdefault.jpg");
                            // After previous is cleared, later type 0 entries are dropped without
                            // changing any thumbnail.
                            previous = null;
                        }
                    }
                    iterator.remove();
                    continue;
                }
                previous = v;
            }
        }

        videosAdapter = new VideosAdapter(this, currentCat.getType(), newList, GlobalValues.getScreenHeight(), GlobalValues.getScreenWidth(), this, false);
        videosContainer.setAdapter(videosAdapter);
    }

    @Override
    public void selectMusic() {
        Log.e("newbutton", "SELECT MUSIC ");
        try {
            Intent userInterface = new Intent(this, SelectMusicActivity.class);
            userInterface.putExtra(PROFILE_KEY, currentProfile);
            userInterface.putExtra("is_music", false);
            startActivityForResult(userInterface, SelectMusicActivity.ACTIVITY_RESULT_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales both sides by the square root of screen height times width. For example, 1920 by 1080
     * gives 1440, so 0.07 and 0.045 become 100 and 64 px after truncation.
     */
    public void setSquareSize(View IMAGE, float HEIGHT, float WIDTH) {
        int SQUARE_SIZE = GlobalValues.getScreenHeight() * GlobalValues.getScreenWidth();
        float height = (float) (HEIGHT * Math.sqrt(SQUARE_SIZE));
        float width = (float) (WIDTH * Math.sqrt(SQUARE_SIZE));
        IMAGE.getLayoutParams().height = (int) (height);
        IMAGE.getLayoutParams().width = (int) (width);
    }

    private void playVoice(int resourceID) {
        new SoundTask().execute(resourceID);
    }

    /**
     * Converts a fraction of the same square-root screen size into sp, because setTextSize(float)
     * takes sp. For example, 0.05 × 1440 is 72 px, which at scaledDensity 3 is 24 sp.
     */
    public float pixelsToSp(float PIXELS) {
        int SQUARE_SIZE = GlobalValues.getScreenHeight() * GlobalValues.getScreenWidth();
        float result = (float) (PIXELS * Math.sqrt(SQUARE_SIZE));
        Resources resources = getResources();
        float scaledDensity = resources.getDisplayMetrics().scaledDensity;
        return result / scaledDensity;
    }

    /**
     * Does the same reset, load and prepare as selectedCategory on a background thread, using the
     * shared player. Any failure is swallowed.
     */
    protected class SoundTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {

            AssetFileDescriptor fd = ctx.getResources().openRawResourceFd(params[0]);
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.seekTo(0);
                        mediaPlayer.start();
                    }
                });
                fd.close();
            } catch (Exception e) {
            }
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        // The profile string already holds the seconds merged in onResume.
        resultIntent.putExtra(NEW_PLAYED_LIST, currentProfile.getPlayTimeVideos());
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    public void rebuildCategories() {
        // A new adapter is made for every rebuild and draws the category buttons into
        // categoriesContainer.
        catAdapter = new CategoriesAdapter(VideosList.this, categoriesContainer);
        try {
            catAdapter.drawList(this, categories, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        // The analytics start and stop reports bracket the time this screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the flags set in onCreate each time the window regains focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        // Results from other request codes and any non-OK result leave the grid unchanged.
        if (requestCode == SelectMusicActivity.ACTIVITY_RESULT_CODE && resultCode == RESULT_OK) {
            try {
                Log.e("newbutton", "NEW MUSIC SET");
                bundle = data.getExtras();
                String disableMusic = data.getStringExtra("disabled_music");
                if (bundle != null) {
                    // The disabled_music string is stored under DISABLED_MUSIC and then given to
                    // the new adapter with the flag set to true.
                    preference.putString("DISABLED_MUSIC", disableMusic);
                    preference.commit();
                    // newList is the field filled by drawVideos and selectedCategory: the list of
                    // the category shown.
                    videosAdapter = new VideosAdapter(this, currentCat.getType(), newList, GlobalValues.getScreenHeight(), GlobalValues.getScreenWidth(), this, true, disableMusic);
                    videosContainer.setVerticalSpacing((int) (GlobalValues.getScreenHeight() * 0.02));
                    videosContainer.setHorizontalSpacing((int) (GlobalValues.getScreenHeight() * 0.02));
                    videosContainer.setNumColumns(2);
                    videosContainer.setAdapter(videosAdapter);
                    videosAdapter.notifyDataSetChanged();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

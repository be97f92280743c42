/*
 * Shows either the shared music list or the uncategorized video list, chosen by the IS_MUSIC
 * extra, and passes row taps to a SelectMusicAdapter; a subscriber can also add a YouTube video by
 * ID or watch URL. onCreate needs a Profile extra and wires every button, and the billing
 * callbacks set PREMIUM_USER, which gates both adding and confirming. Adding runs in a background
 * task: an ID is accepted only if its thumbnail can be read from the disk cache or downloaded,
 * then it is appended to a comma-separated preference and put at the top of the list on the UI
 * thread. Confirming returns the adapter's disabled set with RESULT_OK, while back, skip and the
 * back arrow return RESULT_CANCELED. The flags addYoutubeWindow and suggestIAP make back close an
 * open panel before the screen is left.
 */
package com.evlelor.game.yoob.models.videos.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.adapter.SelectMusicAdapter;
import com.evlelor.game.yoob.analytics.MyAnalytics;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.models.hopy.api.Download;
import com.evlelor.game.yoob.framework.grahpic.BitmapGraphics;
import com.evlelor.game.yoob.framework.string.MD5;
import com.evlelor.game.yoob.iap.BillingProcessor;
import com.evlelor.game.yoob.iap.TransactionDetails;
import com.evlelor.game.yoob.models.videos.parser.Video;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SelectMusicActivity extends  Activity {

    /**
     * Intent extra keys. IS_MUSIC picks MusicList.fullList over VideosNoCategoryList.fullList, and
     * PROFILE_KEY must hold a Profile or the screen closes at once.
     */
    public static final String IS_MUSIC = "is_music";
    public static final String PROFILE_KEY = "child_profile";
    /**
     * Key under which the confirm button returns the adapter's disabled set in the result Intent.
     */
    public static final String DISABLED_MUSIC = "disabled_music";
    public static int ACTIVITY_RESULT_CODE = 142;
    private ImageView backButton;
    private View plus;
    private EditText editText;
    private Profile currentProfile;
    private ProfilesManager profilesManager;
    private ListView contactList;

    private ArrayList<HashMap<String, String>> newList;

    private Context ctx;

    Preference preference;

    private String packageName;
    private String thumbPath;

    /**
     * Thumbnail names tried in order by getYouTubeThumb; with one entry, each ID is checked
     * against a single URL.
     */
    private final String[] thumbSizes = {"hqdefault"};

    private int rowHeight;

    private BillingProcessor bp;

    /**
     * Overlay flags that onBackPressed checks in this order, so back closes the add panel first,
     * then the purchase suggestion, and only then leaves.
     */
    private boolean addYoutubeWindow = false;
    /**
     * Stays false until billing reports a monthly or annual subscription, so any tap on add or
     * confirm before that shows the purchase suggestion.
     */
    private boolean PREMIUM_USER = false;
    private boolean suggestIAP = false;
    /**
     * Set by the purchase callback; onResume finishes the screen once it is true.
     */
    private boolean FRESH_BUY = false;

    private Activity act;
    private boolean isMusic;
    private SelectMusicAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyAnalytics) getApplication()).getTracker(
                MyAnalytics.TrackerName.APP_TRACKER);
        setContentView(R.layout.activity_select_music);

        ctx = this;
        act = this;
        profilesManager = new ProfilesManager(this);

        preference = GlobalValues.getPreference();

        packageName = ctx.getPackageName();
        // Cache folder for thumbnails, for example
        // /storage/emulated/0/Android/data/<package>/videos/; getVideoThumb names each file after
        // a hash of its URL.
        thumbPath = Environment.getExternalStorageDirectory() + "/Android/data/"
                + packageName + "/videos/";
        // A quarter of the screen height, for example 1920 gives 480; it is used only for the
        // height of the cropped thumbnails.
        rowHeight = (int) (0.25 * GlobalValues.getScreenHeight());

        // Billing starts before the extras are checked, so its callbacks may arrive while the rest
        // of onCreate is still running or after it has finished.
        initIAP();

        Bundle extras = getIntent().getExtras();

        // With no extras at all, the else branch below finishes the screen without building any
        // views.
        if (extras != null) {
            try {
                currentProfile = extras.getParcelable(PROFILE_KEY);
                // Bundle.getBoolean returns false for a missing key, so a caller that omits
                // IS_MUSIC gets the video list.
                isMusic = extras.getBoolean(IS_MUSIC);

                if (!(currentProfile instanceof Profile)) {
                    // Activity called without a Profile in the bundle; nothing to show.
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            contactList = (ListView) findViewById(R.id.contact_list);
            contactList.setDivider(new ColorDrawable(0xffe3e3e3));
            contactList.setDividerHeight(1);

            backButton = (ImageView) findViewById(R.id.back_img);
            // Sizes scale with the geometric mean of the screen sides; on 1080x1920 that mean is
            // 1440, so the back arrow gets height 100 and width 64 pixels.
            setSquareSize(backButton, (float) 0.07, (float) 0.045);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent resultIntent = new Intent();
                    setResult(Activity.RESULT_CANCELED, resultIntent);
                    finish();
                }
            });
            editText = (EditText) findViewById(R.id.editText);
            plus = findViewById(R.id.plus);
            setSquareSize(plus, (float) 0.1, (float) 0.1);
            plus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The add panel is closed on every tap, whether the user then sees the
                    // suggestion or the add starts.
                    hideYoutubeWindow();
                    if (!PREMIUM_USER) {
                        suggestIAP();

                    } else {
                        // The thumbnail check may read files and download over the network, so it
                        // runs off the UI thread; list changes are posted back with runOnUiThread.
                        AsyncTask<Void, Void, Void> AddTask = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                String tubeID = editText.getText().toString();
                                if (tubeID.length() > 20
                                        && tubeID
                                        .contains("www.youtube.com/watch?v=")) {
                                    tubeID = tubeID.substring(
                                            tubeID.indexOf("=") + 1,
                                            tubeID.length());
                                }

                                // An ID counts as valid only when a thumbnail bitmap can be
                                // obtained for it. Otherwise it is logged and nothing is stored or
                                // shown.
                                if (getYouTubeThumb(tubeID) != null) {
                                    Log.e("plus", "VIDEO IS GOOD");
                                    String PARENT_VIDEOS = "";
                                    try {
                                        if (isMusic) {
                                            PARENT_VIDEOS = preference
                                                    .getString("PARENT_MUSIC", "");
                                        } else {
                                            PARENT_VIDEOS = preference
                                                    .getString("PARENT_VIDEOS", "");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Stored IDs form a comma-separated list. A stored value
                                    // longer than 5 characters gets ",id" appended, for example
                                    // abc123 becomes abc123,xyz789, while a shorter value,
                                    // including the empty default, is replaced by the new ID
                                    // alone.
                                    if (PARENT_VIDEOS.length() > 5) {
                                        try {

                                            if (isMusic) {
                                                preference
                                                        .putString("PARENT_MUSIC",
                                                                PARENT_VIDEOS + ","
                                                                        + tubeID);
                                            } else {
                                                preference
                                                        .putString("PARENT_VIDEOS",
                                                                PARENT_VIDEOS + ","
                                                                        + tubeID);
                                            }
                                            preference.commit();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            if (isMusic) {
                                                preference
                                                        .putString("PARENT_MUSIC",
                                                                tubeID);
                                            } else {
                                                preference
                                                        .putString("PARENT_VIDEOS",
                                                                tubeID);
                                            }

                                            preference.commit();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The disabled string is read again, so the rebuilt adapter
                                    // starts from the currently saved state.
                                    String disabledString = "";
                                    try {
                                        disabledString = preference
                                                .getString("DISABLED_MUSIC", "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (isMusic) {
                                        adapter = new SelectMusicAdapter(act, ctx,
                                                MusicList.fullList, disabledString);

                                        // The new video goes to the front of the shared list on the
                                        // UI thread, the thread the shown list view reads it on.
                                        final Video added = new Video(tubeID);

                                        act.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                MusicList.fullList.add(0, added);
                                                contactList.setAdapter(adapter);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    } else {
                                        // Same path as the music branch, applied to the
                                        // uncategorized video list.
                                        adapter = new SelectMusicAdapter(act, ctx,
                                                VideosNoCategoryList.fullList,
                                                disabledString);

                                        final Video added = new Video(tubeID);
                                        act.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                VideosNoCategoryList.fullList.add(0,
                                                        added);
                                                contactList.setAdapter(adapter);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                } else {
                                    Log.e("plus", "VIDEO IS BAD");
                                }

                                return null;
                            }
                        };
                        AddTask.execute();
                    }
                }
            });

            // Only opens the add panel; the add itself starts from the plus button inside it.
            final Button addYoutube = (Button) findViewById(R.id.addYoutube);
            addYoutube.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showYoutubeWindow();
                }
            });
            // Text sizes follow the same screen-relative scale as setSquareSize and are converted
            // to sp by pixelsToSp.
            editText.setTextSize(pixelsToSp((float) 0.045));

            TextView setLanguage = (TextView) findViewById(R.id.set_language);
            setLanguage.setTextSize(pixelsToSp((float) 0.035));
            setLanguage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only subscribers can confirm. The adapter's disabled set goes back to the
                    // caller, and no preference is written here.
                    if (PREMIUM_USER) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(DISABLED_MUSIC,
                                adapter.getDisabledMusic());
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    } else {
                        suggestIAP();
                    }
                }
            });

            TextView skip = (TextView) findViewById(R.id.skip);
            skip.setTextSize(pixelsToSp((float) 0.035));
            skip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent resultIntent = new Intent();
                    setResult(Activity.RESULT_CANCELED, resultIntent);
                    finish();
                }
            });

            // Any exception from the unlock call is printed and ignored, so the screen is still
            // built.
            try {
                UserAppsActivity.homeKeyLock.unlock();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both the music and the video modes read the same DISABLED_MUSIC preference key.
            String disabledString = "";
            try {
                disabledString = preference.getString("DISABLED_MUSIC", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isMusic) {
                adapter = new SelectMusicAdapter(act, ctx, MusicList.fullList, disabledString);
            } else {
                adapter = new SelectMusicAdapter(act, ctx, VideosNoCategoryList.fullList, disabledString);
            }
            contactList.setAdapter(adapter);
            // Each tap is handed to the adapter by position, and the list is then redrawn.
            // Exceptions are printed, so a failing tap leaves the list as it was.
            contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    try {
                        adapter.onItemClicked(position);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            finish();
        }

    }

    public void onBackPressed() {
        // Back closes an open overlay first, so leaving the screen takes one more press.
        if (addYoutubeWindow) {
            hideYoutubeWindow();
        } else if (suggestIAP) {
            hideSuggestIAP();
        } else {
            String languageToLoad = null;
            try {
                languageToLoad = preference.getString(
                        "CURRENT_LANGUAGE", null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reapplies the saved language, for example "fr" gives new Locale("fr"), so resources
            // resolve in that language. With no saved value the current configuration stays.
            if (languageToLoad != null) {
                Locale myLocale = new Locale(languageToLoad);
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.locale = myLocale;
                res.updateConfiguration(conf, dm);
            }
            // The result must be set before super.onBackPressed finishes the activity, because the
            // caller would not receive a result set after that.
            Intent resultIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, resultIntent);
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Rebuilds a map from the text of a HashMap whose values are all true. For example "{a=true,
     * b=true}" (16 characters) is cut to "a=true, b", split on "=true," into "a" and " b", and the
     * leading space is dropped, giving keys a and b. Empty input gives an empty map. Non-empty
     * input must have this shape, because the last 6 characters are cut blindly.
     */
    public HashMap stringToMap(String hashmap) {

        HashMap<String, Boolean> out = new HashMap<String, Boolean>();
        if (hashmap.length() != 0) {
            String[] str = hashmap
                    .substring(1, (hashmap.length() - 6))
                    .split("=true,");

            for (int i = 0; i < str.length; ++i) {
                if (str[i].charAt(0) == ' ') {
                    str[i] = str[i].substring(1, str[i].length());
                }

                out.put(str[i], true);
            }
        }

        return out;
    }

    @Override
    protected void onStart() {
        // Reports the visible period of the screen to Google Analytics, paired with
        // reportActivityStop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    /**
     * Turns a fraction of the screen scale into sp. On 1080x1920 (mean 1440), 0.045 gives 64.8
     * pixels, which is 21.6 sp when scaledDensity is 3.
     */
    public float pixelsToSp(float size) {
        float pixels = (float) (size * Math.sqrt(GlobalValues.getScreenHeight()
                * GlobalValues.getScreenWidth()));
        return pixels / getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * The guard makes repeat calls do nothing while the panel is open. A tap on the panel itself
     * closes it again.
     */
    public void showYoutubeWindow() {
        if (!addYoutubeWindow) {
            ((LinearLayout) findViewById(R.id.lay)).setVisibility(View.VISIBLE);
            addYoutubeWindow = true;
            ((LinearLayout) findViewById(R.id.lay))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            hideYoutubeWindow();
                        }
                    });
        }
    }

    public void hideYoutubeWindow() {
        if (addYoutubeWindow) {
            ((LinearLayout) findViewById(R.id.lay)).setVisibility(View.GONE);
            addYoutubeWindow = false;
        }
    }

    private Bitmap getYouTubeThumb(String id) {
        int totalThumbSizes = thumbSizes.length;
        for (int i = 0; i < totalThumbSizes; ++i) {
            Bitmap thumb = getVideoThumb("http://img.youtube.com/vi/" + id
                    + "/" + thumbSizes[i] + ".jpg");

            if (thumb != null) {
                return thumb;
            }
        }

        return null;
    }

    private Bitmap getVideoThumb(String urlRequest) {
        Bitmap thumb = null;
        // The cache file is named after the MD5 of the full URL. If encoding yields null, the
        // package name plus the raw URL is used instead.
        String imageName = MD5.encode(urlRequest);
        if (imageName == null) {
            imageName = packageName + urlRequest;
        }

        File file = new File(thumbPath + imageName);

        // A cached file is returned as stored, already cropped. Decode errors are printed and give
        // null, which rejects the ID.
        if (file.exists()) {
            try {
                thumb = BitmapGraphics.fromFile(thumbPath + imageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Not yet cached: a failed download returns null from the final return, so the ID is
            // rejected.
            boolean gotIt = Download.file(urlRequest, thumbPath, imageName);
            if (gotIt) {
                thumb = BitmapGraphics.fromFile(thumbPath + imageName);
                if (thumb == null) {
                    // not an image: no thumbnail, so the ID is not taken
                    return null;
                }
                Log.e("myapp", "rowHieght: " + rowHeight);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                // Center-crops and scales the image to 255 pixels wide and 95% of a row high, for
                // example 456 pixels when rowHeight is 480.
                thumb = ThumbnailUtils
                        .extractThumbnail(
                                thumb, 255,
                                (int) (rowHeight * 0.95));

                Log.e("thumb", "1) w: " + thumb.getWidth() + "h: " + thumb.getHeight());

                try {
                    // The full-size download is removed and the cropped bitmap is written under
                    // the same name, so later calls take the cached branch and get the small
                    // image.
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                BitmapGraphics.toFile(thumb, thumbPath + imageName, 10);
            }
        }

        return thumb;
    }

    /**
     * Both sides are fractions of sqrt(screenHeight * screenWidth), and the view's existing
     * LayoutParams are changed in place. The view must already have layout params, such as those
     * from an inflated layout.
     */
    public void setSquareSize(View v, float HEIGHT, float WIDTH) {
        float height = 0, width = 0;
        height = (float) (HEIGHT * Math.sqrt(GlobalValues.getScreenHeight()
                * GlobalValues.getScreenWidth()));

        width = (float) (WIDTH * Math.sqrt(GlobalValues.getScreenHeight()
                * GlobalValues.getScreenWidth()));

        v.getLayoutParams().height = (int) height;
        v.getLayoutParams().width = (int) width;

    }


    //********   In App Purchase Area ************//

    public void initIAP() {
        // Registers the billing handler, whose callbacks drive PREMIUM_USER through premiumUI and
        // the thank-you panel through freshBuy.
        bp = new BillingProcessor(this,
                GlobalValues.getLicenseKey(),
                new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(String productId,
                                                   TransactionDetails details) {
                        Log.e("myapp", "onProductPurchased: " + productId);
                        freshBuy();

                    }

                    @Override
                    public void onBillingError(int errorCode, Throwable error) {
                    }

                    @Override
                    public void onBillingInitialized() {
                        // Either a monthly or an annual subscription unlocks premium. Otherwise
                        // the locked layout is shown.
                        if (bp.isSubscribed(GlobalValues.getMonthlyId())) {
                            premiumUI(true);
                        } else if (bp.isSubscribed(GlobalValues
                                .getAnnualId())) {
                            premiumUI(true);
                        } else {
                            premiumUI(false);
                        }
                        Log.e("myapp", "onBillingInitialized");
                    }

                    @Override
                    public void onPurchaseHistoryRestored() {
                        Log.e("myapp", "onPurchaseHistoryRestored");
                        // Only logs the restored products and subscriptions; premium state is not
                        // changed here.
                        for (String sku : bp.listOwnedProducts()) {
                            Log.d("IAP", "Owned Managed Product: " + sku);
                        }
                        for (String sku : bp
                                .listOwnedSubscriptions()) {
                            Log.d("IAP", "Owned Subscription: " + sku);
                        }
                    }
                });
    }

    /**
     * Premium only sets the flag. The non-premium branch also shows the premium bar and resizes
     * the list and the spacer.
     */
    public void premiumUI(boolean premium) {
        if (premium) {
            // premium. unlock all
            PREMIUM_USER = true;
            Log.e("premium", "USER IS PREMIUM");
        } else {
            // no subscription, lock premium areas
            PREMIUM_USER = false;
            ((LinearLayout) findViewById(R.id.premium_bar))
                    .setVisibility(View.VISIBLE);
            // Gives the list a weight of 0.61 and the spacer 0.31 with zero height, so together
            // they share the space left beside the premium bar.
            contactList
                    .setLayoutParams(new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT, 0,
                            (float) 0.61));

            findViewById(R.id.spaceView).setLayoutParams(
                    new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT, 0,
                            (float) 0.31));

            setSquareSize((ImageView) findViewById(R.id.lock1), (float) 0.04,
                    (float) 0.04);
            setSquareSize((ImageView) findViewById(R.id.lock2), (float) 0.04,
                    (float) 0.04);
            ((TextView) findViewById(R.id.premium_only)).setTextSize(pixelsToSp((float) 0.03));

            ((LinearLayout) findViewById(R.id.unlockButton))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The unlock button always starts a purchase of the monthly
                            // subscription.
                            bp.purchase(act, GlobalValues.getMonthlyId());
                        }
                    });
            Log.e("premium", "USER IS NOT PREMIUM");
        }

    }

    /**
     * Shows the purchase suggestion panel. Tapping its background or the close button hides it,
     * and suggestIAP makes back hide it too.
     */
    public void suggestIAP() {
        suggestIAP = true;
        ((LinearLayout) findViewById(R.id.suggest_iap)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.suggest_iap)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSuggestIAP();
            }
        });

        ((ImageView) findViewById(R.id.x_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSuggestIAP();
            }
        });

        // Icon and text sizes are reapplied on each showing, using the same screen-relative scale.
        setSquareSize((ImageView) findViewById(R.id.unlock1), (float) 0.05,
                (float) 0.05);
        setSquareSize((ImageView) findViewById(R.id.unlock2), (float) 0.05,
                (float) 0.05);
        setSquareSize((ImageView) findViewById(R.id.x_button), (float) 0.06,
                (float) 0.06);
        ((TextView) findViewById(R.id.unlock_text)).setTextSize(pixelsToSp((float) 0.05));
        ((TextView) findViewById(R.id.iap_explain)).setTextSize(pixelsToSp((float) 0.05));

    }

    /**
     * The flag check makes this a no-op when the panel is hidden, so it can be called from any
     * dismiss path.
     */
    public void hideSuggestIAP() {
        if (suggestIAP) {
            ((LinearLayout) findViewById(R.id.suggest_iap)).setVisibility(View.GONE);
            suggestIAP = false;
        }
    }

    /**
     * Reuses the suggestion panel as a thank-you message. All three tap targets hide it and then
     * call onBackPressed, which goes on to leave the screen with RESULT_CANCELED because the flag
     * is already cleared.
     */
    public void freshBuy() {
        FRESH_BUY = true;
        ((LinearLayout) findViewById(R.id.suggest_iap)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.suggest_iap)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSuggestIAP();
                onBackPressed();
            }
        });

        ((ImageView) findViewById(R.id.x_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSuggestIAP();
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.iap_explain))
                .setText(getString(R.string.thank_you));
        ((TextView) findViewById(R.id.unlock_text))
                .setText(getString(R.string.premium_uppercase));

        ((LinearLayout) findViewById(R.id.unlockButton))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hideSuggestIAP();
                        onBackPressed();
                    }
                });
    }

    @Override
    protected void onResume() {
        // A purchase sets FRESH_BUY, so resuming after it closes the screen instead of showing it
        // again.
        if (FRESH_BUY) {
            this.finish();
        }
        super.onResume();
    }
}

/*
 * Lets a parent view and change a child profile's time limit, stored in total minutes and edited
 * as separate hours and minutes fields. onCreate reads the Profile from the launching intent and
 * splits its limit into the two fields. It then wires input filters, text watchers, wrapping
 * stepper buttons and a Done button; saving goes through SetNewTimeLimit, which writes the profile
 * back through ProfilesManager. The Done button saves only when PREMIUM_USER is set by premiumUI
 * and otherwise shows a purchase overlay, while the keyboard's done action on the minutes field
 * saves directly. Text sizes and square view sizes are fractions of the square root of the screen
 * area, and leaving with back returns the current limit as NEW_TIME_LIMIT.
 */
package com.evlelor.game.yoob.models.parental;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.analytics.MyAnalytics;
import com.evlelor.game.yoob.iap.BillingProcessor;
import com.evlelor.game.yoob.iap.TransactionDetails;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;

public class TimeLimitActivity extends Activity {

    /**
     * Intent extra key for the Profile parcelable; if the extras are absent or this value is not a
     * Profile, the activity finishes.
     */
    public static final String PROFILE_KEY = "child_profile";
    /**
     * Result-intent key for the limit in total minutes, set in onBackPressed.
     */
    public static final String NEW_TIME_LIMIT = "new_time_limit";

    public static int ACTIVITY_RESULT_CODE=127;

    private TextView GAME_LIMIT_TITLE;
    private TextView RECOMMENDED_TIME;
    private TextView DOTS;
    private EditText Hours;
    private EditText Minutes;
    private Button HourPlus;
    private Button HourMinus;
    private Button MinutePlus;
    private Button MinuteMinus;
    private Button DoneButton;
    private ImageView TimeIcon;
    private TextView hoursText;
    private TextView minutesText;

    private Profile currentProfile;
    /**
     * Filled from GlobalValues in onCreate before setUI; pixelsToSp and the two-argument
     * setSquareSize read these, so they must be set before either runs.
     */
    private int screenHeight;
    private int screenWidth;
    private ProfilesManager profilesManager;

    /**
     * Starts as the profile's stored limit and is replaced on each save, so back returns the last
     * saved value.
     */
    int newTimeLimit;

    //IAP variables
    private BillingProcessor bp;
    /**
     * Written only by premiumUI; the Done button checks it before saving.
     */
    private boolean PREMIUM_USER=false;
    /**
     * Set by freshBuy when a purchase callback arrives; onResume then finishes the activity.
     */
    private boolean FRESH_BUY=false;
    /**
     * True while the purchase overlay is visible; onBackPressed closes the overlay instead of
     * leaving.
     */
    private boolean suggestIAP=false;
    /**
     * The activity handed to bp.purchase from the unlock bar's click listener.
     */
    private Activity act;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        ((MyAnalytics) getApplication()).getTracker(MyAnalytics.TrackerName.APP_TRACKER);

        setContentView(R.layout.activity_time_limit);
        // Screen dimensions must be cached before setUI, which sizes views from them.
        screenHeight = GlobalValues.getScreenHeight();
        screenWidth = GlobalValues.getScreenWidth();

        act=this;

        // initUI must come first: setUI and all the listener wiring below use the view fields it
        // fills.
        initUI();
        setUI();
        initIAP();

        profilesManager =new ProfilesManager(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                currentProfile = bundle.getParcelable(PROFILE_KEY);
                // Also covers a missing extra: getParcelable then gives null, and null fails the
                // instanceof test.
                if (!(currentProfile instanceof Profile)) {
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            newTimeLimit=currentProfile.getTimeLimit();

            // Splits total minutes, e.g. 135 becomes 2 hours and 15 minutes.
            int OldTimeLimitHours = newTimeLimit / 60;
            int OldTimeLimitMinutes = newTimeLimit % 60;

            // The filters also apply to the setText calls that follow, so a stored limit of 24
            // hours or more fails the 0–23 check and leaves the hours field empty.
            Hours.setFilters(new InputFilter[]{new InputFilterMinMax("0", "23")});
            Hours.setText(""+OldTimeLimitHours);

            Minutes.setFilters(new InputFilter[]{new InputFilterMinMax("0", "59")});
            Minutes.setText(""+OldTimeLimitMinutes);

            Hours.setNextFocusDownId(R.id.minutes);
            Hours.setSelection(Hours.getText().length());

            // Any editor action on hours moves focus to minutes with the cursor at the end; the
            // ENTER comparison only decides whether hours clears its focus first.
            Hours.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if(actionId== KeyEvent.KEYCODE_ENTER){
                        Hours.clearFocus();
                    }
                    Minutes.requestFocus();
                    Minutes.setSelection(Minutes.getText().length());
                    return true;
                }
            });
            // Only IME_ACTION_DONE saves, and this path does not check PREMIUM_USER; returning
            // true consumes every action.
            Minutes.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if(actionId== EditorInfo.IME_ACTION_DONE){
                        SetNewTimeLimit(Hours.getText().toString(),Minutes.getText().toString());

                    }
                    return true;
                }
            });
            // Strips a leading zero from the hours field, moves focus to the minutes field
            // and keeps the cursor at the end of the text
            Hours.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    String HoursStringValue = "" + Hours.getText();
                                    if (HoursStringValue.length()>0) {
                                        // E.g. typing 5 after "0" gives "05", which becomes "5";
                                        // that setText runs this watcher again with "5", which has
                                        // no leading zero, so it stops after one extra pass. A
                                        // lone "0" is kept because the length must exceed 1.
                                        if (HoursStringValue.length() > 1 &&  HoursStringValue.charAt(0) == '0') {
                                            Hours.setText(HoursStringValue.substring(1, HoursStringValue.length()));
                                            Hours.clearFocus();
                                            Minutes.requestFocus();
                                            Minutes.setSelection(Minutes.getText().length());
                                        }
                        // The cursor goes to the end so the next typed digit is appended.
                        Hours.setSelection(Hours.getText().length());
                    }
                }
            });
            // Strips a leading zero from the minutes field and keeps the cursor at the end of the text
            Minutes.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void afterTextChanged(Editable s) {
                    String MinutesStringValue = "" + Minutes.getText();
                    if (MinutesStringValue.length()>0) {
                        // The filter accepts "07" because it parses to 7, so the zero is stripped
                        // here instead, e.g. "07" becomes "7".
                        if (MinutesStringValue.length() > 1 &&  MinutesStringValue.charAt(0) == '0') {
                            Minutes.setText(MinutesStringValue.substring(1, MinutesStringValue.length()));
                        }
                        Minutes.setSelection(Minutes.getText().length());
                    }
                }
            });

            HourPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hours wrap on their own: 23 plus gives 0 and 0 minus gives 23, with no carry
                    // elsewhere.
                    if(Hours.getText().length()>0){
                            int HourValue = Integer.parseInt(Hours.getText().toString());
                            if (HourValue==23) {
                                Hours.setText("0");
                            }else{
                                Hours.setText(""+(HourValue+1));
                            }
                    }else{
                        // An empty field is set to "0" and the click re-run, so it takes the
                        // non-empty branch; e.g. empty plus gives 1.
                        Hours.setText("0");
                        HourPlus.performClick();
                    }
                }
            });
            HourMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Hours.getText().length()>0){
                            int HourValue = Integer.parseInt(Hours.getText().toString());
                            if (HourValue==0) {
                                Hours.setText("23");
                            }else{
                                Hours.setText(""+(HourValue-1));
                            }
                    }else{
                        Hours.setText("0");
                        HourMinus.performClick();
                    }
                }
            });
            MinutePlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Minutes.getText().length()>0){
                            int MinuteValue = Integer.parseInt(Minutes.getText().toString());
                            // A minute wrap carries into hours: 2:59 plus gives 3:00, and 23:59
                            // plus gives 0:00 because the hour wraps too.
                            if (MinuteValue==59) {
                                Minutes.setText("0");
                                HourPlus.performClick();
                            } else {
                                Minutes.setText("" + (MinuteValue + 1));
                            }
                    }else{
                        Minutes.setText("0");
                        MinutePlus.performClick();
                    }
                }
            });
            MinuteMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Minutes.getText().length()>0){
                            int MinuteValue = Integer.parseInt(Minutes.getText().toString());
                            // Borrows from hours: 3:00 minus gives 2:59, and 0:00 minus gives
                            // 23:59.
                            if (MinuteValue==0) {
                                Minutes.setText("59");
                                HourMinus.performClick();
                            } else {
                                Minutes.setText("" + (MinuteValue - 1));
                            }
                    }else{
                        Minutes.setText("0");
                        MinuteMinus.performClick();
                    }
                }
            });

            // Without premium the purchase overlay appears and nothing is saved.
            DoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(PREMIUM_USER) {
                        SetNewTimeLimit(Hours.getText().toString(), Minutes.getText().toString());
                    }else{
                        suggestIAP();
                    }
                }
            });

        } else {
            finish();
        }
    }
    /**
     * The parameters shadow the EditText fields of the same names and hold their text; e.g. "1"
     * and "30" give 90 minutes, which is stored on the profile and persisted through updateProfile
     * under the profile's id.
     */
    private void SetNewTimeLimit(String Hours,String Minutes){
        // empty fields count as zero
        if(Hours.length()==0){
            // Fields can be cleared because the range filter lets a deletion through, so empty
            // text is treated as zero before parseInt.
            Hours="0";
        }
        if(Minutes.length()==0){
            Minutes="0";
        }
        newTimeLimit=Integer.parseInt(Minutes)+(Integer.parseInt(Hours)*60);
        currentProfile.setTimeLimit(newTimeLimit);
        profilesManager.updateProfile(currentProfile, currentProfile.getId());
        // Shows the values as entered, unpadded, e.g. 1 hour 5 minutes shows "1 : 5".
        Toast.makeText(getApplicationContext(), "New Time is Set : " + Hours + " : " + Minutes, Toast.LENGTH_LONG).show();
    }

    //Initialising all ui items from layout
    public void initUI(){
        GAME_LIMIT_TITLE = (TextView) findViewById(R.id.game_limit_title);
        RECOMMENDED_TIME = (TextView) findViewById(R.id.recommended_time);
        DOTS=(TextView) findViewById(R.id.dots);
        Hours=(EditText) findViewById(R.id.hours);
        Minutes=(EditText) findViewById(R.id.minutes);
        HourPlus=(Button) findViewById(R.id.hour_plus);
        HourMinus=(Button) findViewById(R.id.hour_minus);
        MinutePlus=(Button) findViewById(R.id.minute_plus);
        MinuteMinus=(Button) findViewById(R.id.minute_minus);
        DoneButton=(Button) findViewById(R.id.doneButton);
        TimeIcon=(ImageView) findViewById(R.id.time_icon);
        minutesText=(TextView) findViewById(R.id.minutesText);
        hoursText=(TextView) findViewById(R.id.hoursText);

    }
    public void setUI(){
        // Each size is a fraction of the square root of the screen area, converted to sp by
        // pixelsToSp.
        GAME_LIMIT_TITLE.setTextSize(pixelsToSp(0.05f));
        GAME_LIMIT_TITLE.setShadowLayer(0.03f, 3f, 3f, 0x40000000);
        RECOMMENDED_TIME.setTextSize(pixelsToSp(0.04f));
        DOTS.setTextSize(pixelsToSp(0.3f));
        Hours.setTextSize(pixelsToSp(0.15f));
        Minutes.setTextSize(pixelsToSp(0.15f));
        DoneButton.setTextSize(pixelsToSp(0.06f));
        minutesText.setTextSize(pixelsToSp(0.047f));
        hoursText.setTextSize(pixelsToSp(0.047f));

        setSquareSize(Hours,0.22f);
        setSquareSize(Minutes,0.22f);
        setSquareSize(HourPlus,0.12f);
        setSquareSize(HourMinus,0.12f);
        setSquareSize(MinutePlus,0.12f);
        setSquareSize(MinuteMinus,0.12f);
        setSquareSize(TimeIcon,0.1f);


    }
    /**
     * E.g. a 1080x1920 screen has area root 1440, so 0.05 gives 72 pixels, which at a
     * scaledDensity of 3 is 24 sp.
     */
    public float pixelsToSp(float pixelPercentage){
        int screenSize=screenHeight*screenWidth;
        float pixels = (float) ((Math.sqrt(screenSize))*pixelPercentage);
        final float scale = getResources().getDisplayMetrics().scaledDensity;
        return pixels/scale;
    }
    /**
     * Sets height and width to the same pixel size, e.g. 0.22 on that screen gives 316 after the
     * cast drops the fraction.
     */
    public void setSquareSize(View IMAGE, float PERCENTAGE){
        int screenSize=screenHeight*screenWidth;
        float param=(float) ((Math.sqrt(screenSize))*PERCENTAGE);
        IMAGE.getLayoutParams().height = (int) param;
        IMAGE.getLayoutParams().width = (int) param;
    }
    /**
     * Changes only the height; the width stays as laid out.
     */
    public void setVerticalSize(View IMAGE, float PERCENTAGE){
        int screenSize=screenHeight*screenWidth;
        float param=(float)((Math.sqrt(screenSize))*PERCENTAGE);
        IMAGE.getLayoutParams().height=(int) param;
    }



    /**
     * Rebuilds the text an edit would produce and lets the edit through only if that text parses
     * to a number between the bounds.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Result text is dest before dstart, then the inserted source, then dest after
                // dend; e.g. hours "2" with "5" typed at the end gives "25", over 23, so the
                // insert is dropped. Returning null keeps the edit as typed and "" drops the
                // inserted text, so a deletion that empties the field fails parseInt but still
                // goes through.
                int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) { }
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Bounds may come in either order and both ends are inclusive.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    @Override
    public void onBackPressed(){
        // The first back press closes an open overlay; the next one leaves the screen.
        if(suggestIAP){
            hideSuggestIAP();
        }else{
            Intent resultIntent = new Intent();
            // If nothing was saved this is still the profile's original limit.
            resultIntent.putExtra(NEW_TIME_LIMIT, newTimeLimit);
            setResult(RESULT_OK, resultIntent);
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        // Analytics start and stop reports follow the activity's visible lifetime.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }
    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    public void initIAP(){
        // A purchase callback only raises FRESH_BUY; the activity closes on the next onResume.
        bp = new BillingProcessor(this, GlobalValues.getLicenseKey(), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                Log.e("myapp","onProductPurchased: " + productId);
                freshBuy();
            }
            @Override
            public void onBillingError(int errorCode, Throwable error) {
            }
            @Override
            public void onBillingInitialized() {
                if(bp.isSubscribed(GlobalValues.getMonthlyId())){
                    premiumUI(false);
                }else if(bp.isSubscribed(GlobalValues.getAnnualId())){
                    premiumUI(false);
                }else{
                    premiumUI(false);
                }
                Log.e("myapp","onBillingInitialized");
            }
            // logs all owned products and subscriptions
            @Override
            public void onPurchaseHistoryRestored() {
                Log.e("myapp","onPurchaseHistoryRestored");
                // Runs when the purchase history is restored and logs each owned product and
                // subscription id for inspection.
                for(String sku : bp.listOwnedProducts()){
                    Log.d("IAP","Owned Managed Product: " + sku);}
                for(String sku : bp.listOwnedSubscriptions()){
                    Log.d("IAP","Owned Subscription: " + sku);}
            }
        });
    }
    //if the user is back from purchasing screen close this activity
    @Override
    protected void onResume() {
        super.onResume();
        // Finishing here skips onBackPressed, so no result intent with NEW_TIME_LIMIT is set.
        if(FRESH_BUY){
            finish();
        }
    }

    //marks that a purchase has just been made
    public void freshBuy(){
        FRESH_BUY=true;
    }

    //Switches the screen between premium and non-premium mode
    public void premiumUI(boolean premium){
        if(premium){
            PREMIUM_USER=true;
            Log.e("premium","USER IS PREMIUM");
        }else{
            PREMIUM_USER=false;
            ((LinearLayout)findViewById(R.id.premium_bar)).setVisibility(View.VISIBLE);
            // Gives the main layout zero height and a weight of 0.76, so its height comes from its
            // weight share inside the TableLayout.
            findViewById(R.id.bigLay).setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 0,0.76f));
            setSquareSize(((ImageView)findViewById(R.id.lock1)),0.04F,0.04F);
            setSquareSize(((ImageView)findViewById(R.id.lock2)),0.04F,0.04F);
            ((TextView)findViewById(R.id.premium_only)).setTextSize(pixelsToSp(0.03F));
            ((LinearLayout)findViewById(R.id.unlockButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The unlock bar always starts the purchase of the monthly subscription id.
                    bp.purchase(act, GlobalValues.getMonthlyId());
                }
            });

            Log.e("premium","USER IS NOT PREMIUM");
        }
    }

    /**
     * Takes separate height and width fractions and reads screen size from GlobalValues rather
     * than the cached fields, e.g. 0.04 on a screen with area root 1440 gives 57 pixels.
     */
    public void setSquareSize(View v,float HEIGHT,float WIDTH){
        int screenSize=GlobalValues.getScreenHeight()*GlobalValues.getScreenWidth();
        float heightParam=(float) ((Math.sqrt(screenSize))*HEIGHT);
        float widthParam=(float) ((Math.sqrt(screenSize))*WIDTH);
        v.getLayoutParams().height=(int) heightParam;
        v.getLayoutParams().width=(int) widthParam;
    }


    /**
     * Shows the overlay and sets suggestIAP; a tap anywhere on the overlay or on its x button
     * hides it again. The listeners and sizes are set again on each call.
     */
    public void suggestIAP(){
        suggestIAP=true;
        ((LinearLayout)findViewById(R.id.suggest_iap)).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.suggest_iap)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSuggestIAP();
            }
        });
        ((ImageView)findViewById(R.id.x_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSuggestIAP();
            }
        });

        setSquareSize(((ImageView)findViewById(R.id.unlock1)),0.05F,0.05F);
        setSquareSize(((ImageView)findViewById(R.id.unlock2)),0.05F,0.05F);
        setSquareSize(((ImageView)findViewById(R.id.x_button)),0.06F,0.06F);
        ((TextView)findViewById(R.id.unlock_text)).setTextSize(pixelsToSp(0.05F));
        ((TextView)findViewById(R.id.iap_explain)).setTextSize(pixelsToSp(0.05F));
    }

    //hides the purchase suggestion overlay; also called from onBackPressed
    public void hideSuggestIAP(){
        // Once hidden, further calls do nothing, so onBackPressed and both click listeners can
        // call this freely.
        if(suggestIAP) {
            ((LinearLayout) findViewById(R.id.suggest_iap)).setVisibility(View.GONE);
            suggestIAP = false;
        }
    }
}

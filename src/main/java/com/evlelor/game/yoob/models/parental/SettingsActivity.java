/*
 * Shows the settings screen for a child profile and opens three sub-screens through
 * startActivityForResult: PinCodeActivity to change the master code, ContactListActivity to pick
 * contacts and SelectLanguageActivity to pick a language. onActivityResult tells the results apart
 * by request code. A confirmed PIN is saved under CHOSEN_PINCODE, a returned contact list is
 * written into the profile through ProfilesManager, and a returned language is saved under
 * CURRENT_LANGUAGE and applied to the labels at once. onResume reapplies the saved language each
 * time the screen comes back, and back returns the profile's selected contacts to the caller.
 */
package com.evlelor.game.yoob.models.parental;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.DialogActivity;
import com.evlelor.game.yoob.analytics.MyAnalytics;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.pincode.activities.PinCodeActivity;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;

import java.util.Locale;

public class SettingsActivity extends Activity {

    public static final String PROFILE_KEY = "child_profile";
    /**
     * Key used both to read the list ContactListActivity returns and to send the list back to this
     * activity's caller.
     */
    public static final String NEW_CONTACT_LIST = "new_contact_list";
    public static int ACTIVITY_RESULT_CODE = 138;

    private Profile currentProfile;
    private ProfilesManager profilesManager;
    RelativeLayout ChangeCode;
    private final Activity instance = this;
    private ImageView IMAGE_BACK_BUTTON;
    Preference preference;

    TextView settingsTitle,changeCode,addContacts,selectLanguage;

    /**
     * Cached in onCreate before any sizing. setSquareSize and pixelsToSp read these values, so
     * calling them earlier would give sizes of 0.
     */
    private int screenHeight,screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyAnalytics)this.getApplication()).getTracker(MyAnalytics.TrackerName.APP_TRACKER);
        setContentView(R.layout.activity_settings);
        preference=GlobalValues.getPreference();
        screenHeight=GlobalValues.getScreenHeight();
        screenWidth=GlobalValues.getScreenWidth();

        ChangeCode = (RelativeLayout)findViewById(R.id.change_master_code);
        ChangeCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPinCodeWindow();
            }
        });

        settingsTitle = (TextView)findViewById(R.id.main_title);
        changeCode = (TextView)findViewById(R.id.change_master_code_text);
        addContacts = (TextView)findViewById(R.id.add_contacts);
        selectLanguage = (TextView)findViewById(R.id.select_language);

        settingsTitle.setTextSize(pixelsToSp(0.05f));
        changeCode.setTextSize(pixelsToSp(0.035f));
        addContacts.setTextSize(pixelsToSp(0.035f));
        selectLanguage.setTextSize(pixelsToSp(0.035f));


        profilesManager = new ProfilesManager(this);

        // Without extras, or with a parcel that is not a Profile, the screen closes. By then the
        // text sizes have already been set.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            try {
                currentProfile = extras.getParcelable(PROFILE_KEY);
                if(!(currentProfile instanceof Profile)){
                    finish();
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            finish();
            return;
        }

        ((RelativeLayout)findViewById(R.id.contacts)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startContactList();
            }
        });

        // On a device without phone support, the contacts row and its label are hidden, so
        // startContactList can't be reached from this screen.
        if(!GlobalValues.getHasPhone())
        {
            ((RelativeLayout)findViewById(R.id.contacts)).setVisibility(View.GONE);
            addContacts.setVisibility(View.GONE);
        }

        ((RelativeLayout)findViewById(R.id.language)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               startSelectLanguage();
            }
        });


        IMAGE_BACK_BUTTON=(ImageView)findViewById(R.id.back_img);
        IMAGE_BACK_BUTTON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Height is 0.07 and width 0.045 of sqrt(height*width). On 1080x1920 that is 100.8 and
        // 64.8, truncated to 100 and 64 px.
        setSquareSize(IMAGE_BACK_BUTTON,0.07f,0.045f);
    }

    /**
     * Scales both sides by sqrt(screenHeight*screenWidth) and writes them into the view's existing
     * layout params, truncated to whole pixels.
     */
    public void setSquareSize(View IMAGE,float HEIGHT,float WIDTH){
        int targetSize = screenHeight*screenWidth;
        double multiply = Math.sqrt(targetSize);

        float myHeight = (float)(HEIGHT*multiply);
        float myWidth = (float)(WIDTH*multiply);


        IMAGE.getLayoutParams().height = (int) myHeight;
        IMAGE.getLayoutParams().width = (int) myWidth;
    }


    /**
     * The extras carry three prompt strings from resources and two boolean flags. The result
     * arrives in onActivityResult under PINCODE_RESULT.
     */
    private void openPinCodeWindow()
    {
        Intent i=new Intent(instance,PinCodeActivity.class);
        i.putExtra("pincode_body",instance.getString(R.string.pincode_body));
        i.putExtra("verify_message",instance.getString(R.string.pincode_confirm));
        i.putExtra("wrong_verify_message",instance.getString(R.string.try_again));
        i.putExtra("transparent_activity",true);
        i.putExtra("verify_pinocde",true);
        startActivityForResult(i, PinCodeActivity.PINCODE_RESULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the PIN screen is acted on. The success dialog is started with
        // request code 125, which no branch here handles, and the code from the pincode_result
        // extra is committed under CHOSEN_PINCODE.
        if(requestCode == PinCodeActivity.PINCODE_RESULT && resultCode == RESULT_OK){

                try{

                    Intent dialogIntent=new Intent(this,DialogActivity.class);
                    dialogIntent.putExtra("dialog_type", 0);
                    dialogIntent.putExtra("dialog_body",getString(R.string.successfully_pin_selected));
                    dialogIntent.putExtra("dialog_button_text",getString(R.string.next));
                    startActivityForResult(dialogIntent, 125);

                    preference.putString("CHOSEN_PINCODE", data.getStringExtra("pincode_result"));
                    preference.commit();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
        } else if(requestCode == ContactListActivity.ACTIVITY_RESULT_CODE){

            Bundle extras = data.getExtras();

            if (extras != null) {
                currentProfile.setSelectedContacts(extras.getString(NEW_CONTACT_LIST));
                profilesManager.updateProfile(currentProfile, currentProfile.getId());
            }
        }
        else if(requestCode == SelectLanguageActivity.ACTIVITY_RESULT_CODE){

            Bundle extras = data.getExtras();

            if (extras != null) {
                String newLang= extras.getString(SelectLanguageActivity.NEW_LANG);
                try {
                    preference.putString("CURRENT_LANGUAGE", newLang);
                    preference.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null tag is still committed but leaves the locale alone. Otherwise the locale
                // is applied and the four labels are reloaded, because views already on screen
                // keep the strings they were given.
                if(newLang!=null)
                {
                    Locale myLocale = new Locale(newLang);
                    Resources res = getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();
                    conf.locale = myLocale;
                    res.updateConfiguration(conf, dm);
                    settingsTitle.setText(getString(R.string.action_settings));
                    changeCode.setText(getString(R.string.change_master_code));
                    addContacts.setText(getString(R.string.add_contacts));
                    selectLanguage.setText(getString(R.string.select_language));

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK with the profile's current selected contacts, whether or
        // not they changed.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(NEW_CONTACT_LIST,currentProfile.getSelectedContacts());
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    /**
     * Uses the same scaling as setSquareSize, divided by scaledDensity to give sp. For example,
     * 0.05 on 1080x1920 is 72 px, or 24 sp at scaledDensity 3.
     */
    public float pixelsToSp(float pixels) {
        int targetSize = screenHeight*screenWidth;
        pixels = (float) (pixels*Math.sqrt(targetSize));
        float scaledDensity =  getResources().getDisplayMetrics().scaledDensity;
        return pixels/scaledDensity;
    }

    /**
     * Sends the profile and its current selection. The returned list is handled in the
     * ContactListActivity branch of onActivityResult.
     */
    public void startContactList(){
        try{
            Intent ui = new Intent(this, ContactListActivity.class);
            ui.putExtra("child_profile", currentProfile);
            ui.putExtra("selected_contacts", currentProfile.getSelectedContacts());
            startActivityForResult(ui, ContactListActivity.ACTIVITY_RESULT_CODE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the profile is passed; the chosen tag comes back under NEW_LANG.
     */
    public void startSelectLanguage(){
        try{
            Intent ui = new Intent(this, SelectLanguageActivity.class);
            ui.putExtra(SelectLanguageActivity.PROFILE_KEY, currentProfile);
            startActivityForResult(ui, SelectLanguageActivity.ACTIVITY_RESULT_CODE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        GoogleAnalytics.getInstance(SettingsActivity.this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(SettingsActivity.this).reportActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Applied before super.onResume on every return to this screen, so strings loaded after
        // this point use the saved language. With nothing saved, the configuration is left
        // untouched.
        String myLan=null;
        try {
            myLan=preference.getString("CURRENT_LANGUAGE",null);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(myLan!=null)
        {
            Locale myLocale = new Locale(myLan);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        }
        super.onResume();
    }
}

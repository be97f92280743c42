/*
 * Shows a parent dashboard for one child profile and edits it. The profile comes in through the
 * launching intent. The screen shows the child's name, photo, total play time and up to four
 * most-played app icons, with text and views sized from the square root of the screen area. Each
 * option tile opens another activity and passes it the profile. onActivityResult writes the
 * returned values into the profile and saves it through ProfilesManager.updateProfile. On creation
 * it also compares the current launchable app list with the stored one to offer newly installed
 * apps. Going back returns the edited profile to the caller.
 */
package com.evlelor.game.yoob.models.parental;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.SelectAppsActivity;
import com.evlelor.game.yoob.activities.SelectProfileActivity;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.analytics.MyAnalytics;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.framework.os.App;
import com.evlelor.game.yoob.framework.os.Apps;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;
import com.evlelor.game.yoob.registration.activities.CreateProfileActivity;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

public class ParentMainActivity extends Activity {

/**
 * Extra keys shared with the launched activities and with whoever receives the result of this
 * activity.
 */
public static final String PROFILE_KEY = "child_profile";
public static final String APPS_LIST_KEY = "apps_list_key";
public static final String CONTACT_LIST_KEY = "contact_list_key";
public static final String NEW_TIME_LIMIT = "new_time_limit";
    
/**
 * Request code under which callers can start this activity. It is static but not final, so other
 * code can reassign it.
 */
public static int ACTIVITY_RESULT_CODE = 137;
    
private Activity ctx;
private ProfilesManager profilesManager;
private Profile currentProfile;
private Apps apps;
/**
 * Holds the most-played icons. Its length (0 to 4) is fixed in setMostPlayedApps, and setUI loops
 * over it for sizing, so it must be built first.
 */
private ImageView[] CommonApp;

/**
 * Filled in setUI from GlobalValues. pixelsToSp and both setSquareSize overloads read them, so
 * those give zero sizes if called before setUI.
 */
private int screenHeight, screenWidth;
private static final int HELLO_ID = 1;
private final float APPS_GRID_MARGIN = 0.03f;
private String selectedApps;
private Map<String, Boolean> newApps;

private ImageView IMAGE_BACK_BUTTON , IMAGE_CHILD, IMAGE_PREMIUM_BUTTON, IMAGE_TIMELIMIT_BUTTON, IMAGE_APP_BUTTON, IMAGE_SETTINGS_BUTTON, IMAGE_STATS_BUTTON;
private TextView TEXT_MAIN_TITLE, TEXT_CHILD_NAME, TEXT_COMMONLY_USED, TEXT_PLAY_TIME;
private TextView TEXT_PREMIUM_BUTTON, TEXT_TIMELIMIT_BUTTON, TEXT_APP_BUTTON, TEXT_SETTINGS_BUTTON, TEXT_STATS_BUTTON;
private RelativeLayout TimeLimitLayout, PremiumLayout, SettingsLayout, ApplicationsLayout, StatisticsLayout;
private Button CHANGE_CHILD;
private Button ADD_CHILD;
private String[] AppsInfo;

private HttpResponse response;

Preference preference;



/**
 * Parallel to packages by index: the entry at position i of packages uses the drawable at position
 * i here.
 */
int [] icons = {R.drawable.camera_grid_icon,R.drawable.gallery_grid_icon,R.drawable.hopy_grid_icon, R.drawable.web_grid_icon, R.drawable.paint_grid_icon, R.drawable.recoreder_grid_icon, R.drawable.tube_grid_icon};

private final String LAUNCH_PREFIX="launch.";
/**
 * Keys for built-in entries in the most-played map, such as "launch.camera". The shared prefix is
 * how setMostPlayedApps tells them apart from installed apps.
 */
String [] packages = {LAUNCH_PREFIX+"camera",LAUNCH_PREFIX+"gallery",LAUNCH_PREFIX+"hopy",LAUNCH_PREFIX+"web",LAUNCH_PREFIX+"paint",LAUNCH_PREFIX+"recorder",LAUNCH_PREFIX+"tube"};

    @Override
protected void onCreate(Bundle savedInstanceState) {
// The order of the setup calls matters. initUI assigns ADD_CHILD and CHANGE_CHILD, which
// setListeners uses. setBundle loads currentProfile, which the other calls read. setMostPlayedApps
// builds CommonApp before setUI sizes it.
super.onCreate(savedInstanceState);
preference = GlobalValues.getPreference();
MyAnalytics application = (MyAnalytics) getApplication();
application.getTracker(MyAnalytics.TrackerName.APP_TRACKER);    

setContentView(R.layout.activity_parent_main);

initUI();
setListeners();
setBundle();
setMostPlayedApps();
setUI();

try {
    // Each entry is later reduced by getNewAppsString to the text between its first space and its
    // last character. Any exception is only printed.
    AppsInfo = apps.getLaunchableAppsStringArray();
} catch (Exception e) { e.printStackTrace(); }


// Both lists are comma-joined strings, so the stored value can be compared with the current one
// entry by entry.
String currentAllApps = getStringFromArray(AppsInfo);
String oldAllApps = currentProfile.getAllApps();

/* Set on first time */
if(oldAllApps.equals(""))
{
    // On the first run nothing is stored yet, so the current list becomes the baseline and no app
    // is reported as new.
    oldAllApps = currentAllApps; 
    currentProfile.setAllApps(oldAllApps);
    profilesManager.updateProfile(currentProfile, currentProfile.getId());
}


// Holds the comma-joined names of apps that are present now but not in the stored list. It is
// empty when nothing is new.
String apps = getNewAppsString(oldAllApps, currentAllApps);

// A single new name only one character long has length 1, so it does not open the dialog.
if(apps.length()>1)
{
    // The stored list is replaced right after the dialog starts, so the same apps are not offered
    // again on the next launch, whatever the dialog returns.
    showAddNewApps(apps);
    currentProfile.setAllApps(currentAllApps);
    profilesManager.updateProfile(currentProfile, currentProfile.getId());
}

/* Change profile visibility*/
if(SelectProfileActivity.totalProfiles > 1)
    findViewById(R.id.changechild).setVisibility(View.VISIBLE);

}

private void startTimeLimitActivity()
{
    try {
            // Started for a result, so the new limit and the schedule come back through the
            // NewTimeLimitActivity branch of onActivityResult.
            Intent userInterface = new Intent(this, NewTimeLimitActivity.class);
            userInterface.putExtra(PROFILE_KEY, currentProfile);
            startActivityForResult(userInterface,NewTimeLimitActivity.ACTIVITY_RESULT_CODE);
            
        } catch (Exception e) {
            e.printStackTrace();
        } 
    
}

private void startPremiumActivity()
{
    try {
            // Started without a result and without the profile, so nothing from the premium screen
            // comes back here.
            Intent userInterface = new Intent(this, PremiumActivity.class);
            startActivity(userInterface);
        } catch (Exception e) {
            e.printStackTrace();
        } 
}


private void startSettingsActivity()
{
    try {
            Intent userInterface = new Intent(this, SettingsActivity.class);

            // The cast picks the Parcelable overload of putExtra. SettingsActivity returns the
            // contact list handled in onActivityResult.
            userInterface.putExtra("child_profile", (Parcelable)currentProfile);
            startActivityForResult(userInterface,SettingsActivity.ACTIVITY_RESULT_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
}


private void startApplicationsActivity()
{
    try {
            // The reselected apps come back under APPS_LIST_KEY and replace the profile's
            // selection.
            Intent chooseAppsIntent = new Intent(this, ReSelectAppsActivity.class);

            chooseAppsIntent.putExtra("child_profile", (Parcelable)currentProfile);
            startActivityForResult(chooseAppsIntent,ReSelectAppsActivity.ACTIVITY_RESULT_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
}

private void showAddNewApps(String apps)
{
    
    try {
            Intent dialogIntent = new Intent(this, AddAppsDialogActivity.class);
            // Passes the comma-joined new names from getNewAppsString. The apps the parent accepts
            // return through the AddAppsDialogActivity branch.
            dialogIntent.putExtra("new_apps_dialog", apps);
            dialogIntent.putExtra("child_profile", (Parcelable)currentProfile);
            startActivityForResult(dialogIntent,AddAppsDialogActivity.ACTIVITY_RESULT_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
}

private void startStatisticsActivity()
{
    try {
            // Started without a result, so the statistics screen only reads the profile.
            Intent userInterface = new Intent(this, StatisticsActivity.class);
            userInterface.putExtra("child_profile", (Parcelable)currentProfile);
            startActivity(userInterface);
        } catch (Exception e) {
            e.printStackTrace();
        } 
}


/*
* Function that gets results from activities that have been initiated by ParentMainActivity
*
**/
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data)
{
    // Each branch reads its values, updates currentProfile and saves it at once with
    // updateProfile, so the stored profile and the in-memory profile stay the same.
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == SelectAppsActivity.ACTIVITY_RESULT_CODE) 
    {
        Bundle bundle = data.getExtras();
        if (bundle != null) 
        {    
            /*Gets the String of the new selected apps*/
            selectedApps = bundle.getString("child_name");
            currentProfile.setSelectedApps(selectedApps);
            profilesManager.updateProfile(currentProfile,currentProfile.getId());
        }
    }//end if

    else if (requestCode == ReSelectAppsActivity.ACTIVITY_RESULT_CODE) 
    {
        Bundle bundle = data.getExtras();
        if (bundle != null) 
        {    
            /*Gets the String of the new selected apps*/
            selectedApps = bundle.getString(APPS_LIST_KEY);
            currentProfile.setSelectedApps(selectedApps);
            profilesManager.updateProfile(currentProfile,currentProfile.getId());
        }
    }//end if

    else if (requestCode == AddAppsDialogActivity.ACTIVITY_RESULT_CODE) 
    {
        Bundle bundle = data.getExtras();
        if (bundle != null) 
        {    
            /*Gets the String of the new selected apps*/
            selectedApps = bundle.getString(APPS_LIST_KEY);
            // Passes the accepted apps to addNewApps instead of replacing the selection with
            // setSelectedApps as the reselect branch does.
            currentProfile.addNewApps(selectedApps);
            profilesManager.updateProfile(currentProfile,currentProfile.getId()); 
        }
    }//end if

    else if (requestCode == SettingsActivity.ACTIVITY_RESULT_CODE) 
    {
        Bundle bundle = data.getExtras();
        if (bundle != null) 
        {    
            String newContactList= bundle.getString("new_contact_list");
            currentProfile.setSelectedContacts(newContactList);
            profilesManager.updateProfile(currentProfile,currentProfile.getId()); 
    
            // Every label is read again from resources after settings return. This lets the
            // visible texts follow the current resource configuration without rebuilding the
            // activity.
            TEXT_MAIN_TITLE.setText(getString(R.string.parental_title));
            TEXT_COMMONLY_USED.setText(getString(R.string.parental_common));
            TEXT_PLAY_TIME.setText(getString(R.string.parental_playtime) + " " + secToTimeText(Integer.parseInt(currentProfile.getTotalTime())));
            TEXT_PREMIUM_BUTTON.setText(getString(R.string.premium));
            TEXT_TIMELIMIT_BUTTON.setText(getString(R.string.limit));
            TEXT_APP_BUTTON.setText(getString(R.string.applications));
            TEXT_SETTINGS_BUTTON.setText(getString(R.string.settings));
            TEXT_STATS_BUTTON.setText(getString(R.string.statistics));
        ADD_CHILD.setText(getString(R.string.profile_add_child));
        CHANGE_CHILD.setText(getString(R.string.profile_change_child));
        }
    }//end if

    else if (requestCode == NewTimeLimitActivity.ACTIVITY_RESULT_CODE && resultCode == RESULT_OK) 
    {
        Bundle bundle = data.getExtras();
        int newTimeLimit;
        boolean activate;
        Log.e("testim","RESULT CODE");
        if (bundle != null) 
        {    
            newTimeLimit = bundle.getInt(NEW_TIME_LIMIT);
            activate = bundle.getBoolean("time_limit_enable",false);
            Log.e("testim","R - SET: "+activate);
            // The start time, end time, limit and enable flag are all written before one
            // updateProfile call, so they are saved together.
            currentProfile.setStartTime(bundle.getInt("start_time"));
            currentProfile.setEndTime(bundle.getInt("end_time"));
            currentProfile.setTimeLimit(newTimeLimit);
            currentProfile.setTimelimitEnable(activate);
            profilesManager.updateProfile(currentProfile,currentProfile.getId());
            Log.e("testim","R - GET: "+currentProfile.getTimelimitEnable());
        
        }
    }//end if

}//end onActivityResult

private String secToTimeText(int totalSeconds){
        // Whole hours and the leftover minutes, with seconds dropped. For example, 3725 seconds
        // gives 3725/3600 = 1 hour and (3725/60)%60 = 62%60 = 2 minutes, which reads "1 hours, 2
        // minutes" in the localized words.
        String[] Time = new String[2];
        Time[0]=totalSeconds/3600+"";
        Time[1]=totalSeconds/60%60+"";             
        return Time[0]+" "+getString(R.string.parental_hours)+", "+Time[1]+" "+getString(R.string.parental_minutes);
}

private int getResourceIdByName(String resourceType,String resourceName){
    // Looks up a resource ID from its type and name, such as "id" and "app2". It returns 0 when no
    // resource matches.
    String packageName = this.getPackageName();
    return getResources().getIdentifier(resourceName, resourceType, packageName);
}

private int getIconResourceByLocalPackage(String packageName,String [] packages,int [] res){
    // Linear search over the parallel arrays. For example, "launch.paint" matches index 4 and
    // returns the paint icon. An unknown key falls back to the entry at index 1, not index 0.
    for(int i=0; i<packages.length;i++)
        if(packageName.equals(packages[i]))
            return res[i];
    return res[1];
}

public void setBundle(){
    // The manager, ctx and apps are created here, so later steps depend on this method running
    // before them.
    profilesManager = new ProfilesManager(this);
    ctx = this;
    apps = new Apps(ctx);
    Bundle bundle = this.getIntent().getExtras();
    
    /*Gets the current Profile (extracted from last activity)*/
    if (bundle != null) 
    {             
        try {
        // Reads the profile placed under "child_profile" by the launching activity. An empty
        // intent or a wrong type ends the activity.
        currentProfile = bundle.getParcelable("child_profile");
        
        /*Validate that the object is a profile*/
        if (!(currentProfile instanceof Profile)) {
            finish();
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    else {
                finish();       
      }
    
}


public void setMostPlayedApps(){
    // Shows at most four icons. If the map has fewer entries, only that many view slots are
    // filled.
    int AmountOfApps=4;
    // The cached-icon folder. If it does not exist, listFiles returns null, and doesFileExist then
    // reports false.
    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()+"/Yoob/Icons");
       
    // The map's iteration order decides which entries fill slots app0 to app3. The code does no
    // sorting of its own.
    Map MostPlayed = currentProfile.getMostPlayed();
    Iterator it = MostPlayed.entrySet().iterator();
    
    if(MostPlayed.size()<4)
        AmountOfApps = MostPlayed.size();
    
    CommonApp = new ImageView[AmountOfApps];


    for(int i=0;i<CommonApp.length;i++)
    {
        // Views are found by the generated names "app0" to "app3" through getResourceIdByName, so
        // the layout must define at least that many.
        CommonApp[i] = (ImageView) findViewById(getResourceIdByName("id", "app"+i));        
        Map.Entry pairs = (Map.Entry)it.next();
        if(pairs.getKey().toString().startsWith(LAUNCH_PREFIX))
            {
                // built-in entries use a bundled drawable looked up by their "launch." key
                CommonApp[i].setImageResource(getIconResourceByLocalPackage(pairs.getKey().toString(),packages,icons));

            }//end if
        else
            {
                App app = apps.getApp(pairs.getKey().toString());
                // A PNG cached under the package name takes priority. Without it, the app's own
                // icon is used.
                if(!doesFileExist(dir.listFiles(),app.getPackageName()))
                {
                    CommonApp[i].setImageDrawable(app.getIcon());
                }
                else
                    setCachedImages(CommonApp[i],app.getPackageName());
            }//end else
    }
    
}

public void setListeners(){
    
    // Each tile opens its screen. The results come back through onActivityResult.
    TimeLimitLayout = (RelativeLayout) findViewById(R.id.TimeLimitLayout);
    TimeLimitLayout.setOnClickListener(new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
            {
            startTimeLimitActivity();
            }
    });
    
    
    PremiumLayout = (RelativeLayout) findViewById(R.id.PremiumLayout);
    PremiumLayout.setOnClickListener(new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
            {
                startPremiumActivity();
            }
    });
    
    
    SettingsLayout = (RelativeLayout) findViewById(R.id.SettingsLayout);
    SettingsLayout.setOnClickListener(new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
            {
            startSettingsActivity();
            }
    });

    ApplicationsLayout = (RelativeLayout) findViewById(R.id.ApplicationsLayout);
    ApplicationsLayout.setOnClickListener(new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
        startApplicationsActivity();
        }
    });
    
    StatisticsLayout = (RelativeLayout) findViewById(R.id.StatisticsLayout);
    StatisticsLayout.setOnClickListener(new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
        startStatisticsActivity();
        }
    });
    
    IMAGE_BACK_BUTTON = (ImageView) findViewById(R.id.back_img);
    IMAGE_BACK_BUTTON.setOnClickListener(new View.OnClickListener() 
    {
    @Override
        public void onClick(View v)
    {
        onBackPressed();
    }
    });
    
    // Replaces this dashboard with profile creation and closes it, so no result reaches the caller
    // from this path.
    ADD_CHILD.setOnClickListener(new View.OnClickListener() 
    {
    @Override
    public void onClick(View v)
    {
        try {
            startActivity(new Intent(ctx, CreateProfileActivity.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    });
    
    CHANGE_CHILD.setOnClickListener(new View.OnClickListener() 
    {
    @Override
    public void onClick(View v)
    {
        
        try {
            // Closes the child-facing activity through its static reference before returning to
            // profile selection.
            UserAppsActivity.act.finish();
            Intent i = new Intent(getBaseContext(), SelectProfileActivity.class);
            // Needed because the start uses the base context, which is not an activity. The other
            // flags bring an existing SelectProfileActivity to the top.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            getBaseContext().startActivity(i);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    });
    

    
}

public void initUI(){

    /*Initialize Textviews*/
    TEXT_MAIN_TITLE = (TextView) findViewById(R.id.main_title);
    // Adds a soft semi-transparent black shadow, offset 3 pixels right and 3 pixels down.
    TEXT_MAIN_TITLE.setShadowLayer((float) 0.03, 3, 3, 0x40000000);
    TEXT_CHILD_NAME = (TextView) findViewById(R.id.child_name);
    // For a Hebrew locale, the commonly used row is aligned to the right.
    if (Locale.getDefault().getLanguage().equals("iw"))
    {
    LinearLayout common = (LinearLayout)findViewById(R.id.commonly_used_layout);
    common.setGravity(Gravity.RIGHT);
    }
    TEXT_COMMONLY_USED = (TextView) findViewById(R.id.commonly_used);
    TEXT_PLAY_TIME = (TextView) findViewById(R.id.total_play_time);
    TEXT_PREMIUM_BUTTON = (TextView) findViewById(R.id.premium);
    TEXT_TIMELIMIT_BUTTON = (TextView) findViewById(R.id.timelimit);
    TEXT_APP_BUTTON = (TextView) findViewById(R.id.applications);
    TEXT_SETTINGS_BUTTON = (TextView) findViewById(R.id.settings);
    TEXT_STATS_BUTTON = (TextView) findViewById(R.id.stats);
    
    IMAGE_BACK_BUTTON = (ImageView) findViewById(R.id.back_img);
    IMAGE_CHILD = (ImageView) findViewById(R.id.child_photo);
    IMAGE_PREMIUM_BUTTON = (ImageView) findViewById(R.id.premium_img);
    IMAGE_TIMELIMIT_BUTTON = (ImageView) findViewById(R.id.timelimit_img);
    IMAGE_APP_BUTTON = (ImageView) findViewById(R.id.app_img);
    IMAGE_SETTINGS_BUTTON = (ImageView) findViewById(R.id.settings_img);
    IMAGE_STATS_BUTTON = (ImageView) findViewById(R.id.stats_img);

    ADD_CHILD = (Button) findViewById(R.id.addchild);
    CHANGE_CHILD = (Button) findViewById(R.id.changechild);
}

public void setUI(){

    // Must be set before any pixelsToSp or setSquareSize call below.
    screenHeight = GlobalValues.getScreenHeight();
    screenWidth = GlobalValues.getScreenWidth();


    /*Set texts*/
    TEXT_CHILD_NAME.setText(currentProfile.getName());
    // The total time is stored as a string of seconds and parsed here before formatting.
    TEXT_PLAY_TIME.setText(getResources().getString(R.string.parental_playtime) + " " +secToTimeText(Integer.parseInt(currentProfile.getTotalTime())));
    
    /*Set font size*/
    TEXT_MAIN_TITLE.setTextSize(pixelsToSp((float) 0.05));
    TEXT_CHILD_NAME.setTextSize(pixelsToSp((float) 0.06));
    TEXT_COMMONLY_USED.setTextSize(pixelsToSp((float) 0.025));
    TEXT_PLAY_TIME.setTextSize(pixelsToSp((float) 0.025));
    TEXT_PREMIUM_BUTTON.setTextSize(pixelsToSp((float) 0.04));
    TEXT_TIMELIMIT_BUTTON.setTextSize(pixelsToSp((float) 0.04));
    TEXT_APP_BUTTON.setTextSize(pixelsToSp((float) 0.04));
    TEXT_SETTINGS_BUTTON.setTextSize(pixelsToSp((float) 0.04));
    TEXT_STATS_BUTTON.setTextSize(pixelsToSp((float) 0.04));
    ADD_CHILD.setTextSize(pixelsToSp((float) 0.030));
    CHANGE_CHILD.setTextSize(pixelsToSp((float) 0.030));
    
    String profileImage = currentProfile.getProfileImageId();

    // A non-empty value is treated as the name of a bundled drawable. Otherwise the photo is
    // decoded from the file kidProfile_<id> in the app's external data folder.
    if(!profileImage.equals(""))
    IMAGE_CHILD.setImageResource(ctx.getResources().getIdentifier(profileImage, "drawable", ctx.getPackageName()));
    else
        IMAGE_CHILD.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/kidProfile_"
                    + currentProfile.getId()));
    
    /* Set image sizes */
    setSquareSize(IMAGE_BACK_BUTTON, 0.07f, 0.045f);
    setSquareSize(IMAGE_CHILD, 0.21f);
    setSquareSize(IMAGE_PREMIUM_BUTTON, 0.08f);
    setSquareSize(IMAGE_TIMELIMIT_BUTTON, 0.08f);
    setSquareSize(IMAGE_APP_BUTTON, 0.08f);
    setSquareSize(IMAGE_SETTINGS_BUTTON, 0.08f);
    setSquareSize(IMAGE_STATS_BUTTON, 0.08f);
    
    setSquareSize(ADD_CHILD, 0.08f,0.25f);
    setSquareSize(CHANGE_CHILD, 0.08f,0.25f);
    
    // The spacer between the two profile buttons gets the same width as the buttons, 0.25 of the
    // reference length.
    setSquareSize(findViewById(R.id.space), 0.02f,0.25f);
    
    for(int i=0;i<CommonApp.length;i++)
    {
        setSquareSize(CommonApp[i], 0.15f);
    }
}

public float pixelsToSp(float f) {
    // For example, on a 1080x1920 screen the area is 2,073,600 and its square root is 1440. A
    // ratio of 0.05 gives 72 pixels, and with a scaledDensity of 3 that becomes 24 sp.
    int ScreenSize = screenHeight*screenWidth;
    float val = (float) (f * Math.sqrt(ScreenSize));

      // Dividing by scaledDensity turns pixels into sp, the unit that setTextSize expects by
      // default, so the pixel size survives the user's font scaling.
      float scaledDensity = getResources().getDisplayMetrics().scaledDensity;

      return val / scaledDensity;
}

public void setSquareSize(ImageView image, float percentage) {
    int ScreenSize = screenHeight*screenWidth;
    // Both sides get the same length. For example, a ratio of 0.15 on a 1080x1920 screen gives
    // 0.15*1440 = 216 pixels. The fraction is cut off when cast to int.
    float reference = (float) (percentage * Math.sqrt(ScreenSize));
    image.getLayoutParams().height = (int) reference;
    image.getLayoutParams().width = (int) reference;
}

/**
 * Height comes from heightRatio and width from widthRatio, so the result is square only when they
 * are equal.
 */
public void setSquareSize(View v, float heightRatio, float widthRatio) {
    
    int ScreenSize = screenHeight*screenWidth;
    float height = (float) (heightRatio * Math.sqrt(ScreenSize));
    float width = (float) (widthRatio * Math.sqrt(ScreenSize));
    v.getLayoutParams().height = (int) height;
    v.getLayoutParams().width = (int) width;
}

@Override
public void onBackPressed()
{
    // The result must be set before super.onBackPressed finishes the activity, or the caller would
    // not receive it.
    Intent resultIntent = new Intent();
    resultIntent.putExtra(NEW_TIME_LIMIT, currentProfile.getTimeLimit());
    resultIntent.putExtra(APPS_LIST_KEY, currentProfile.getSelectedApps());
    resultIntent.putExtra(CONTACT_LIST_KEY, currentProfile.getSelectedContacts());
    resultIntent.putExtra("child_profile", (Parcelable) currentProfile);
    setResult(RESULT_OK,resultIntent);
    super.onBackPressed();
}

public boolean doesFileExist(File[] filelist,String fileName){
    boolean exists=false;
    if(filelist == null || filelist.length == 0)
        return exists;
    
    // Built the same way as the folder listed in setMostPlayedApps, so a listed file's path
    // matches PREFIX plus the package name plus ".png" when that icon is cached.
    String PREFIX = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()+"/Yoob/Icons/";
        
    for(int i=0;i<filelist.length;i++)
        {
            if((filelist[i]).toString().equals(PREFIX+fileName+".png")){
                exists=true;
                break;
            }
        }
    return exists;
}

public void setCachedImages(ImageView app,String image){
    
    //Decode the image, and set the ImageView
    
    String PREFIX = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()+"/Yoob/Icons/";
    String imagePath = PREFIX+image+".png";
    Log.e("myapp","decode: "+imagePath);
    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
    // Clears any resource image first so that only the decoded bitmap shows. If decoding fails,
    // the bitmap is null and the view is left empty.
    app.setImageResource(0);
    app.setImageBitmap(bitmap);
    
}

public String getStringFromArray(String [] values)
{
    String ans="";

    // Joins the values with commas and removes the trailing comma. For example, {"a","b"} gives
    // "a,b," and then "a,b".
    for(int i=0;i<values.length;i++)
        ans+=values[i]+",";

    return ans.substring(0,ans.length()-1);
}

public String getNewAppsString(String oldAllApps,String currentAllApps)
{
    String appsNames = ""; 
    
    String [] oldApps = oldAllApps.split(","); 
    String [] currentApps = currentAllApps.split(",");
    String [] oldAppsNames = new String[oldApps.length];
    String [] currentAppsNames = new String[currentApps.length];
    
    for(int i=0;i<oldAppsNames.length;i++){
        // Keeps the text from after the first space up to, but not including, the last character.
        // For example, "x Cam;" gives "Cam". If there is no space, indexOf returns -1, so the name
        // starts at position 0.
        oldAppsNames[i] = oldApps[i].substring(oldApps[i].indexOf(" ")+1,oldApps[i].length()-1);
    }

    for(int i=0;i<currentAppsNames.length;i++){
        currentAppsNames[i] = currentApps[i].substring(currentApps[i].indexOf(" ")+1,currentApps[i].length()-1);
    }
    
    boolean found = false;
    
    // For each current name, scans the old names. A name not found there is appended. Duplicates
    // in the current list are appended once for each occurrence.
    for(int i=0;i<currentAppsNames.length;i++){
        
        for(int t=0;t<oldAppsNames.length;t++)
        {
            if(currentAppsNames[i].equals(oldAppsNames[t]))
            {
                found = true;
                break;
            }
        }
        
        if(!found)
        {
            Log.e("newapp","new: "+currentAppsNames[i]);
            appsNames += currentAppsNames[i] + ",";
        }

            // Reset for each current name, so a match for one app does not carry over to the next.
            found = false;
    }

    // Removes the trailing comma. If nothing new was found, the result is the empty string.
    if(appsNames.length()>1)
        appsNames = appsNames.substring(0, appsNames.length()-1);
    else
        appsNames="";
    
    return appsNames;
}




@Override
protected void onStart() {
// Reports the start and stop of this activity to Google Analytics for automatic screen tracking.
GoogleAnalytics.getInstance(this).reportActivityStart(this);
super.onStart();
}

@Override
protected void onStop() {
GoogleAnalytics.getInstance(this).reportActivityStop(this);
super.onStop();
}

@Override
protected void onResume() {
String lang = null;
try {
// A stored language code, if any, overrides the resource locale before super.onResume. Texts
// already set are not refreshed here, so only later getString calls use it.
lang = preference.getString("CURRENT_LANGUAGE", null);
} catch (Exception e) {
e.printStackTrace();
}
if(lang!=null){
Locale myLocale = new Locale(lang);
Resources res = getResources();
DisplayMetrics dm = res.getDisplayMetrics();
Configuration conf = res.getConfiguration();
conf.locale = myLocale;
res.updateConfiguration(conf, dm);
}
super.onResume();
}
}

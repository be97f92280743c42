/*
 * Screen where a parent edits a child profile's daily time budget and its allowed time window,
 * both in half-hour steps, and can switch the limit on or off. onCreate reads the Profile from the
 * intent extras, fills in defaults for any field that throws, and builds two RangeSeekBar
 * controls. Those bars call back through ISeekBar into setMinValue, setMaxValue and setLimitValue,
 * which update the shared hour, minute and slot fields. The billing callback sets PREMIUM_USER;
 * only premium users can save, and others see an upgrade overlay instead. Done saves through
 * ProfilesManager, and onBackPressed then returns the new values to the caller as the activity
 * result.
 */
package com.evlelor.game.yoob.models.parental;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.evlelor.game.yoob.ui.RangeSeekBar;
import com.evlelor.game.yoob.ui.interfaces.ISeekBar;

public class NewTimeLimitActivity extends Activity implements ISeekBar{

/**
 * Total daily budget in minutes, for example 2 h 30 min gives 150; it is also sent back as
 * NEW_TIME_LIMIT.
 */
int newTimeLimit;

public static final String NEW_TIME_LIMIT = "new_time_limit";

public static final String TIMELIMIT_ENABLE = "time_limit_enable";

public static final String START_TIME = "start_time";
public static final String END_TIME = "end_time";

public static final String PROFILE_KEY = "child_profile";

/**
 * Half-hour slot indices within the day (0 to 48). Slot 3 is shown as 01:30 and slot 46 as 23:00.
 */
private int starttime;
private int endtime;
/**
 * Same window as a fraction of the day (slot / 48), so the range callbacks can compare it with the
 * bar's fraction values.
 */
private double startTimeValue;
private double endTimeValue;
private double timelimitValue;

public static int ACTIVITY_RESULT_CODE = 127;

private Profile currentProfile;
private ProfilesManager profilesManager;


	private ImageView backButton;
	
private int screenWidth;
private int screenHeight;

private Activity act;

private BillingProcessor bp;
	
	
/**
 * Stays false until the billing callback finds a monthly or annual subscription, so saving and
 * toggling are blocked until then.
 */
private boolean PREMIUM_USER = false;
private boolean FRESH_BUY = false;
/**
 * True while the upgrade overlay is visible; onBackPressed checks it first and closes the overlay
 * instead of leaving.
 */
private boolean suggestIAP = false;

/**
 * Only a premium Done press sets this, and onBackPressed needs it to return RESULT_OK with the new
 * values.
 */
private boolean USER_PRESSED_DONE = false;

private TextView subTitleText;
private TextView timeLimitText;
private TextView timeRangeText;
private TextView timeLimitItself;
private TextView startTime;
private TextView endTime;
private TextView activateText;
private TextView GAME_LIMIT_TITLE;
private Button   DoneButton;
private ImageView TimeIcon;
private ImageView activateIcon;
private boolean activateTimelimit = false;
	
	
	/**
	 * The limit is kept as whole hours plus a minutes part that is only ever 0 or 30.
	 */
	private int hours;
	private int minutes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((MyAnalytics) getApplication()).getTracker(MyAnalytics.TrackerName.APP_TRACKER);

		
		setContentView(R.layout.activity_new_time_limit);
		screenHeight = GlobalValues.getScreenHeight();
		screenWidth = GlobalValues.getScreenWidth();
		
		act = this;
		
		// Views must be looked up before setUI, the seek bars and the text setters below use them.
		initUI();
		
		initIAP();
		
		profilesManager = new ProfilesManager(this);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			
			try {
				currentProfile = extras.getParcelable(PROFILE_KEY);
				// A missing or wrong-typed profile closes the screen, because every later step
				// dereferences currentProfile.
				if (!(currentProfile instanceof Profile)){
					finish();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				activateTimelimit=currentProfile.getTimelimitEnable();
				Log.e("testim", "Activate: "+activateTimelimit);
			} catch (Exception e) {
				// If the enable flag cannot be read, it is stored as false so the profile holds a
				// defined value from then on.
				currentProfile.setTimelimitEnable(false);
				profilesManager.updateProfile(currentProfile, currentProfile.getId());
				activateTimelimit=false;
				e.printStackTrace();
			}
			
			
			
			try {
				newTimeLimit = currentProfile.getTimeLimit();
				hours = newTimeLimit/60;
				// Minutes are rounded down to a half hour: 95 minutes gives hours 1 and a
				// remainder of 35, which becomes 30.
				minutes = (newTimeLimit%60) >= 30 ? 30 : 0; 
				
				startTimeValue = currentProfile.getStartTime();
				endTimeValue = currentProfile.getEndTime();
				
			} catch (Exception e) {
				// The fallback is 15 h 30 min, saved as 930 minutes.
				hours = 15;
				minutes = 30;
				currentProfile.setTimeLimit(hours*60+minutes);
				profilesManager.updateProfile(currentProfile, currentProfile.getId());

				e.printStackTrace();
			}
			
			
			
			try {
				starttime = currentProfile.getStartTime();
				startTimeValue=starttime/48.0;
				endtime = currentProfile.getEndTime();
				endTimeValue=endtime/48.0;
			} catch (Exception e) {
				// The default window is slots 3 to 46, shown as 01:30 to 23:00.
				starttime = 3;
				endtime = 46;
				startTimeValue = starttime/48.0;
				endTimeValue = endtime/48.0;
				currentProfile.setStartTime(3);
				currentProfile.setEndTime(46);
				profilesManager.updateProfile(currentProfile, currentProfile.getId());
				e.printStackTrace();
			}
			
			// setUI needs activateTimelimit from the steps above to pick the right toggle icon.
			setUI();
			

			DoneButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Non-premium users get the upgrade overlay and nothing is saved.
					if (PREMIUM_USER){
						USER_PRESSED_DONE = true;
						SetNewTimeLimit(hours, minutes ,starttime,endtime);
						onBackPressed();
					}else {
						suggestIAP();
					}
				}
			});
			
			// The limit bar counts in half hours; 2 h 30 min selects 2*2+30/30 = 5.
			RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(1, 52, this,this,false);
			seekBar.setSelectedMinValue(1);
			seekBar.setSelectedMaxValue(hours*2+minutes/30);
			
			LinearLayout layout = (LinearLayout) findViewById(R.id.timeLimit);
			layout.addView(seekBar);
			
			// The window bar covers slots 1 to 48 and opens on the stored start and end slots.
			RangeSeekBar<Integer> seekBarRange = new RangeSeekBar<Integer>(1, 48, this,this,true);
			seekBarRange.setSelectedMinValue(starttime);
			seekBarRange.setSelectedMaxValue(endtime);
			
			LinearLayout layoutRange = (LinearLayout) findViewById(R.id.timeRange);
			layoutRange.addView(seekBarRange);
			
			// Builds the label as zero-padded HH:MM followed by the localized hours word, for
			// example 1 h 30 gives "01:30".
			String limit="";
			if (hours<10){
				limit+="0"+hours;
			}else{
				limit+=""+hours;
			}
			limit+=":";
			
			if (minutes==30){
				limit+="30";
			}else{
				limit+="00";
			}
			limit+=" "+getString(R.string.parental_hours);
			
			timeLimitItself.setText(limit);
			
			limit="";
			
			// A slot divided by 2 is the hour, and an odd slot adds :30, so slot 15 shows "07:30".
			if (starttime/2<10){
				limit+="0"+starttime/2;
			}else{
				limit+=""+starttime/2;
			}
			limit+=":";
			
			if (starttime%2==0){
				limit+="00";
			}else{
				limit+="30";
			}
			
			startTime.setText(limit);
			
			
			limit="";
			
			if (endtime/2<10){
				limit+="0"+endtime/2;
			}else{
				limit+=""+endtime/2;
			}
			limit+=":";
			
			if (endtime%2==0){
				limit+="00";
			}else{
				limit+="30";
			}
			
			endTime.setText(limit);
			
			setSquareSize(backButton, 0.07f, 0.045f);
			
			backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					finish();
				}
			});
			
		
			
			
		} else {
			finish();
		}
	}
	
	
	
	/**
	 * Saves all four settings and the enable flag to the profile through ProfilesManager, then
	 * shows a toast; the caller gets the values later from onBackPressed.
	 */
	private void SetNewTimeLimit(int Hours, int Minutes, int StartTime, int EndTime){
		// 2 hours and 30 minutes are stored as 150.
		newTimeLimit = Hours*60+Minutes;
		currentProfile.setTimeLimit(newTimeLimit);
		currentProfile.setStartTime(StartTime);
		currentProfile.setEndTime(EndTime);
		currentProfile.setTimelimitEnable(activateTimelimit);
		profilesManager.updateProfile(currentProfile, currentProfile.getId());
		Log.e("testimg", "STIME: "+StartTime+ " ETIME: "+EndTime);
		Log.e("testim", "SET: "+activateTimelimit);
		Log.e("testim", "GET: "+currentProfile.getTimelimitEnable());
		Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_LONG).show();
	}
	
	
	
	
	@Override
	public void setMinValue(double minValue) {
		int oldstarttime = starttime;
		starttime=(int) (minValue*24)*2;
		String ans ="";
		if ((int) (minValue*24)<10){
			ans+=0+""+(int) (minValue*24);
		}else{
			ans+=(int) (minValue*24);
		}
		ans+=":";
		if ((int)(minValue*48)%2==0){
			ans+="00";
		}else{
			ans+="30";
			starttime++;
		}
		
		
		// The start is only accepted while it stays before the current end; otherwise the slot
		// index goes back to its old value and the label stays unchanged.
		if (endTimeValue>minValue){
			startTimeValue=minValue;
			startTime.setText(ans);
		}else{
			starttime = oldstarttime;
		}
	}
	

	@Override
	public void setMaxValue(double maxValue) {
		String ans ="";
		if ((int) (maxValue*24)<10){
			ans+=0+""+(int) (maxValue*24);
		}else{
			ans+=(int) (maxValue*24);
		}
		ans+=":";
		
		int oldendtime = endtime;
		
		endtime = (int)((maxValue*24))*2;
		if ((int)(maxValue*48)%2==0){
			ans+="00";
		}else{
			ans+="30";
			endtime++;
		}

		// The end must stay after the accepted start, or the old slot is kept.
		if (startTimeValue<maxValue){
			endTimeValue=maxValue;
			endTime.setText(ans);
		}
		else{
			endtime = oldendtime;
		}

	}
	


	
	
	
	@Override
	public void setLimitValue(double maxValue) {
		String ans ="";
		if ((int) (maxValue*24)<10){
			ans+=0+""+(int) (maxValue*24);
		}else{
			ans+=(int) (maxValue*24);
		}
		ans+=":";
		if ((int)(maxValue*48)%2==0){
			ans+="00";
		}else{
			ans+="30";
		}
		
		minutes = (int)(maxValue*48)%2==0 ? 0 : 30;
		hours = (int) (maxValue*24); 
		
		timeLimitItself.setText(ans+" "+getString(R.string.parental_hours));
	}
	
	
	

	
	/**
	 * Digit filter for text fields that accepts a keystroke only if the resulting number lies
	 * between the two bounds.
	 */
	public class InputFilterMinMax implements InputFilter {

		private int min;
		private int max;

		public InputFilterMinMax(int min, int max) {
			this.min = min;
			this.max = max;
		}

		/**
		 * A bound that is not a number makes Integer.parseInt throw NumberFormatException here.
		 */
		public InputFilterMinMax(String min, String max) {
			this.min = Integer.parseInt(min);
			this.max = Integer.parseInt(max);
		}
		
		

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			try {
				// Joins the existing text with the new characters. With bounds 0 and 59, typing
				// "9" after "5" gives 59 and is accepted, while "0" after "6" gives 60 and is
				// rejected.
				int input = Integer.parseInt(dest.toString() + source.toString());
				// Returning null keeps the typed input as is, and the "" below drops it; input
				// that does not parse is also dropped.
				if (isInRange(min, max, input))
					return null;
			} catch (NumberFormatException nfe) {
			}
			return "";
		}

		private boolean isInRange(int a, int b, int c) {
			// The bounds may be given in either order, and both ends count as in range.
			return b > a ? c >= a && c <= b : c >= b && c <= a;
		}
	}
	
	
	
	
	public void initUI(){
		backButton = (ImageView) findViewById(R.id.back_img);
		subTitleText = (TextView) findViewById(R.id.text_explain);
		activateText = (TextView) findViewById(R.id.activateText);
		timeLimitText= (TextView) findViewById(R.id.dailyText);
		timeRangeText= (TextView) findViewById(R.id.dailyRangeText);
		timeLimitItself= (TextView) findViewById(R.id.limitTime);
		startTime= (TextView) findViewById(R.id.startTime);
		endTime= (TextView) findViewById(R.id.endTime);
		GAME_LIMIT_TITLE = (TextView) findViewById(R.id.game_limit_title);
		DoneButton =(Button)findViewById(R.id.doneButton);
		TimeIcon = (ImageView) findViewById(R.id.time_icon);
		activateIcon = (ImageView) findViewById(R.id.activateIcon);
		
	}
	
	/**
	 * Sets labels, text sizes scaled to the screen, and the toggle icon. The icon and the text
	 * beside it share the same toggle behaviour.
	 */
	public void setUI(){
		
		subTitleText.setText(getString(R.string.choose_maximum));
		activateText.setText(getString(R.string.active_time_controller));
		timeLimitText.setText(getString(R.string.daily_use_time));
		timeRangeText.setText(getString(R.string.daily_time_range));
		
		subTitleText.setTextSize(pixelsToSp(0.045f));
		activateText.setTextSize(pixelsToSp(0.042f));
		timeLimitText.setTextSize(pixelsToSp(0.050f));
		timeRangeText.setTextSize(pixelsToSp(0.050f));
		timeLimitItself.setTextSize(pixelsToSp(0.045f));
		startTime.setTextSize(pixelsToSp(0.045f));
		endTime.setTextSize(pixelsToSp(0.045f));
		((TextView)findViewById(R.id.split)).setTextSize(pixelsToSp(0.045f));
		GAME_LIMIT_TITLE.setTextSize(pixelsToSp(0.05f));
		GAME_LIMIT_TITLE.setShadowLayer(0.03f, 3, 3, 0x40000000);
		DoneButton.setTextSize(pixelsToSp(0.06f));
	
		setSquareSize(TimeIcon, 0.1f, .06f);
		setSquareSize(activateIcon, 0.08f);
		if (activateTimelimit){
			activateIcon.setImageResource(R.drawable.circle_selected_button);
		} else {
			activateIcon.setImageResource(R.drawable.circle_unselected_button);
		}
		
		activateIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (PREMIUM_USER){
					// Only the local flag and icon change here; the profile is updated later, when
					// Done is pressed.
					if (activateTimelimit){
						activateIcon.setImageResource(R.drawable.circle_unselected_button);
					} else {
						activateIcon.setImageResource(R.drawable.circle_selected_button);
					}
					activateTimelimit=!activateTimelimit;
				} else {
					suggestIAP();
				}
			}
		});
		
		activateText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (PREMIUM_USER){
					if (activateTimelimit){
						activateIcon.setImageResource(R.drawable.circle_unselected_button);
					} else {
						activateIcon.setImageResource(R.drawable.circle_selected_button);
					}
					activateTimelimit=!activateTimelimit;
				} else {
					suggestIAP();
				}
			}
		});

	}
	
	
	/**
	 * Scales by the square root of the screen area, then divides by scaledDensity to get sp. On a
	 * 1080x1920 screen the root is 1440, so 0.045 gives 64.8 px, and at density 3 that is 21.6 sp.
	 */
	public float pixelsToSp(float val) {
	    int screenArea = screenHeight*screenWidth;
	    return (float) (val*Math.sqrt(screenArea))/getResources().getDisplayMetrics().scaledDensity;
	}
	
	
	/**
	 * Sets width and height both to PERCENTAGE times the square root of the screen area, using the
	 * sizes read in onCreate.
	 */
	public void setSquareSize(View IMAGE, float PERCENTAGE){
		int screenArea = screenHeight*screenWidth;
		float newWidthAndHeight = (float) (PERCENTAGE*Math.sqrt(screenArea));
		IMAGE.getLayoutParams().height=(int)newWidthAndHeight;
		IMAGE.getLayoutParams().width=(int)newWidthAndHeight;
	}
	
	public void setVerticalSize(View IMAGE, float PERCENTAGE){
		int screenArea = screenHeight*screenWidth;
		float newHeight = (float) (PERCENTAGE*Math.sqrt(screenArea));
		IMAGE.getLayoutParams().height=(int)newHeight;
	}
	
	
	@Override
	public void onBackPressed() {
		// The three cases are checked in order: close the overlay, return the saved values, or
		// cancel.
		if (suggestIAP){
			hideSuggestIAP();
		} else	if (PREMIUM_USER && USER_PRESSED_DONE){
			Intent resultIntent = new Intent();
			resultIntent.putExtra(NEW_TIME_LIMIT, newTimeLimit);
			resultIntent.putExtra(TIMELIMIT_ENABLE, activateTimelimit);
			resultIntent.putExtra(START_TIME, starttime);
			resultIntent.putExtra(END_TIME, endtime);
			
			setResult(RESULT_OK, resultIntent);
			super.onBackPressed();
		} else {
			Intent resultIntent = new Intent();
			setResult(RESULT_CANCELED, resultIntent);
			super.onBackPressed();
		}
		
	}

	
	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
	
	
	
	
	
	/**
	 * Starts billing. Premium status is only known after onBillingInitialized runs, so the premium
	 * checks read false until then.
	 */
	public void initIAP(){
		bp = new BillingProcessor(this, GlobalValues.getLicenseKey(), new BillingProcessor.IBillingHandler() {
			@Override
			public void onProductPurchased(String productId, TransactionDetails details) {
				Log.e("myapp", "onProductPurchased: " + productId);
				// The flag makes onResume close this screen once the purchase flow hands control
				// back.
				freshBuy();
			}
			@Override
			public void onBillingError(int errorCode, Throwable error) {
			}
			@Override
			public void onBillingInitialized() {
		
				// A monthly or an annual subscription counts as premium; anything else shows the
				// locked layout.
				if (bp.isSubscribed(GlobalValues.getMonthlyId())){
					premiumUI(true);
				} else if  (bp.isSubscribed(GlobalValues.getAnnualId())){
					premiumUI(true);
				} else {
					premiumUI(false);
				}
				Log.e("myapp", "onBillingInitialized");
			}
			@Override
			public void onPurchaseHistoryRestored() {
				Log.e("myapp", "onPurchaseHistoryRestored");
				for(String sku : bp.listOwnedProducts())
					Log.d("IAP", "Owned Managed Product: " + sku);
				for(String sku : bp.listOwnedSubscriptions())
					Log.d("IAP", "Owned Subscription: " + sku);
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (FRESH_BUY){
			finish();
		}
	}
	
	public void freshBuy(){
		FRESH_BUY = true;
	}
	
	
	public void premiumUI(boolean premium){
		if (premium){
			PREMIUM_USER = true;
			Log.e("premium", "USER IS PREMIUM");
		} else {
			PREMIUM_USER = false;
			((LinearLayout) findViewById(R.id.premium_bar)).setVisibility(View.VISIBLE);
			// Shrinks the main area to weight 0.74 so the premium bar fits inside the table
			// layout.
			findViewById(R.id.bigLay).setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 0, 0.74f));
			setSquareSize((ImageView) findViewById(R.id.lock1), 0.04f, 0.04f);
			setSquareSize((ImageView) findViewById(R.id.lock2), 0.04f, 0.04f);
			((TextView) findViewById(R.id.premium_only)).setTextSize(pixelsToSp(0.03f));
			((LinearLayout) findViewById(R.id.unlockButton)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The unlock button always starts the monthly subscription purchase.
					bp.purchase(act, GlobalValues.getMonthlyId());
				}
			});
			Log.e("premium", "USER IS NOT PREMIUM");
		}
		
	}
	
	
	/**
	 * Unlike the two-argument overload, this one reads the screen size from GlobalValues each
	 * time, and height and width are scaled separately.
	 */
	public void setSquareSize(View v, float HEIGHT, float WIDTH){
		int screenwidth  = GlobalValues.getScreenWidth();
		int screenheight = GlobalValues.getScreenHeight();
		int screenArea = (screenwidth*screenheight);
		float newHeight = (float) (HEIGHT*Math.sqrt(screenArea));
		float newWidth = (float) (WIDTH*Math.sqrt(screenArea));
		v.getLayoutParams().height=(int)newHeight;
		v.getLayoutParams().width=(int)newWidth;

	}
	
	
	
	/**
	 * Shows the upgrade overlay. A tap anywhere on it, the close button or the back key hides it
	 * again.
	 */
	public void suggestIAP(){
		suggestIAP = true;
		((LinearLayout) findViewById(R.id.suggest_iap)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.suggest_iap)).setOnClickListener(new View.OnClickListener() {
			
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
		setSquareSize((ImageView)findViewById(R.id.unlock1), 0.05f, .05f);
		setSquareSize((ImageView)findViewById(R.id.unlock2), 0.05f, .05f);
		setSquareSize((ImageView)findViewById(R.id.x_button), 0.06f, .06f);
		
		((TextView)findViewById(R.id.unlock_text)).setTextSize(pixelsToSp(0.05f));
		((TextView)findViewById(R.id.iap_explain)).setTextSize(pixelsToSp(0.05f));
		
		
	}
	
	public void hideSuggestIAP(){
		// The flag makes repeated hide calls harmless and lets onBackPressed treat the overlay as
		// open only while it is visible.
		if (suggestIAP){
			((LinearLayout) findViewById(R.id.suggest_iap)).setVisibility(View.GONE);
			suggestIAP = false;
		}
	}
	
	
	/**
	 * Formats a value as HH:MM. The hour is val/2.1 truncated, and an odd val adds ":30".
	 */
	public String seekToString(int val){
		String ans = "";
		int hour = (int) (val/2.1);
		if (hour<10){
			ans+="0"+hour;
		}else{
			ans+=""+hour;
		}
		ans+=":";
		if (val%2==0){
			ans+="00";
		}else{
			ans+="30";
		}
		return ans;
	}
	
}

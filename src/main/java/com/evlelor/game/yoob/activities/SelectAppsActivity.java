package com.evlelor.game.yoob.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.adapter.AppsListAdapter;
import com.evlelor.game.yoob.framework.os.Apps;
import com.evlelor.game.yoob.framework.ui.CatchDoubleTap;
import com.evlelor.game.yoob.ui.UpdateUI;
import com.evlelor.game.yoob.ui.interfaces.IFooterButtons;

/**
 * 
 * SelectAppsActivity - this activity lists the launchable apps installed on
 * the device and lets the user select some of them. When the user is done,
 * the selected apps and the list of all apps are returned as the result.
 * 
 */

public class SelectAppsActivity extends Activity implements IFooterButtons {
	/**
	 * the key for the result intent according to which the selected apps are
	 * transported
	 */
	public static final String APPS_LIST_KEY = "child_name";
	/**
	 * the key for the result intent according to which all the launchable apps
	 * are transported
	 */
	public static final String ALL_APPS = "all_apps";
	/**
	 * selected apps activity code
	 */
	public static int ACTIVITY_RESULT_CODE = 105;
	/**
	 * local variable for the List view
	 */
	private ListView appsList;
	/**
	 * Single adapter for the list view
	 */
	private AppsListAdapter adapter;
	/**
	 * class that holds all functionalities in which we interact with the
	 * Android operating system
	 */
	private Apps apps;
	/**
	 * an array that contains all the launchable apps
	 */
	private String[] AppsInfo;
	/**
	 * an object that makes the user tap back twice before leaving this
	 * activity
	 */
	private CatchDoubleTap doubleTap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setting the view
		setContentView(R.layout.select_apps_activity);
		// Failures here and in the UI setup below are only logged; the screen still opens with
		// whatever GlobalValues already holds.
		try {
			GlobalValues.setValues(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Painting the elements on the UI
		try {
			UpdateUI.update(this, true, this.getString(R.string.choose_apps2));
			UpdateUI.updateFooterByDirection(this, this, true, false, true,
					getString(R.string.skip), getString(R.string.next));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initializing the double tap catcher for the back button
		doubleTap = new CatchDoubleTap(1500);
		// access to the installed apps in the system
		apps = new Apps(this);

		adapter = new AppsListAdapter(this, apps,
				GlobalValues.getScreenWidth(), GlobalValues.getScreenHeight());
		try {
			// adding the installed apps to the adapter to be listed
			adapter.updateList(apps.getLaunchableApps());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// getting the List view for later use
		appsList = (ListView) findViewById(R.id.apps_list);
		// binding the adapter to the list view
		appsList.setAdapter(adapter);
		appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// notify the adapter that an item has been clicked.
				try {
					adapter.onItemClicked(position);
					// Redraws the rows so the selection change made by the adapter shows at once.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		try {
			// getting all the launchable apps
			AppsInfo = apps.getLaunchableAppsStringArray();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * when the user pressed on the footer button
	 */
	private void onNextButtonClicked() {
		Log.e("reg", "nextbutnn");
		Intent resultIntent = new Intent();
		// The caller reads the selection under APPS_LIST_KEY and every launchable app under
		// ALL_APPS, and gets both only together with RESULT_OK.
		resultIntent.putExtra(APPS_LIST_KEY, adapter.selectedAppsToString());
		resultIntent.putExtra(ALL_APPS, getStringFromArray(AppsInfo));
		this.setResult(Activity.RESULT_OK, resultIntent);

		this.finish();
	}

	@Override
	public void onFooterButtonClicked(UpdateUI.Side buttonSide) {
		// Both footer sides (skip and next) end the same way, returning the current selection,
		// whichever side was pressed.
		onNextButtonClicked();

	}

	/**
	 * when the back button is pressed - we need to catch that and act according
	 * to the specified policy we set for this activity
	 */
	@Override
	public void onBackPressed() {
		// if the user double tapped - finish this activity,
		// otherwise show the user the "tap again" message
		if (doubleTap.isDoubleTap()) {
			// The second press finishes without setResult, so the caller receives RESULT_CANCELED
			// and no extras.
			super.onBackPressed();
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.tap_again_to_exit), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 
	 * @param array
	 * @return the strings joined by commas
	 */
	public String getStringFromArray(String[] array) {
		// Joins the entries with commas, e.g. {"a", "b", "c"} gives "a,b,c"; an empty array gives
		// an empty string.
		String ans = "";
		for (int i = 0; i < array.length; i++) {
			ans += array[i] + ",";
		}
		// Drops the trailing comma; the length check keeps an empty array from calling
		// substring(0, -1).
		if (ans.length() > 0)
			ans = ans.substring(0, ans.length() - 1);
		return ans;
	}
}

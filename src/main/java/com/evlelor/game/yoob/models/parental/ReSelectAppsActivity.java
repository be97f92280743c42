/*
 * Builds the app chooser from the launchable apps and the profile's selected apps. The ticked set
 * lives inside NewAppsListAdapter. onCreate sets a cancelled result first, then reads the profile
 * from the extras and leaves if it is missing. List taps go to the adapter. Done replaces the
 * result with the adapter's serialised selection.
 */
package com.evlelor.game.yoob.models.parental;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlelor.game.yoob.adapter.NewAppsListAdapter;
import com.evlelor.game.yoob.framework.os.Apps;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.R;

import org.json.JSONArray;

import java.util.HashMap;

/**
 * Lets the parent change the child's apps: the launchable apps are listed with the child's current
 * ones ticked, a tap ticks or unticks one. Done returns RESULT_OK with APPS_LIST_KEY holding the
 * ticked packages as a JSON array; Back returns RESULT_CANCELED with an empty intent. An intent is
 * always returned, as the dashboard reads it without a check.
 */
public class ReSelectAppsActivity extends Activity {

	public static final String PROFILE_KEY = "child_profile";
	public static final String APPS_LIST_KEY = "apps_list_key";
	public static int ACTIVITY_RESULT_CODE = 139;

	private Profile currentProfile;
	private NewAppsListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reselect_apps);
		// Set before any early finish, so leaving by Back or because the profile is missing still
		// returns RESULT_CANCELED with a non-null intent.
		setResult(RESULT_CANCELED, new Intent());

		Bundle extras = getIntent().getExtras();
		if (extras != null)
			currentProfile = extras.getParcelable(PROFILE_KEY);
		// instanceof is false for null, so missing extras and a missing PROFILE_KEY both end here.
		if (!(currentProfile instanceof Profile)) {
			finish();
			return;
		}

		Apps apps = new Apps(this);
		// The map marks the profile's current packages, which the adapter starts with as ticked.
		adapter = new NewAppsListAdapter(this, apps, selectedAppsMap(currentProfile.getSelectedApps()));
		// If listing the apps fails, the error is printed and the screen still opens.
		try {
			adapter.updateList(apps.getLaunchableApps());
		} catch (Exception e) {
			e.printStackTrace();
		}

		ListView appsList = (ListView) findViewById(R.id.apps_list);
		appsList.setAdapter(adapter);
		appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.onItemClicked(position);
				// Redraws the rows so the changed tick shows.
				adapter.notifyDataSetChanged();
			}
		});

		((TextView) findViewById(R.id.done_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra(APPS_LIST_KEY, adapter.selectedAppsToString());
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});
	}

	/** The profile's selected_apps JSON array as a map keyed by package. */
	private HashMap<String, Boolean> selectedAppsMap(String selectedApps) {
		HashMap<String, Boolean> map = new HashMap<String, Boolean>();
		try {
			JSONArray packages = new JSONArray(selectedApps);
			for (int i = 0; i < packages.length(); i++)
				map.put(packages.getString(i), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
}

/*
 * Shows a dialog that lists newly found apps and lets the user pick which ones to add to a child
 * profile. onCreate reads the new-apps string and a Profile from the intent extras. It builds a
 * NewAppsListAdapter seeded with the profile's already selected apps and fills it with
 * apps.getNewApps(newApps). List taps toggle selections in the adapter. The done button returns
 * the selection as a string with RESULT_OK, and back returns RESULT_CANCELED.
 */
package com.evlelor.game.yoob.models.parental;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.adapter.NewAppsListAdapter;
import com.evlelor.game.yoob.framework.os.Apps;
import com.evlelor.game.yoob.profile.Profile;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AddAppsDialogActivity extends Activity {

    private String newApps;
    public static final String APPS_LIST_KEY = "apps_list_key";
    public static final String NEW_APPS = "new_apps_dialog";
    public static final String PROFILE_KEY = "child_profile";
    private TextView dialogButton;
    private NewAppsListAdapter adapter;
    private Profile currentProfile;
    private ListView appsList;
    private Apps apps;
    private String dialogButtonText;
    private String dialogBody;
    HashMap oldApplications = new HashMap();
    /**
     * Screen dimensions are read once, when the instance is constructed, and are used only by
     * pixelsToSp.
     */
    int screenHeight = GlobalValues.getScreenHeight();
    int screenWidth = GlobalValues.getScreenWidth();
    public static int ACTIVITY_RESULT_CODE = 129;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_apps);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            newApps = bundle.getString(NEW_APPS);
            currentProfile = bundle.getParcelable(PROFILE_KEY);
            // instanceof is also false for null, so a missing profile extra closes the activity as
            // well.
            if (currentProfile instanceof Profile == false) {
                finish();
                return;
            }
        }
        if (dialogBody == null) {
            dialogBody = "";
        }
        if (dialogButtonText == null) {
            dialogButtonText = "";
        }
        dialogButton = (TextView) this.findViewById(R.id.dialog_button);
        // A styling failure is only logged, so the list and buttons are still set up.
        try {
            updateDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent resultIntent = new Intent();
                    // The flag is set on this activity's profile object; the result intent itself
                    // carries only the selected-apps string under APPS_LIST_KEY.
                    currentProfile.setNewAddedAppsFound(true);
                    resultIntent.putExtra(APPS_LIST_KEY,
                            adapter.selectedAppsToString());
                    setResult(RESULT_OK, resultIntent);
                    AddAppsDialogActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Log.e("newapp2", newApps + "");
        apps = new Apps(this);
        // The profile stores its selection as a map's toString text, so it is parsed back into a
        // String map before seeding the adapter.
        adapter = new NewAppsListAdapter(this, apps,
                stringToMap(currentProfile.getSelectedApps()));
        try {
            adapter.updateList(apps.getNewApps(newApps));
        } catch (Exception e) {
            e.printStackTrace();
        }

        appsList = (ListView) findViewById(R.id.apps_list);
        appsList.setAdapter(adapter);
        appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // The adapter owns the selection state, so the list is redrawn after each
                    // toggle to show the change.
                    adapter.onItemClicked(position);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Taken after the adapter is built, this snapshot is the baseline that newApps() compares
        // the current selection against.
        oldApplications = adapter.getOldApps();

    }

    private void updateDialog() throws Exception {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(15);
        shape.setColor(getResources().getColor(
                R.color.dialog_confirm_button_background));
        dialogButton.setText(getString(R.string.done));
        // View.setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            dialogButton.setBackground(shape);
        } else {
            dialogButton.setBackgroundDrawable(shape);
        }

        ((TextView) findViewById(R.id.add_new_apps_text))
                .setText(getString(R.string.add_new_apps));
        ((TextView) findViewById(R.id.add_new_apps_text))
                .setTextSize(pixelsToSp(0.05f));

    }

    @Override
    public void onBackPressed() {
        // No apps list is attached, so the caller receives nothing to add.
        Intent resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    /**
     * Returns true as soon as any selected package key is missing from oldApplications, and false
     * when none is or the selection is empty. For example, old {a} and selected {a, b} gives true,
     * because b is not found.
     */
    public boolean newApps() {

        HashMap oldSelected = new HashMap();
        HashMap newApplications = adapter.getSelectedAppsMap();
        for (Object newAppPackage : newApplications.keySet()) {
            boolean newest = true;
            for (Object oldAppPackage : oldApplications.keySet()) {
                if (oldAppPackage.equals(newAppPackage)) {
                    newest = false;
                    break;

                }
            }
            if (newest) {
                return true;
            }
        }
        return false;

    }

    // parses a map's toString() form, e.g. "{key=value, key2=value2}"
    private Map stringToMap(String input) {
        // The braces are stripped and each ", " becomes a newline, so Properties reads one
        // key=value pair per line. For example, "{a=1, b=2}" becomes "a=1\nb=2" and then {a=1,
        // b=2}, while "{}" yields an empty map.
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(input.substring(1,
                    input.length() - 1).replace(", ", "\n")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Properties is keyed by Object, so entries are copied into a String map.
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<Object, Object> e : properties.entrySet()) {
            map.put((String) e.getKey(), (String) e.getValue());
        }
        return map;
    }

    /**
     * The size scales with the square root of the screen area and is then converted from pixels to
     * sp. For example, 1080x1920 gives sqrt(2073600) = 1440, times 0.05 is 72 px, and with a
     * scaledDensity of 3 that is 24 sp.
     */
    public float pixelsToSp(float ratio) {
        int screenSize = screenHeight * screenWidth;
        float px = (float) (ratio * Math.sqrt(screenSize));
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

}

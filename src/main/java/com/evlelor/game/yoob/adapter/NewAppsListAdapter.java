/*
 * Shows the launchable apps as rows with a chosen or unchosen mark, and tracks which packages the
 * parent picked. The map given at creation is copied into oldApps. Each updateList replaces the
 * rows and marks as chosen every listed package found among oldApps' keys, and onItemClicked
 * toggles a package in selectedApps. selectedAppsToString then walks the current rows in order, so
 * the JSON array follows the list's order and leaves out chosen packages that are no longer
 * listed.
 */
package com.evlelor.game.yoob.adapter;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.framework.os.Apps;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of apps (icon and name) to choose for the child; a tap chooses or drops one. Apps whose
 * package is a key of the map given at creation (the child's apps) start chosen.
 * selectedAppsToString() gives the chosen packages as a JSON array, the profile's selected_apps form.
 */
public class NewAppsListAdapter extends BaseAdapter {

	private Activity act;
	private PackageManager packageManager;
	private List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
	/**
	 * Keys are package names; only the keys are ever read, never the values.
	 */
	private HashMap oldApps = new HashMap();
	/**
	 * Holds only chosen packages, always with the value true, so absence means unchosen. It is
	 * never cleared, so choices survive a later updateList.
	 */
	private HashMap<String, Boolean> selectedApps = new HashMap<String, Boolean>();

	public NewAppsListAdapter(Activity act, Apps apps, Map alreadySelected) {
		this.act = act;
		this.packageManager = act.getPackageManager();
		if (alreadySelected != null)
			oldApps.putAll(alreadySelected);
	}

	public void updateList(List<ApplicationInfo> newList) {
		// Copies newList, so later changes to the caller's list do not reach the rows.
		list = new ArrayList<ApplicationInfo>(newList);
		for (ApplicationInfo info : list) {
			if (oldApps.containsKey(info.packageName))
				selectedApps.put(info.packageName, true);
		}
		notifyDataSetChanged();
	}

	public void onItemClicked(int position) {
		String packageName = list.get(position).packageName;
		// Toggles by presence: a first tap on "a.b" adds it and a second tap removes it.
		if (selectedApps.containsKey(packageName))
			selectedApps.remove(packageName);
		else
			selectedApps.put(packageName, true);
	}

	public String selectedAppsToString() {
		JSONArray packages = new JSONArray();
		// Chosen packages that are absent from the current list are skipped; with nothing chosen
		// the result is "[]".
		for (ApplicationInfo info : list) {
			if (selectedApps.containsKey(info.packageName))
				packages.put(info.packageName);
		}
		return packages.toString();
	}

	public HashMap getOldApps() {
		return oldApps;
	}

	public HashMap getSelectedAppsMap() {
		return selectedApps;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(act).inflate(R.layout.row_app, parent, false);

		// A recycled row gets its label, icon and mark all set again, so it never keeps another
		// app's state.
		ApplicationInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.app_name)).setText(packageManager.getApplicationLabel(info));
		((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(packageManager.getApplicationIcon(info));
		((ImageView) convertView.findViewById(R.id.app_check)).setImageResource(
				selectedApps.containsKey(info.packageName) ? R.drawable.circle_selected_button : R.drawable.circle_unselected_button);
		return convertView;
	}
}

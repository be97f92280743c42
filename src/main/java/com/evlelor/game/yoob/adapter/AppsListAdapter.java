/*
 * Shows a list given through updateList and keeps a separate list of chosen package names, which
 * onItemClicked toggles and selectedAppsToString serialises. The selection starts empty and
 * survives updateList, so ticks follow package names, not positions.
 */
package com.evlelor.game.yoob.adapter;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.framework.os.Apps;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The launchable apps as rows (icon, name, a tick when selected); a tap toggles the selection.
 */
public class AppsListAdapter extends BaseAdapter {

	private Activity ctx;
	private Apps apps;
	private PackageManager packageManager;
	private int rowHeight;
	private List<ApplicationInfo> appsList = new ArrayList<ApplicationInfo>();
	private List<String> selectedApps = new ArrayList<String>();

	public AppsListAdapter(Activity ctx, Apps apps, int screenWidth, int screenHeight) {
		this.ctx = ctx;
		this.apps = apps;
		packageManager = ctx.getPackageManager();
		// Rows are at least a tenth of the screen height, e.g. 192 px on a 1920 px screen.
		rowHeight = (int) (screenHeight * 0.1f);
	}

	public void updateList(List<ApplicationInfo> list) {
		// The given list is kept as is, not copied, and its order is the row order.
		appsList = list;
		notifyDataSetChanged();
	}

	/**
	 * The tick is only redrawn when the caller refreshes the list, as nothing here calls
	 * notifyDataSetChanged.
	 */
	public void onItemClicked(int position) {
		String packageName = appsList.get(position).packageName;
		if (selectedApps.contains(packageName)) {
			selectedApps.remove(packageName);
		} else {
			selectedApps.add(packageName);
		}
	}

	/**
	 * The selected package names as a JSON array, e.g. ["com.a","com.b"]; "[]" with none.
	 */
	public String selectedAppsToString() {
		return new JSONArray(selectedApps).toString();
	}

	@Override
	public int getCount() {
		return appsList.size();
	}

	@Override
	public Object getItem(int position) {
		return appsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = ctx.getLayoutInflater().inflate(R.layout.apps_list_item, parent, false);
			// The minimum height is applied only when a row is inflated; recycled rows already
			// carry it.
			if (rowHeight > 0) {
				row.setMinimumHeight(rowHeight);
			}
		}
		// Name, icon and tick are all rewritten for each position, so a recycled row never keeps
		// another app's values.
		ApplicationInfo appInfo = appsList.get(position);
		((TextView) row.findViewById(R.id.app_name)).setText(appInfo.loadLabel(packageManager));
		((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(apps.getApp(appInfo.packageName).getIcon());
		((CheckBox) row.findViewById(R.id.app_selected)).setChecked(selectedApps.contains(appInfo.packageName));
		return row;
	}
}

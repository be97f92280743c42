/*
 * Builds a grid of play-time cells from a map of entries to seconds. The constructor copies the
 * keys and values into two parallel lists, so position i pairs packages[i] with seconds[i], in the
 * map's iteration order. For "launch." keys getView picks a tile icon by matching MODULES; for
 * other keys it asks the PackageManager for the installed app's icon. It then formats the seconds
 * with secToTimeUI.
 */
package com.evlelor.game.yoob.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlelor.game.yoob.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One cell per most-played entry, in the map's order: the app's icon and its play time as
 * HH:MM:SS. Keys are package names, or "launch.<module>" for the built-in modules, which show their
 * own tile icons; values are seconds.
 */
public class StatsAppsGridAdapter extends BaseAdapter {

	private static final String LAUNCH_PREFIX = "launch.";
	/**
	 * MODULES and MODULE_ICONS are matched by index, so both arrays must keep the same order and
	 * length.
	 */
	private static final String[] MODULES = {"camera", "gallery", "hopy", "web", "paint", "recorder", "tube"};
	private static final int[] MODULE_ICONS = {R.drawable.camera_grid_icon, R.drawable.gallery_grid_icon, R.drawable.hopy_grid_icon,
			R.drawable.web_grid_icon, R.drawable.paint_grid_icon, R.drawable.recoreder_grid_icon, R.drawable.tube_grid_icon};

	private Activity act;
	private Context ctx;
	private List<String> packages = new ArrayList<String>();
	private List<String> seconds = new ArrayList<String>();
	private int columnWidth;

	public StatsAppsGridAdapter(Activity act, Context ctx, Map mostPlayed, int columnWidth) {
		this.act = act;
		this.ctx = ctx;
		this.columnWidth = columnWidth;
		for (Object key : mostPlayed.keySet()) {
			packages.add(key.toString());
			// Values are kept as text and parsed only when a cell is drawn.
			seconds.add(mostPlayed.get(key).toString());
		}
	}

	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public Object getItem(int position) {
		return packages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String secToTimeUI(int sec) {
		// Hours do not wrap at 24: 3725 gives "01:02:05" and 90000 gives "25:00:00".
		return String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_stats_app, parent, false);
			// With a width of 0 or less, the layout keeps its own size.
			if (columnWidth > 0)
				convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, AbsListView.LayoutParams.WRAP_CONTENT));
		}

		String packageName = packages.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.stats_app_icon);
		if (packageName.startsWith(LAUNCH_PREFIX)) {
			// unknown modules show the gallery tile, as on the dashboard
			int res = MODULE_ICONS[1];
			for (int i = 0; i < MODULES.length; i++) {
				if (packageName.equals(LAUNCH_PREFIX + MODULES[i]))
					res = MODULE_ICONS[i];
			}
			icon.setImageResource(res);
		} else {
			try {
				icon.setImageDrawable(act.getPackageManager().getApplicationIcon(packageName));
			} catch (Exception e) {
				icon.setImageResource(R.drawable.ic_launcher);
			}
		}

		int time = 0;
		// A value that is not a whole number, such as "12.5", shows as 00:00:00.
		try {
			time = Integer.parseInt(seconds.get(position));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		((TextView) convertView.findViewById(R.id.stats_app_time)).setText(secToTimeUI(time));
		return convertView;
	}
}

/*
 * Fills the home grid in updateAppsList, keeping icons and labels as two lists that stay parallel
 * by position, and sizes the grid itself to its rows. The constructor registers the adapter as the
 * grid's click listener, so taps reach onItemClick. onItemClick asks the listener whether play is
 * allowed, then chooses between a store request, a built-in screen and an app launch. The kind of
 * tile is told apart by its GridIcon: a store link marks a promoted tile, the launch: prefix marks
 * a built-in one, and anything else is an installed app.
 */
package com.evlelor.game.yoob.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.appsGrid.GridIcon;
import com.evlelor.game.yoob.interfaces.IAppsGridAdapter;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The tiles of the child's home grid: the built-in screens, then the apps chosen for the child
 * (icon and label from the PackageManager), then the promoted apps that are not installed (a
 * store link). A tap asks checkIfICanPlay() first. A built-in tile is reported as
 * "launch:<name>" and opens its screen; an app tile is counted, watched and launched; a promoted
 * tile asks for its store page.
 */
public class AppsGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/**
	 * The prefix keeps built-in tile ids apart from package names, so onItemClick can tell the two
	 * kinds apart with startsWith.
	 */
	public static final String LAUNCH_PREFIX = "launch:";

	/** Built-in tiles in grid order; the names match ParentMainActivity's "launch." keys. */
	private static final String[] BUILT_IN = {"tube", "music", "books", "paint", "camera", "recorder", "gallery", "hopy", "web", "phone"};
	/**
	 * BUILT_IN, BUILT_IN_ICONS and BUILT_IN_LABELS are read by the same index and must keep one
	 * length and order.
	 */
	private static final int[] BUILT_IN_ICONS = {R.drawable.tube_grid_icon, R.drawable.music_grid_icon, R.drawable.books_grid_icon,
		R.drawable.paint_grid_icon, R.drawable.camera_grid_icon, R.drawable.recoreder_grid_icon, R.drawable.gallery_grid_icon,
		R.drawable.hopy_grid_icon, R.drawable.web_grid_icon, R.drawable.phone_grid_icon};
	private static final int[] BUILT_IN_LABELS = {R.string.tile_videos, R.string.tile_music, R.string.tile_books,
		R.string.tile_paint, R.string.tile_camera, R.string.tile_recorder, R.string.tile_gallery,
		R.string.tile_games, R.string.tile_web, R.string.tile_phone};

	/** The packages UserAppsActivity counts as promoted; shown with a store link when not installed. */
	private static final String[] PROMOTED_APPS = {"com.king.candycrushsaga", "com.supercell.clashofclans"};

	private Activity activity;
	private IAppsGridAdapter listener;
	private GridView grid;
	private int appHeight;
	private int columns;
	private PackageManager packageManager;

	private List<GridIcon> icons = new ArrayList<GridIcon>();
	private List<CharSequence> labels = new ArrayList<CharSequence>();

	public AppsGridAdapter(Activity activity, IAppsGridAdapter listener, GridView grid, int appHeight, int columns) {
		this.activity = activity;
		this.listener = listener;
		this.grid = grid;
		this.appHeight = appHeight;
		this.columns = columns;
		this.packageManager = activity.getPackageManager();

		grid.setOnItemClickListener(this);
	}

	/**
	 * Builds the tiles. selectedApps is the profile's JSON array of package names; packages that
	 * are not installed or cannot be launched are left out. The grid is made as high as its rows,
	 * at most maxHeight.
	 */
	public void updateAppsList(String selectedApps, float maxHeight, int appHeight) {
		this.appHeight = appHeight;
		// Both lists are rebuilt from scratch on each call so they stay the same length.
		icons.clear();
		labels.clear();

		for (int i = 0; i < BUILT_IN.length; i++) {
			icons.add(new GridIcon(LAUNCH_PREFIX + BUILT_IN[i], activity.getResources().getDrawable(BUILT_IN_ICONS[i]), null));
			labels.add(activity.getString(BUILT_IN_LABELS[i]));
		}

		try {
			JSONArray apps = new JSONArray(selectedApps);
			for (int i = 0; i < apps.length(); i++)
				addApp(apps.getString(i));
		}
		catch (Exception e) {
			// A string that does not parse leaves the built-in tiles and any apps read before the
			// error; the promoted tiles are still added after it.
			e.printStackTrace();
		}

		for (int i = 0; i < PROMOTED_APPS.length; i++) {
			// No launch intent means the app is missing or has no launcher entry; either way, the
			// store tile stands in for it.
			if (packageManager.getLaunchIntentForPackage(PROMOTED_APPS[i]) == null) {
				icons.add(new GridIcon(PROMOTED_APPS[i], activity.getResources().getDrawable(R.drawable.store_grid_icon), null,
						"market://details?id=" + PROMOTED_APPS[i]));
				labels.add(PROMOTED_APPS[i]);
			}
		}

		// Rounds up: 15 tiles in 4 columns give (15 + 3) / 4 = 4 rows. With 200 px tiles and 20 px
		// spacing, the grid asks for 4 x 200 + 3 x 20 = 860 px, or maxHeight if that is less.
		int rows = (icons.size() + columns - 1) / columns;
		ViewGroup.LayoutParams params = grid.getLayoutParams();
		if (params != null) {
			params.height = (int) Math.min(rows * appHeight + (rows - 1) * grid.getVerticalSpacing(), maxHeight);
			grid.setLayoutParams(params);
		}
		notifyDataSetChanged();
	}

	private void addApp(String packageName) {
		try {
			ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
			Intent launch = packageManager.getLaunchIntentForPackage(packageName);
			if (launch != null) {
				icons.add(new GridIcon(packageName, packageManager.getApplicationIcon(info), launch));
				labels.add(packageManager.getApplicationLabel(info));
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return icons.size();
	}

	@Override
	public Object getItem(int position) {
		return icons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(R.layout.grid_app_tile, parent, false);
		// Tiles are square, appHeight on each side, with the label at 12% of it: 200 px tiles get
		// 24 px text.
		convertView.setLayoutParams(new AbsListView.LayoutParams(appHeight, appHeight));

		GridIcon icon = icons.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.grid_tile_icon);
		image.setImageDrawable(icon.getIcon());

		TextView label = (TextView) convertView.findViewById(R.id.grid_tile_label);
		label.setText(labels.get(position));
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, appHeight * 0.12f);

		// An app the child has not opened yet bumps to catch the eye.
		if (icon.getLaunch() != null && !listener.isRevealedApps(icon.getPackageName()))
			image.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bump));

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GridIcon icon = icons.get(position);
		String packageName = icon.getPackageName();

		// Checked before any branch, so a refusal blocks store, built-in and app tiles alike.
		if (!listener.checkIfICanPlay())
			return;

		// Promoted tiles are tested first, since they also lack both a launch intent and the
		// prefix.
		if (icon.getGoogleLink() != null) {
			listener.requestForGooglePlay(packageName);
		}
		else if (packageName.startsWith(LAUNCH_PREFIX)) {
			// Built-ins report their prefixed id, e.g. launch:music, to play-time tracking.
			listener.updatePlayTimeApps(packageName);
			startBuiltIn(packageName.substring(LAUNCH_PREFIX.length()));
		}
		else {
			// The first open marks the app as revealed, so its tile stops bumping on the next
			// redraw; watching starts before the launch.
			if (!listener.isRevealedApps(packageName))
				listener.updateRevealedApps(packageName);
			listener.updatePlayTimeApps(packageName);
			listener.detectBackground(packageName);
			activity.startActivity(icon.getLaunch());
		}
	}

	private void startBuiltIn(String name) {
		// Names must match BUILT_IN; any other name does nothing.
		if (name.equals("tube"))
			listener.passToYouTubeViewer();
		else if (name.equals("music"))
			listener.startMusicPlayer();
		else if (name.equals("books"))
			listener.startBooks();
		else if (name.equals("paint"))
			listener.startPaint();
		else if (name.equals("camera"))
			listener.startCamera();
		else if (name.equals("recorder"))
			listener.startRecorder();
		else if (name.equals("gallery"))
			listener.startGallery();
		else if (name.equals("hopy"))
			listener.startHopy();
		else if (name.equals("web"))
			listener.startWebsites();
		else if (name.equals("phone"))
			listener.startDialer();
	}
}

/*
 * Queries the PackageManager for activities that answer the launcher intent and reduces them to
 * one ApplicationInfo per package, sorted by label. The other methods build on getLaunchableApps:
 * one turns its result into text, and one filters it by a comma-separated package list.
 */
package com.evlelor.game.yoob.framework.os;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The apps installed on the device that the launcher can start (ACTION_MAIN, CATEGORY_LAUNCHER),
 * from the PackageManager.
 */
public class Apps {

	private PackageManager packageManager;

	public Apps(Context ctx) {
		packageManager = ctx.getPackageManager();
	}

	/**
	 * One entry per package, sorted by label.
	 */
	public List<ApplicationInfo> getLaunchableApps() {
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> activities = packageManager.queryIntentActivities(launcherIntent, 0);

		List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		List<String> packages = new ArrayList<String>();
		for (ResolveInfo info : activities) {
			ApplicationInfo appInfo = info.activityInfo.applicationInfo;
			// A package with several launcher activities keeps only the ApplicationInfo of its
			// first match.
			if (!packages.contains(appInfo.packageName)) {
				packages.add(appInfo.packageName);
				apps.add(appInfo);
			}
		}
		// The sort comes after deduplication, so every caller gets label order.
		Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(packageManager));
		return apps;
	}

	/**
	 * The launchable apps as ApplicationInfo.toString() entries ("ApplicationInfo{hash package}").
	 */
	public String[] getLaunchableAppsStringArray() {
		List<ApplicationInfo> apps = getLaunchableApps();
		String[] appsArray = new String[apps.size()];
		for (int i = 0; i < apps.size(); i++) {
			appsArray[i] = apps.get(i).toString();
		}
		return appsArray;
	}

	/**
	 * The launchable apps whose package is in the comma separated list.
	 */
	public List<ApplicationInfo> getNewApps(String newApps) {
		// Matching is exact: in "a.b, c.d" the space stops "c.d" from matching, and an empty
		// string matches nothing.
		List<String> packages = Arrays.asList(newApps.split(","));
		List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		// The result follows label order, not the order of the given list.
		for (ApplicationInfo appInfo : getLaunchableApps()) {
			if (packages.contains(appInfo.packageName)) {
				apps.add(appInfo);
			}
		}
		return apps;
	}

	/**
	 * The app of that package; the system's default icon stands for a package that is not
	 * installed.
	 */
	public App getApp(String packageName) {
		Drawable icon;
		try {
			icon = packageManager.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed still yields an App, with the default activity icon.
			icon = packageManager.getDefaultActivityIcon();
		}
		return new App(packageName, icon);
	}
}

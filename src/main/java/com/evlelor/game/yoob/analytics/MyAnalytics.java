/*
 * Acts as the process's Application. onCreate sets up GlobalValues before any screen runs, and
 * getTracker makes each named tracker once and keeps it in trackers for later calls.
 */
package com.evlelor.game.yoob.analytics;

import android.app.Application;

import com.evlelor.game.yoob.GlobalValues;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The Application: sets the shared values up for the process and hands out the analytics
 * trackers.
 */
public class MyAnalytics extends Application {

	// No tracking id is shipped with the project.
	private static final String PROPERTY_ID = "";

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		GlobalValues.setValues(this);
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		// Synchronized, so two threads asking at once still share a single tracker per name.
		if (!trackers.containsKey(trackerId)) {
			trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return trackers.get(trackerId);
	}
}

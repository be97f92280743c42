/*
 * Broadcast receiver that reads static state published by UserAppsActivity and, when that state
 * says the child has left the home screen, calls bringToFront on the live instance.
 */
package com.evlelor.game.yoob.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlelor.game.yoob.activities.UserAppsActivity;

/**
 * The 7-second alarm that UserAppsActivity sets while the child is on the home screen. When the
 * child has left child mode (the home screen paused without a launched app, a parent visit or an
 * exit), the live home screen brings its return screen back to the front.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// All four conditions must hold: the static field holds a UserAppsActivity, appIsActive is
		// false, parentStay is true and THIRD_PARTY_APP is empty. If any one fails, the broadcast
		// does nothing.
		if (UserAppsActivity.userAppsActivity instanceof UserAppsActivity
				&& !UserAppsActivity.appIsActive
				&& UserAppsActivity.parentStay
				&& UserAppsActivity.THIRD_PARTY_APP.equals("")) {
			((UserAppsActivity) UserAppsActivity.userAppsActivity).bringToFront();
		}
	}
}

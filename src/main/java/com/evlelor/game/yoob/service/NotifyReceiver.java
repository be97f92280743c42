/*
 * Posts one auto-cancelling notification, with the app name as title and a reminder text, whose
 * tap starts SplashActivity.
 */
package com.evlelor.game.yoob.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.SplashActivity;

/**
 * The reminder that UserAppsActivity schedules every three days: a notification that opens the
 * app.
 */
public class NotifyReceiver extends BroadcastReceiver {

	/**
	 * Serves as both the PendingIntent request code and the notification id, so a newer reminder
	 * replaces the one already shown instead of adding a second.
	 */
	private static final int NOTIFICATION_ID = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent open = new Intent(context, SplashActivity.class);
		// A receiver's context has no activity task, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, NOTIFICATION_ID, open, 0);

		// setAutoCancel removes the notification from the shade once it is tapped.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.notify_come_and_play))
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification);
	}
}

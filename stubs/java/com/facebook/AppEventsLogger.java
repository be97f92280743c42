// Stand-in for the Facebook SDK 3 event logger: it logs nothing and sends nothing.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}
}

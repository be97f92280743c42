// Stand-in for the Facebook SDK 3 settings: it keeps nothing and sends nothing.
package com.facebook;

public final class Settings {

	public static void setApplicationId(String applicationId) {
	}

	public static void setShouldAutoPublishInstall(boolean shouldAutoPublishInstall) {
	}
}

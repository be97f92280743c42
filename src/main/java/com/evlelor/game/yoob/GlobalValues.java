/*
 * Keeps app-wide values in static fields filled by setValues: the screen size, a text unit derived
 * from it, the layout direction, whether the device has telephony, and one shared Preference.
 * Every getter only reads or scales these fields, so they return zero, false or null until
 * setValues has run. Sizes are fractions of the screen, so they follow the device and are
 * recomputed on each later setValues call.
 */
package com.evlelor.game.yoob;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.evlelor.game.yoob.framework.app.Preference;

import java.util.Locale;

/**
 * Values shared by the whole app: the screen size and the UI sizes derived from it, the layout
 * direction, telephony, the shared Preference and the subscription product ids.
 * The text sizes are in sp, as setTextSize takes them.
 */
public class GlobalValues {

	private static final String MONTHLY_SUBSCRIPTION_ID = "monthly_subscription";
	private static final String ANNUAL_SUBSCRIPTION_ID = "annual_subscription";

	private static Context appContext;
	private static Preference preference;

	private static int screenWidth;
	private static int screenHeight;
	private static float textUnit;
	private static boolean rtl;
	private static boolean hasPhone;

	/**
	 * Measures the screen and keeps one Preference for the app (the Application calls it first,
	 * then every screen that may follow a language change).
	 */
	public static void setValues(Context ctx) {
		// The application context is preferred so the kept Preference does not hold on to a single
		// screen; a new Preference is made only on the first call or when that context changes.
		Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		if (preference == null || appContext != app) {
			appContext = app;
			preference = new Preference(app);
		}
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// text sizes are fractions of the screen's mean side, in sp
		textUnit = (float) (Math.sqrt((double) screenWidth * screenHeight) / dm.scaledDensity);
		Locale locale = ctx.getResources().getConfiguration().locale;
		// A null locale counts as left-to-right.
		rtl = locale != null && TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
		hasPhone = ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static Preference getPreference() {
		return preference;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static boolean isRTL() {
		return rtl;
	}

	public static boolean getHasPhone() {
		return hasPhone;
	}

	public static float getSwipeMinDistance() {
		// A swipe must cover a tenth of the width, e.g. 108 px on a 1080 px wide screen.
		return screenWidth * 0.1f;
	}

	public static int getHeaderHeight() {
		// Heights are truncated to whole pixels: a 1920 px screen gives a 192 px header and a 230
		// px footer.
		return (int) (screenHeight * 0.1f);
	}

	public static int getFooterHeight() {
		return (int) (screenHeight * 0.12f);
	}

	public static float getHeaderTitleSize() {
		return textUnit * 0.045f;
	}

	public static float getProfileChildTitleSize() {
		return textUnit * 0.06f;
	}

	public static float getProfileBigButtonTextSize() {
		return textUnit * 0.055f;
	}

	public static float getParentButtonSize() {
		return textUnit * 0.03f;
	}

	public static int getNewProfileButtonSize() {
		return (int) (screenHeight * 0.35f);
	}

	public static float getNewProfileButtonTextSize() {
		return textUnit * 0.04f;
	}

	public static float getProfileTextBoxSize() {
		return textUnit * 0.04f;
	}

	public static float getProfileTitleSize() {
		return textUnit * 0.035f;
	}

	public static float getPinCodeTitleSize() {
		return textUnit * 0.045f;
	}

	public static float getPinCodeButtonsSize() {
		return textUnit * 0.05f;
	}

	/**
	 * No licence key ships with the project.
	 */
	public static String getLicenseKey() {
		return null;
	}

	public static String getMonthlyId() {
		return MONTHLY_SUBSCRIPTION_ID;
	}

	public static String getAnnualId() {
		return ANNUAL_SUBSCRIPTION_ID;
	}
}

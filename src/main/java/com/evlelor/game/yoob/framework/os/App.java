/*
 * Holds a package name and its icon, both fixed at creation; Apps.getApp builds these with a
 * fallback icon.
 */
package com.evlelor.game.yoob.framework.os;

import android.graphics.drawable.Drawable;

/**
 * An installed app: its package name and icon.
 */
public class App {

	private String packageName;
	private Drawable icon;

	public App(String packageName, Drawable icon) {
		this.packageName = packageName;
		this.icon = icon;
	}

	public String getPackageName() {
		return packageName;
	}

	public Drawable getIcon() {
		return icon;
	}
}

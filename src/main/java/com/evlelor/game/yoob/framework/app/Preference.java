/*
 * Reads go straight to SharedPreferences, while every put goes into one editor per instance,
 * created on first use. Nothing put is saved or readable until commit(). commit() writes the
 * staged values together and drops the editor, so the next put starts a new one.
 */
package com.evlelor.game.yoob.framework.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper over the app's one SharedPreferences file. Every instance reads and writes the same
 * file; puts are staged in an editor and written by commit().
 */
public class Preference {

	private static final String PREFERENCES_NAME = "yoob_preferences";

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public Preference(Context ctx) {
		preferences = ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the given default object itself when the key is absent.
	 */
	public String getString(String key, String defaultValue) {
		// Presence is checked first, so an absent key gives back the exact default object.
		if (!preferences.contains(key)) {
			return defaultValue;
		}
		return preferences.getString(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public long getLong(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void putString(String key, String value) {
		getEditor().putString(key, value);
	}

	public void putInt(String key, int value) {
		getEditor().putInt(key, value);
	}

	public void putLong(String key, long value) {
		getEditor().putLong(key, value);
	}

	public void putBoolean(String key, boolean value) {
		getEditor().putBoolean(key, value);
	}

	public boolean commit() {
		// With nothing staged, this still makes and commits an empty editor.
		boolean success = getEditor().commit();
		// Cleared even when the write fails, so puts from a failed write are not retried by the
		// next commit.
		editor = null;
		return success;
	}

	private synchronized SharedPreferences.Editor getEditor() {
		if (editor == null) {
			editor = preferences.edit();
		}
		return editor;
	}
}

package com.evlelor.game.yoob.models.hopy.parsers;

import org.json.JSONObject;

/**
 * Reads a "version" string and a "link" string from a JSON response when constructed and exposes
 * them through getters. Parse errors are printed, and fields not yet read keep their defaults.
 */
public class TimeStampParse {
	/**
	 * The defaults survive a failed parse: version stays empty and link stays null.
	 */
	private String version = "";
	private String link = null;
	public final String VERSION_INDEX = "version", LINK_INDEX = "link";

	public TimeStampParse(String response) {
		parse(response);
	}

	private void parse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			version = json.getString(VERSION_INDEX);
			// If "version" is read but "link" is missing, the version is kept and link stays null.
			link = json.getString(LINK_INDEX);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getVersion() {
		return version;
	}

	public String getLink() {
		return link;
	}

}

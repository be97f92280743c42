/*
 * Wraps one stored profile record, a JSON object, and copies its keys into typed fields.
 * Construction reads every key at once and fails with DetailsIsMissingException when a required
 * key is missing, while three later keys get defaults written back into the JSON. Each setter
 * updates both the field and the same JSON key, so getObject returns the record that
 * ProfilesManager.updateProfile saves. Play time strings in {key=value, ...} form are parsed by
 * stringToMap to sum totals and rank top entries. Parceling carries only the JSON text and
 * rebuilds the fields on read.
 */
package com.evlelor.game.yoob.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.evlelor.game.yoob.exceptions.DetailsIsMissingException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile implements Parcelable {

	private int id;
	private String name;
	private long birthday;
	private boolean isMale;
	private String profileImagePath;
	private String profileImageId;
	private String allApps;
	private String selectedApps;
	private String revealedApps;
	private int timeLimit;
	private int startTime;
	private int endTime;
	private Boolean timelimitEnable;
	private int playedToday;
	private int lastPlayedDay;
	private String playTimeApps;
	private String playTimeVideos;
	private Boolean newAddedAppsFound;
	private String selectedContacts;

	/**
	 * The constructor keeps the caller's object itself, not a copy, so setter writes are visible
	 * to whoever else holds it.
	 */
	private JSONObject profile;

	/**
	 * The DetailsIsMissingException from analyzeProfileObject is printed and then rethrown, so a
	 * partly read record never reaches the caller.
	 */
	public Profile(JSONObject profile) throws Exception {
		this.profile = profile;

		try {

			analyzeProfileObject();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Reads the required keys first. A missing or mistyped one aborts with
	 * DetailsIsMissingException. The last three keys are optional, and their defaults are put into
	 * the JSON as well as the fields, so the next updateProfile saves them.
	 */
	private void analyzeProfileObject() throws Exception {
		try {
			id = profile.getInt(ProfilesManager.PROFILE_ID);
			name = profile.getString(ProfilesManager.KID_NAME);
			birthday = profile.getLong(ProfilesManager.BIRTHDAY_DATE);
			isMale = profile.getBoolean(ProfilesManager.IS_MALE);

			profileImagePath = profile.getString(ProfilesManager.PROFILE_IMAGE_PATH);
			profileImageId = profile.getString(ProfilesManager.PROFILE_IMAGE_ID);

			selectedApps = profile.getString(ProfilesManager.SELECTED_APPS);
			revealedApps = profile.getString(ProfilesManager.REVEALED_APPS);
			timeLimit = profile.getInt(ProfilesManager.TIME_LIMIT);

			playTimeApps = profile.getString(ProfilesManager.PLAY_TIME_APPS);
			playTimeVideos = profile.getString(ProfilesManager.PLAY_TIME_VIDEOS);

			lastPlayedDay = profile.getInt(ProfilesManager.LAST_PLAYED_DAY);
			playedToday = profile.getInt(ProfilesManager.PLAYED_TODAY);

			newAddedAppsFound = profile.getBoolean(ProfilesManager.NEW_ADDED_APPS_FOUND);
			selectedContacts = profile.getString(ProfilesManager.SELECTED_CONTACTS);

			allApps = profile.getString(ProfilesManager.ALL_APPS);

			// Older profiles may lack these keys; store the defaults
			try {
				timelimitEnable = profile.getBoolean(ProfilesManager.ENABLE_TIMELIMIT);
			} catch (Exception e) {
				profile.put(ProfilesManager.ENABLE_TIMELIMIT, false);
				timelimitEnable = false;
				e.printStackTrace();
			}

			try {
				startTime = profile.getInt(ProfilesManager.START_TIME);
			} catch (Exception e) {
				profile.put(ProfilesManager.START_TIME, 3);
				startTime = 3;
				e.printStackTrace();
			}

			try {
				endTime = profile.getInt(ProfilesManager.END_TIME);
			} catch (Exception e) {
				// 24 * 1 + 12 is 36, the same end value createNewProfile stores.
				profile.put(ProfilesManager.END_TIME, 24 * 1 + 12);
				endTime = 24 * 1 + 12;
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new DetailsIsMissingException();
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getBirthDate() {
		return birthday;
	}

	public boolean isMale() {
		return isMale;
	}

	public String getProfileImagePath() {
		return profileImagePath;
	}

	public String getProfileImageId() {
		return profileImageId;
	}

	public String getAllApps() {
		return allApps;
	}

	public String getSelectedApps() {
		return selectedApps;
	}

	/**
	 * Returns null when the path is empty or the file cannot be opened or decoded. Errors are
	 * printed, not thrown.
	 */
	public Bitmap getProfileImageBitmap() {
		Bitmap bitmap = null;
		try {
			String path = getProfileImagePath();
			if (!path.equals("")) {
				FileInputStream fis = new FileInputStream(path);
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Parses the stored array text on every call. Text that is not a JSON array gives an empty
	 * list.
	 */
	public List<String> getRevealedApps() {
		List<String> apps = new ArrayList<String>();
		try {
			JSONArray jArray = new JSONArray(revealedApps);
			int totalApps = jArray.length();
			for (int i = 0; i < totalApps; i++) {
				apps.add(jArray.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apps;
	}

	public String getSelectedContacts() {
		return selectedContacts;
	}

	public int getTimeLimit() {
		return timeLimit;
	}

	public int getPlayedToday() {
		return playedToday;
	}

	public int getLastPlayedDay() {
		return lastPlayedDay;
	}

	public String getPlayTimeVideos() {
		return playTimeVideos;
	}

	public String getPlayTimeApps() {
		return playTimeApps;
	}

	/**
	 * Sums every value of the app play time map, e.g. {a=5, b=7} gives "12". A non-numeric value
	 * throws NumberFormatException to the caller.
	 */
	public String getTotalTime() {
		Map<String, Object> m = stringToMap(playTimeApps);
		int TotalTime = 0;
		for (Object element : m.keySet()) {
			TotalTime = TotalTime + Integer.parseInt(m.get(element.toString()).toString());
		}
		return Integer.toString(TotalTime);
	}

	/**
	 * Picks up to six entries by repeated maximum search. Each pass scans the remaining entries
	 * for the largest value, appends it to the insertion-ordered newMap and removes it, e.g. {a=3,
	 * b=9, c=5} gives {b=9, c=5, a=3}. On equal values the key met first in HashMap order wins,
	 * because the test is strictly greater.
	 */
	public Map getMostPlayed() {
		int MaxIterations = 6;
		int max = -1;
		String packet = null;
		Map<String, Object> m = stringToMap(playTimeApps);
		Map<String, String> newMap = new LinkedHashMap<String, String>();

		// Caps the passes at the entry count so every pass has an entry left to remove.
		if (m.size() < 6) {
			MaxIterations = m.size();
		}
		for (int i = 0; i < MaxIterations; i++) {
			for (Object element : m.keySet()) {
				if (Integer.parseInt(m.get(element.toString()).toString()) > max) {
					max = Integer.parseInt(m.get(element.toString()).toString());
					packet = element.toString();
				}
			}
			newMap.put(packet, Integer.toString(max));
			m.remove(packet);
			// Resets the running maximum so the next pass starts over on the entries still left.
			max = -1;
		}
		return newMap;
	}

	/**
	 * Same selection as getMostPlayed, limited to two entries and read from the video play time
	 * string, with input and result logged.
	 */
	public Map getMostPlayedVideos() {
		int MaxIterations = 2;
		Log.e("myapp", "getMostPlayedVideos ");
		int max = -1;
		String packet = null;
		Map<String, Object> m = stringToMap(playTimeVideos);
		Log.e("myapp", " " + m.toString());
		Map<String, String> newMap = new LinkedHashMap<String, String>();
		if (m.size() < 2) {
			MaxIterations = m.size();
		}
		for (int i = 0; i < MaxIterations; i++) {
			for (Object element : m.keySet()) {
				if (Integer.parseInt(m.get(element.toString()).toString()) > max) {
					max = Integer.parseInt(m.get(element.toString()).toString());
					packet = element.toString();
				}
			}
			newMap.put(packet, Integer.toString(max));
			m.remove(packet);
			max = -1;
		}
		Log.e("myapp", "Most played are: " + newMap.toString());
		return newMap;
	}

	/**
	 * Returns the live JSON including every setter change. ProfilesManager.updateProfile stores
	 * exactly this object under the chosen key.
	 */
	public JSONObject getObject() {
		return profile;
	}

	/**
	 * Setters follow one pattern: the field is assigned first, then the matching JSON key is
	 * written, and a JSON error is only printed.
	 */
	public void setName(String value) {
		try {
			name = value;
			profile.put(ProfilesManager.KID_NAME, name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setBirthday(long value) {
		try {
			birthday = value;
			profile.put(ProfilesManager.BIRTHDAY_DATE, birthday);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setIsMale(boolean value) {
		try {
			isMale = value;
			profile.put(ProfilesManager.IS_MALE, isMale);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setProfileImagePath(String value) {
		try {
			profileImagePath = value;
			profile.put(ProfilesManager.PROFILE_IMAGE_PATH, profileImagePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setProfileImageId(String value) {
		try {
			profileImageId = value;
			profile.put(ProfilesManager.PROFILE_IMAGE_ID, profileImageId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSelectedApps(String value) {
		try {
			selectedApps = value;
			profile.put(ProfilesManager.SELECTED_APPS, selectedApps);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splices two bracketed list strings by dropping the closing bracket of one and the opening
	 * bracket of the other: ["a"] plus ["b"] gives ["a", "b"]; [] plus ["b"] gives ["b"].
	 * Duplicates are kept.
	 */
	public void addNewApps(String value) {
		if (!value.equals("[]")) // do not add empty list
		{
			try {
				// When selectedApps is the empty string that createNewProfile stores for null,
				// substring(0, -1) throws. That is caught, and selectedApps is left unchanged
				// because the assignment never happens.
				selectedApps = selectedApps.equals("[]") ? value : selectedApps.substring(0, selectedApps.length() - 1) + ", " + value.substring(1);
				profile.put(ProfilesManager.SELECTED_APPS, selectedApps);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setAllApps(String value) {
		try {
			allApps = value;
			profile.put(ProfilesManager.ALL_APPS, allApps);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setRevealedApps(String appsList) {
		try {
			revealedApps = appsList;
			profile.put(ProfilesManager.REVEALED_APPS, revealedApps);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes only the JSON text. The private Parcel constructor reparses it, so the parcel carries
	 * every setter change.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(profile.toString());
	}

	public void setSelectedContacts(String contacts) {
		try {
			selectedContacts = contacts;
			profile.put(ProfilesManager.SELECTED_CONTACTS, selectedContacts);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTimeLimit(int value) {
		try {
			timeLimit = value;
			profile.put(ProfilesManager.TIME_LIMIT, timeLimit);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTimelimitEnable(boolean en) {
		try {
			profile.put(ProfilesManager.ENABLE_TIMELIMIT, en);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		timelimitEnable = en;
	}

	/**
	 * Unboxes the Boolean field. It is null only when parsing stopped before this key, which the
	 * Parcel constructor allows, and then this throws NullPointerException.
	 */
	public boolean getTimelimitEnable() {
		return timelimitEnable;
	}

	public void setStartTime(int time) {
		try {
			profile.put(ProfilesManager.START_TIME, time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startTime = time;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setEndTime(int time) {
		try {
			profile.put(ProfilesManager.END_TIME, time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		endTime = time;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setNewAddedAppsFound(boolean state) {
		try {
			newAddedAppsFound = state;
			profile.put(ProfilesManager.NEW_ADDED_APPS_FOUND, newAddedAppsFound);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same unboxing as getTimelimitEnable: null when parsing stopped early, in which case this
	 * throws.
	 */
	public boolean getNewAddedAppsFound() {
		return newAddedAppsFound;
	}

	public void setPlayTimeList(String value) {
		try {
			playTimeApps = value;
			profile.put(ProfilesManager.PLAY_TIME_APPS, playTimeApps);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPlayTimeVideos(String value) {
		try {
			playTimeVideos = value;
			profile.put(ProfilesManager.PLAY_TIME_VIDEOS, playTimeVideos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds to the running total rather than replacing it, e.g. 30 plus 15 stores 45.
	 * resetPlayedToday sets it back to 0.
	 */
	public void addPlayedToday(int value) {
		try {
			playedToday += value;
			profile.put(ProfilesManager.PLAYED_TODAY, playedToday);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resetPlayedToday() {
		try {
			playedToday = 0;
			profile.put(ProfilesManager.PLAYED_TODAY, playedToday);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLastPlayedDay(int value) {
		try {
			lastPlayedDay = value;
			profile.put(ProfilesManager.LAST_PLAYED_DAY, lastPlayedDay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses text like {a=1, b=2}: drops the first and last characters, turns each ", " into a
	 * line break, and loads the lines as Properties. Text shorter than two characters throws
	 * StringIndexOutOfBoundsException uncaught here. Keys containing spaces, "=" or ":" are split
	 * at that character, and a repeated key keeps its last value.
	 */
	private Map stringToMap(String str) {
		Properties props = new Properties();
		try {
			props.load(new StringReader(str.substring(1, str.length() - 1).replace(", ", "\n")));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Copies into a fresh HashMap of strings, so callers such as getMostPlayed can remove
		// entries without touching the stored string.
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<Object, Object> e : props.entrySet()) {
			map.put((String) e.getKey(), (String) e.getValue());
		}
		return map;
	}

	/**
	 * Rebuilds from the text written by writeToParcel. Unlike the public constructor it swallows
	 * every error, so a bad parcel gives a Profile whose later fields stay at their defaults or
	 * null.
	 */
	private Profile(Parcel parcelIn) {
		try {
			profile = new JSONObject(parcelIn.readString());
			try {
				analyzeProfileObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Android finds this static field by its name to recreate Profile objects from a parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Profile createFromParcel(Parcel parcelIn) {
			return new Profile(parcelIn);
		}

		public Profile[] newArray(int size) {
			return new Profile[size];
		}
	};
}

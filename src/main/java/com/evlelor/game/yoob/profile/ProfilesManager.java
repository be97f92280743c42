/*
 * Keeps all profiles as one JSON object in preferences under "kids_profiles", each record keyed by
 * "p_" plus its id. Every read parses the whole stored text again and every write serializes and
 * commits the whole object, so no copy is cached between calls. createNewProfile builds a record
 * holding every key Profile needs. getProfile and getAllProfiles wrap records in Profile, while
 * updateProfile and removeProfile rewrite one key. The key name constants are shared with Profile,
 * which reads and writes the same strings.
 */
package com.evlelor.game.yoob.profile;

import android.app.Activity;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.profile.exceptions.ProfilesUpdateFailedException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilesManager {

	/**
	 * Profile reads these exact strings, so renaming a required one makes records saved earlier
	 * fail with DetailsIsMissingException.
	 */
	public static final String PROFILE_ID = "profile_id";
	public static final String KID_NAME = "kid_name";
	public static final String BIRTHDAY_DATE = "birthday_date";
	public static final String IS_MALE = "is_male";
	public static final String PROFILE_IMAGE_PATH = "profile_image_path";
	public static final String PROFILE_IMAGE_ID = "profile_image_id";
	public static final String SELECTED_APPS = "selected_apps";
	public static final String REVEALED_APPS = "revealed_apps";
	public static final String TIME_LIMIT = "time_limit";
	public static final String START_TIME = "start_time";
	public static final String ENABLE_TIMELIMIT = "enable_timelimit";
	public static final String END_TIME = "end_time";
	public static final String PLAYED_TODAY = "played_today";
	public static final String LAST_PLAYED_DAY = "last_played_day";
	public static final String PLAY_TIME_APPS = "play_time";
	public static final String NEW_ADDED_APPS_FOUND = "new_added_apps_found";
	public static final String SELECTED_CONTACTS = "selected_contacts";
	public static final String ALL_APPS = "ALL_APPS";
    public static final String PLAY_TIME_VIDEOS = "play_time_videos";

	private Preference preference;
	private Activity ctx;
	
	private final String STORED_PROFILES_KEY = "kids_profiles";
	private final String PROFILE_PREFIX = "p_";
	
	/**
	 * Reuses the shared preference from GlobalValues when one exists, otherwise opens its own
	 * through the activity, which is also kept for string resources.
	 */
	public ProfilesManager(Activity ctx) {
		this.ctx = ctx;
		
		preference = GlobalValues.getPreference();
		if (preference == null) {
			preference = new Preference(this.ctx);
		}
	}
	
	/**
	 * Returns false for null text or when writing or committing throws, otherwise true.
	 */
	private boolean updateStoredProfiles(String storedProfiles) {
		boolean success = false;
		try {
			if (storedProfiles != null) {
				preference.putString(STORED_PROFILES_KEY, storedProfiles);
				preference.commit();
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Returns null when nothing is stored or the text is not a JSON object, including the empty
	 * string that removeAll writes.
	 */
	public JSONObject getStoredProfiles() {
		JSONObject storedProfiles  = null;
		try {
			String profiles = preference.getString(STORED_PROFILES_KEY, null);
			if (profiles != null) {
				storedProfiles = new JSONObject(profiles);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return storedProfiles;
	}
	
	/**
	 * Derived only from the entry count, so 3 profiles give 2 and none give 0. After a removal the
	 * result need not match any stored id.
	 */
	public int getLastProfileId() {
		JSONObject profiles = getStoredProfiles();
		return ((profiles != null) && (profiles.length() > 0)) ? (profiles.length() - 1) : 0;
	}
	
	/**
	 * Starts at the entry count and steps past taken keys, e.g. keys p_0 and p_2 give count 2, p_2
	 * is taken, so 3.
	 */
	public int getNextId() {
		JSONObject profiles = getStoredProfiles();
		int id = (profiles == null) ? 0 : profiles.length();
		while (profiles != null && profiles.has(PROFILE_PREFIX + id))
			id++;
		return id;
	}
	
	/**
	 * Every exception is caught inside, so a null return is the only failure signal.
	 */
	public Profile createNewProfile(	String name, long birthDay, boolean isMale, String profileImagePath, 
										String profileImageId, String selectedApps, String allApps) throws Exception {
		Profile kidProfile = null;
		try {
			JSONObject storedProfiles = getStoredProfiles();
			if (storedProfiles == null) {
				storedProfiles = new JSONObject();
			}
			
			JSONObject profile = new JSONObject();
			
			// The id is the current entry count, so 3 stored entries give key "p_3"; after a removal
			// it steps up to the first id not in use. This is the same value getNextId reports.
			int newProfileId = storedProfiles.length();
			while (storedProfiles.has(PROFILE_PREFIX + newProfileId))
				newProfileId++;
			profile.put(PROFILE_ID, newProfileId);
			profile.put(KID_NAME, (name == null) ? ctx.getString(R.string.no_name) : name);
			profile.put(BIRTHDAY_DATE, birthDay);
			profile.put(IS_MALE, isMale);
			profile.put(PROFILE_IMAGE_PATH, (profileImagePath == null) ? "" : profileImagePath);
			profile.put(PROFILE_IMAGE_ID, profileImageId);
			profile.put(SELECTED_APPS, (selectedApps == null) ? "" : selectedApps);
			profile.put(REVEALED_APPS, "[]");
			profile.put(TIME_LIMIT, 1233);
			profile.put(PLAYED_TODAY, 0);
			profile.put(LAST_PLAYED_DAY, -1);
			// Seeds play time with every selected app at "0" in {key=value} text, the form
			// stringToMap reads back.
			profile.put(PLAY_TIME_APPS, (selectedApps == null) ? "" : mapToString(selectedApps));
			profile.put(PLAY_TIME_VIDEOS, "[]");
			profile.put(NEW_ADDED_APPS_FOUND, false);
			profile.put(SELECTED_CONTACTS, "");
			profile.put(ALL_APPS, (allApps == null) ? "" : allApps);
			profile.put(ENABLE_TIMELIMIT, false);
			profile.put(START_TIME, 3);
			profile.put(END_TIME, 36);
			
			// The record is added before the Profile is built, so if the Profile constructor
			// fails, the record is still saved and null is returned.
			storedProfiles.put(PROFILE_PREFIX + newProfileId, profile);
						
			try {
				kidProfile = new Profile(profile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Throws only to reach the outer catch, which turns a failed save into a null return.
			if (!updateStoredProfiles(storedProfiles.toString())) {
				throw new ProfilesUpdateFailedException();
			}
		} catch (Exception e) {
			kidProfile = null;
			e.printStackTrace();
		}
		
		return kidProfile;
	}
	
	/**
	 * Returns null when nothing is stored, when the key is absent, or when the record lacks a
	 * required key. Each case throws and is caught.
	 */
	public Profile getProfile(int id) {
		Profile profile = null;
		try {
			JSONObject p = getStoredProfiles().getJSONObject(PROFILE_PREFIX + id);
			profile = new Profile(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return profile;
	}
	
	/**
	 * Returns null when nothing is stored, otherwise the profiles in the JSON object's key order.
	 * Records that fail to parse are skipped.
	 */
	public List<Profile> getAllProfiles()
	{		
		JSONObject storedProfiles = getStoredProfiles();
		List<Profile> profilesList = null;
		if (storedProfiles != null){
			profilesList = new ArrayList<Profile>();
			
			Iterator<String> keys = storedProfiles.keys();
			while(keys.hasNext()) {
				try {
					String key = keys.next();
					profilesList.add(new Profile((JSONObject) storedProfiles.get(key)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return profilesList;
	}

	/**
	 * The id argument, not the profile's own id field, picks the key. An existing entry is
	 * replaced and a new one is added.
	 */
	public boolean updateProfile(Profile profile, int id) {
		boolean success = false;
		try {
			JSONObject storedProfiles = getStoredProfiles();
			if (storedProfiles == null) {
				storedProfiles = new JSONObject();
			}
			
			storedProfiles.put(PROFILE_PREFIX + id, profile.getObject());
			
			if (updateStoredProfiles(storedProfiles.toString())) {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Returns false when nothing is stored, since the null object throws. Removing an absent id
	 * still rewrites storage and returns true.
	 */
	public boolean removeProfile(int id) {
		boolean success = false;
		try {
			JSONObject storedProfiles = getStoredProfiles();
			storedProfiles.remove(PROFILE_PREFIX + id);
			success = updateStoredProfiles(storedProfiles.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Stores an empty string instead of deleting the key, which getStoredProfiles then reads as
	 * null.
	 */
	public boolean removeAll() {
		boolean success = false;
		try {
			preference.putString(STORED_PROFILES_KEY, "");
			preference.commit();
			
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Turns a JSON array of names into HashMap text with each value "0", e.g. ["a","b"] gives
	 * {a=0, b=0} in hash order and [] gives {}. Duplicate names collapse to one entry, and an
	 * unparsable array throws NullPointerException at length().
	 */
	public String mapToString(String selectedApps)
	{

			JSONArray appsListJson = null;
		 
	            try {
	                appsListJson = new JSONArray(selectedApps);
	            }  catch (Exception e) {
	                e.printStackTrace();
	            }

	        int totalApps = appsListJson.length();
            Map<String, String> map = new HashMap<String, String>();

            for (int i = 0; i < totalApps; i++) {     
                try {
                    map.put(appsListJson.get(i).toString(),"0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        return map.toString();
	}
	
	   /**
	    * Same parsing as Profile's private stringToMap: ", " separates entries and Properties
	    * splits each key from its value at the first "=", ":" or space.
	    */
	   public Map stringToMap(String str)
	    {
	    	Properties props = new Properties();
	    	try {
				props.load(new StringReader(str.substring(1,str.length()-1).replace(", ", "\n"))); //substring to remove curly braces
				} catch (IOException e) {
				e.printStackTrace();
				}

			Map<String, String> map = new HashMap<String, String>();
			for (Map.Entry<Object, Object> e : props.entrySet()) {
			map.put((String)e.getKey(), (String)e.getValue());
			}
			return map;
	    }
	   
}

/*
 * Turns a JSON games response into Category objects kept in a map keyed by category id. The
 * constructor stores the raw response and parses it at once. The category list is read first, then
 * each game is built and added to a catch-all category with id -1 and, when categories are
 * enabled, to each category it names. While parsing, it compares the number of games with the
 * count saved in preferences and raises a notify flag when they differ. Malformed entries are
 * logged and skipped, so the result may hold only part of the response.
 */
package com.evlelor.game.yoob.models.hopy.parsers;

import android.content.Context;

import com.evlelor.game.yoob.framework.app.Logs;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.models.hopy.objects.Category;
import com.evlelor.game.yoob.models.hopy.objects.Game;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamesJsonParse {
	private final static String TAG = "myapp";
	private Preference preference;
	/**
	 * CATEGORY_TITLE and GAME_TITLE share the key "title", read from category objects and game
	 * objects respectively.
	 */
	public final static String CATEGORIES = "Categories", GAMES = "Games",
			GAME_TITLE = "title", GAME_SLUG = "slug", GAME_THUMB = "thumb",
			GAME_URL = "game_url", GAME_FEATURED = "featured",
			CATEGORY_ID = "id", CATEGORY_TITLE = "title",
			GAME_CATEGORIES = "categories";
	public final static String GAME_WHITE_LABEL = "white_label" ;
	public final static String GAME_PRICE = "amount" ;
	public final static String GAME_XWALK_SUPPORT = "xsupport" ;
	/**
	 * Id of the catch-all category that receives every parsed game.
	 */
	public final static int NON_CAT_ID =  -1;
	private Context ctx;
	private String jsonResponse;
	private boolean enableCategories = false;
	private Map<Integer, Category> categories;
	private Category nonCat;
	/**
	 * Preference keys: the game count from the last parse and the flag raised when that count
	 * changes.
	 */
	public final static String LAST_TOTAL_GAMES = "last_parse_total_games" ,
			NOTIFY_FOR_NEW_GAMES = "notify_new_games";

	public GamesJsonParse(Context ctx, String response, boolean enableCategories) {
		this.ctx = ctx;
		preference = new Preference(this.ctx);
		categories = new HashMap<Integer, Category>();
		this.enableCategories = enableCategories;
		// The catch-all category must exist before parse runs, because parseGames adds every game
		// to it.
		nonCat = new Category(NON_CAT_ID, "");
		parse(response);
	}

	private void parse(String response) {
		try {
			jsonResponse = response;
			JSONObject jsonObject = new JSONObject(response);
			// Registered under -1 so getCategory(-1) returns all games; a JSON category with id -1
			// would replace this map entry, while nonCat would still receive every game.
			categories.put(NON_CAT_ID, nonCat);
			/** Processing Categories **/
			if (enableCategories) {
				// A missing or malformed categories array is only printed, so games are still
				// parsed, but their category ids then find no match.
				try {
					parseCategories(jsonObject.getJSONArray(CATEGORIES));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			/** Processing Games **/
			JSONArray games = jsonObject.getJSONArray(GAMES);
			parseGames(games);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(TAG, e.getMessage());
		}
	}

	private void parseCategories(JSONArray jsonCategories) {
		final int totalCategories = jsonCategories.length();
		for (int i = 0; i < totalCategories; i++) {
			try {
				JSONObject category = jsonCategories.getJSONObject(i);
				int catID = category.getInt(CATEGORY_ID);
				categories.put(catID, new Category(catID, category
						.getString(CATEGORY_TITLE)));
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e(TAG, e.getMessage());
			}
		}
	}

	private void parseGames(JSONArray jsonGames) {
		final int totalGames = jsonGames.length();
		// To check if the json result is updated

		try {
			// Only the count is compared: with 40 stored and 42 in the response, 42 is saved and
			// the flag set to true; a response with different games but the same count sets
			// nothing. The flag is only ever set here, never cleared.
			int lastTotalGames = preference.getInt(LAST_TOTAL_GAMES, 0);
			if (lastTotalGames != totalGames) {
				preference.putInt(LAST_TOTAL_GAMES, totalGames);
				preference.putBoolean(NOTIFY_FOR_NEW_GAMES, true);
				preference.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(TAG, e.getMessage());
		}

		for (int i = 0; i < totalGames; i++) {
			try {
				JSONObject gameJson = jsonGames.getJSONObject(i);
		
				// A game without "xsupport" defaults to supported.
				boolean xSupport = true;
				try{
					xSupport = gameJson.getBoolean(GAME_XWALK_SUPPORT) ;
				}catch(Exception e1){
					//Do nothing
				}
				
				// A game without "amount" gets price 0, so it is unlocked.
				int price = 0;
				try{
					price = gameJson.getInt(GAME_PRICE) ;
				}catch(Exception e1){
					//Do nothing
				}
				
				// Title, slug, thumb, game_url, featured and white_label are required; if any is
				// missing the whole game is skipped by the catch below.
				Game game = new Game(gameJson.getString(GAME_TITLE),
						gameJson.getString(GAME_SLUG),
						gameJson.getString(GAME_THUMB),
						gameJson.getString(GAME_URL),
						gameJson.getString(GAME_FEATURED) , 
						gameJson.getBoolean(GAME_WHITE_LABEL)  , xSupport,price );
				// The game joins the catch-all category before its category list is read, so a
				// game with a missing categories array stays in the catch-all but joins no named
				// category.
				nonCat.putGame(game);
				
				if (enableCategories) {
					JSONArray gameCategories = gameJson.getJSONArray(
							GAME_CATEGORIES);
					int totalCategories = gameCategories.length();
					for (int j = 0; j < totalCategories; j++) {
						// A bad or unknown id affects only that one entry; the game's other
						// categories are still filled.
						try {
							putGame(game,gameCategories.getInt(j));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e(TAG, e.getMessage());
			}
		}
		Logs.i(TAG, "Successfully");
	}

	/**
	 * An id with no parsed category makes get return null, and the resulting exception is logged,
	 * so the game is left out of that category.
	 */
	private void putGame(Game game, int catID) {
		try {
			categories.get(catID).putGame(game);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(TAG, e.getMessage());
		}
	}

	/**
	 * Returns null for an id that was not parsed; -1 gives the catch-all category.
	 */
	public Category getCategory(int catID) {
		try {
			return categories.get(catID);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(TAG, e.getMessage());
		}
		return null;
	}
	
	/**
	 * Returns the raw response string, even when parsing failed.
	 */
	public String getJson(){
		return jsonResponse ;
	}
}

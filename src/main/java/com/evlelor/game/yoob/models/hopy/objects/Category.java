/*
 * Groups games under a category id and title, keeping featured and non-featured games apart and
 * counting each. A featured value of exactly "false" sends a game to the regular list, and every
 * other value sends it to the featured list.
 */
package com.evlelor.game.yoob.models.hopy.objects;

import java.util.ArrayList;
import java.util.List;

public class Category {
	/**
	 * The counters are raised only by putGame, so they fall out of step with the lists if callers
	 * change the returned lists directly.
	 */
	private int id, gamesListSize = 0, featuredListSize = 0;
	private String title;
	private List<Game> gamesList;
	private List<Game> featuredList;

	public Category(int id, String title) {
		this.id = id;
		this.title = title;
		gamesList = new ArrayList<Game>();
		featuredList = new ArrayList<Game>();
	}

	public void putGame(Game game) {
		try {
			// A game whose featured value is null throws here; the exception is printed and the
			// game is not stored.
			if (game.getFeatured().equals("false")) {
				gamesList.add(game);
				gamesListSize++;
			} else {
				featuredList.add(game);
				featuredListSize++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<Game> getFeaturedsList() {
		return featuredList;
	}

	public List<Game> getGamesList() {
		return gamesList;
	}

	public int getGamesListSize() {
		return gamesListSize;
	}

	public int getFeaturedListSize() {
		return featuredListSize;
	}

}

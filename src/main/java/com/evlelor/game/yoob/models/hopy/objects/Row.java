/*
 * Holds an ordered list of games for one row, with flags saying whether the row is featured and
 * whether the featured slot is on the left. The count is kept by add, alongside the list.
 */
package com.evlelor.game.yoob.models.hopy.objects;

import java.util.LinkedList;

public class Row {
	private LinkedList<Game> gamesList;
	private boolean featured = false;
	/**
	 * Defaults to true until setLeftFeatured is called.
	 */
	private boolean leftFeatured = true;
	/**
	 * Raised only by add, so changes made through the returned list are not counted.
	 */
	int listSize = 0;

	public Row(boolean featured) {
		this.featured = featured;
		gamesList = new LinkedList<Game>();
	}
	
	public void setLeftFeatured(boolean leftFeatured){
		this.leftFeatured = leftFeatured;
	}

	public void add(Game game) {
		try {
			gamesList.add(game);
			listSize++;
		} catch (Exception e) {
			e.getMessage();
		}
	}

	public int getGamesCount() {
		return listSize;
	}

	public LinkedList<Game> getGamesList() {
		return gamesList;
	}

	public boolean isFeatured() {
		return featured;
	}
	
	public boolean isLeftFeatured(){
		return leftFeatured;
	}
}

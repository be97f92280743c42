/*
 * Callback for the games grid, invoked with the game the user tapped.
 */
package com.evlelor.game.yoob.models.hopy.interfaces;

import com.evlelor.game.yoob.models.hopy.objects.Game;

public interface IGamesGrid {
	public void onGameClicked(Game game);
}

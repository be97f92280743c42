/*
 * Builds the games grid. It sets the games folder, measures the layout through UserInterface and
 * asks Server for the parsed feed. On success GamesGrid turns the feed into a GridLayout that is
 * added to the container. Taps come back through IGamesGrid.onGameClicked, which opens
 * HopyGameActivity with the game's URL. Errors from the feed or the grid are only logged, and the
 * container then stays empty.
 */
package com.evlelor.game.yoob.models.hopy.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.evlelor.game.yoob.Config;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.framework.app.Logs;
import com.evlelor.game.yoob.models.hopy.api.Server;
import com.evlelor.game.yoob.models.hopy.interfaces.IGamesGrid;
import com.evlelor.game.yoob.models.hopy.interfaces.IMission;
import com.evlelor.game.yoob.models.hopy.interfaces.IResponse;
import com.evlelor.game.yoob.models.hopy.objects.Game;
import com.evlelor.game.yoob.models.hopy.parsers.GamesJsonParse;
import com.evlelor.game.yoob.models.hopy.ui.GamesGrid;
import com.evlelor.game.yoob.models.hopy.ui.UserInterface;

/**
 * Games grid: the cached (or bundled) feed at once, the feed server's update in the background
 * for the next opening. A tapped game opens in HopyGameActivity.
 */
public class HopyActivity extends Activity implements IGamesGrid {

	private static final String TAG = "hopyModel_HopyActivity";
	private LinearLayout gamesContainer;
	private UserInterface userInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hopy_activity);
		// Config.appFolder is a static path shared with other classes, so it is set before Server
		// or GamesGrid run. It ends in a slash so that file names can be appended directly.
		Config.appFolder = getFilesDir().getAbsolutePath() + "/games/";
		gamesContainer = (LinearLayout) findViewById(R.id.games_container);

		// Sizes first: GamesGrid copies them in its constructor.
		userInterface = new UserInterface(this);
		userInterface.setParameters();

		try {
			// Failures reach onError or are thrown here; both are only logged.
			new Server(this).getGamesParse(new IResponse<GamesJsonParse>() {
				@Override
				public void onSuccess(GamesJsonParse response) {
					showGrid(response);
				}

				@Override
				public void onError(Exception e) {
					Logs.e(TAG, e.getMessage());
				}
			}, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showGrid(GamesJsonParse games) {
		// This activity is passed twice: once as the Context and once as the IGamesGrid that
		// receives clicks.
		new GamesGrid(this, this, userInterface, games).create(new IMission<GridLayout>() {
			@Override
			public void onFinish(GridLayout grid) {
				// The grid is shown only after create reports it finished.
				gamesContainer.addView(grid);
			}

			@Override
			public void onFail(Exception e) {
				Logs.e(TAG, e.getMessage());
			}
		}, true);
	}

	@Override
	public void onGameClicked(Game game) {
		Intent gameActivity = new Intent(this, HopyGameActivity.class);
		// Only the URL goes to the game screen; nothing else about the game is passed.
		gameActivity.putExtra(HopyGameActivity.GAME_URL, game.getUrl());
		startActivity(gameActivity);
	}
}

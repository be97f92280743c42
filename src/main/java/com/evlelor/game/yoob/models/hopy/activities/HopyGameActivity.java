/*
 * Opens one web game in a WebView. The URL comes from the GAME_URL extra, JavaScript and DOM
 * storage are turned on, and the WebView is destroyed together with the activity.
 */
package com.evlelor.game.yoob.models.hopy.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlelor.game.yoob.R;

/**
 * Shows the web page given as "game_url" (a game of the feed, or the books page) in a WebView.
 */
public class HopyGameActivity extends Activity {

	public static final String GAME_URL = "game_url";
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hopy_game_activity);
		webView = (WebView) findViewById(R.id.game_web_view);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// DOM storage lets pages keep data in localStorage and sessionStorage, which many web
		// games need.
		settings.setDomStorageEnabled(true);
		// Links stay inside this WebView instead of opening a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(GAME_URL));
	}

	@Override
	protected void onDestroy() {
		// Frees the WebView's resources before the activity goes away; nothing uses webView after
		// this.
		webView.destroy();
		super.onDestroy();
	}
}

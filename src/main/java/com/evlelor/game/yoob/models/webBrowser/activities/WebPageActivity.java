/*
 * The start URL is loaded directly. Every later navigation goes through the WebViewClient, which
 * parses the link and compares its host, ignoring case, with the host of each entry in hosts.
 * Returning true from shouldOverrideUrlLoading cancels the load, so a page outside the list does
 * not open. JavaScript is enabled for the pages shown.
 */
package com.evlelor.game.yoob.models.webBrowser.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;

/**
 * Shows the site "url" in a WebView. "hosts" is the comma-terminated list of every listed site's
 * URL, lower case; a page loads only when its host is the host of one of those URLs.
 */
public class WebPageActivity extends Activity
{
	private WebView webView;
	private String hosts;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page_activity);

		String url = getIntent().getStringExtra("url");
		hosts = getIntent().getStringExtra("hosts");

		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
			{
				// Newer platforms call this overload and older ones call the String overload
				// below. Both apply the same check.
				return !isAllowed(request.getUrl().toString());
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return !isAllowed(url);
			}
		});

		if (url != null)
			webView.loadUrl(url);
	}

	/**
	 * True when the host of url is the host of one of the allowed sites.
	 */
	private boolean isAllowed(String url)
	{
		String host = Uri.parse(url).getHost();
		if (host == null || hosts == null)
			return false;

		// Splitting on commas drops the trailing empty entry, and trim allows spaces after commas.
		// An entry with no scheme parses with no host and never matches. A subdomain counts as a
		// different host.
		for (String site : hosts.split(","))
		{
			String siteHost = Uri.parse(site.trim()).getHost();
			if (siteHost != null && siteHost.equalsIgnoreCase(host))
				return true;
		}
		return false;
	}

	@Override
	protected void onResume()
	{
		try
		{
			UserAppsActivity.unlockManager();
			UserAppsActivity.homeKeyLock.setCurrentActivity(this);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		super.onResume();
	}
}

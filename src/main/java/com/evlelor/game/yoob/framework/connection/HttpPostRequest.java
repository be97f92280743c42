/*
 * Sends one HTTP POST on an AsyncTask and reports the outcome to an IRequest listener. The URL is
 * the first execute argument, and the body is either a raw UTF-8 string or the collected form
 * fields. With a positive timeout, a watcher thread adds one second per tick and calls onTimeout
 * if the request is still running. The complete and canceled flags, shared between the threads,
 * suppress later callbacks once an error or timeout has been reported.
 */
package com.evlelor.game.yoob.framework.connection;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class HttpPostRequest extends AsyncTask<String, String, String> {

	private IRequest listener;
	private boolean complete = false;
	private int timeout = 0;
	private boolean canceled = false;
	private int timeOutCounter = 0;
	private String raw = null;
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	public HttpPostRequest() {

	}

	public HttpPostRequest(IRequest listener) {
		this.listener = listener;
	}

	public void setListener(IRequest listener) {
		this.listener = listener;
	}

	/**
	 * Milliseconds, with 0 disabling the watcher. It is checked in whole seconds, so 2500 fires
	 * after the third tick, about 3 s.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void addPostField(String index, String value) {
		nameValuePairs.add(new BasicNameValuePair(index, value));
	}

	/**
	 * When set, this body takes precedence over any fields from addPostField.
	 */
	public void setRawBody(String raw) {
		this.raw = raw;
	}

	@Override
	protected String doInBackground(String... uri) {
		if (timeout > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean stop = false;

					while (!stop && !complete) {
						if (timeOutCounter >= timeout) {
							stop = true;
							timeoutEvent();
						} else {
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}

							timeOutCounter += 1000;
						}
					}
				}
			}).start();
		}
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response;
		String responseString = null;
		// Reset after the watcher starts; the watcher's loop only ends on a timeout or once
		// complete is true.
		complete = false;

		try {
			Log.i("myapp", uri[0]);
			HttpPost httpPost = new HttpPost(uri[0]);

			// The raw body, when set, is sent as UTF-8. Without it the fields from addPostField
			// are sent as a UTF-8 form, and with neither the post has no entity.
			if (raw != null) {
				try {
					httpPost.setEntity(new StringEntity(raw, HTTP.UTF_8));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (!nameValuePairs.isEmpty()) {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			}
			response = httpclient.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			// Only status 200 succeeds; any other status throws, so it reaches the catch and
			// onError.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				// Decoded with the platform default charset.
				responseString = out.toString();
			} else {
				// Closes the connection.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The error is dropped when a timeout was already reported.
			if (!complete && !canceled) {
				listener.onError(e);
				complete = true;
				canceled = true;
			}
			return null;
		}

		complete = true;
		return responseString;
	}

	/**
	 * Runs on the watcher thread, so onTimeout is called off the main thread.
	 */
	private void timeoutEvent() {
		if (!canceled) {
			try {
				complete = true;
				canceled = true;
				listener.onTimeout();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// The listener gets a result only when the request finished without an error or timeout.
		if (complete && !canceled) {
			listener.onRequestComplete(result);
		}
	}

}

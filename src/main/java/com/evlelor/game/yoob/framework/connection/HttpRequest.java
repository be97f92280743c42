/*
 * Performs one HTTP GET for the first execute argument on an AsyncTask and reports to an IRequest
 * listener. It uses the same one-second timeout watcher and complete/canceled flags as
 * HttpPostRequest.
 */
package com.evlelor.game.yoob.framework.connection;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequest extends AsyncTask<String, String, String> {

	private IRequest listener;
	private boolean complete = false;
	private int timeout = 0;
	private boolean canceled = false;
	private int timeOutCounter = 0;
	
	public HttpRequest() {
		
	}
	
	public HttpRequest(IRequest listener) {
		this.listener = listener;
	}

	public void setListener(IRequest listener) {
		this.listener = listener;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	protected String doInBackground(String... uri) {
		// With timeout 3000, the watcher fires on its fourth check, after about 3 s, unless
		// complete is set first.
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
		complete = false;
		
		try {
			response = httpclient.execute(new HttpGet(uri[0]));
			StatusLine statusLine = response.getStatusLine();
			// Only status 200 succeeds; any other status throws, so it reaches the catch and
			// onError.
			if(statusLine.getStatusCode() == HttpStatus.SC_OK){
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				responseString = out.toString();
			} else{
				//Closes the connection.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch(Exception e){
			e.printStackTrace();
			// The error is skipped if a timeout already set canceled.
			if(!complete && !canceled){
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
	 * Called from the watcher thread; the listener's onTimeout therefore runs off the main thread.
	 */
	private void timeoutEvent() {
		if(!canceled){
			try{
				complete = true;
				canceled = true;
				listener.onTimeout();
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
	 	super.onPostExecute(result);
	 	
	 	// After an error or timeout canceled is true, so no completion callback follows.
	 	if (complete && !canceled) {
	 		listener.onRequestComplete(result);
	 	}
	}
	
}

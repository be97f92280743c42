/*
 * Runs one HTTP GET on an AsyncTask background thread and reports either the body or a failure to
 * an IRequest listener. When a timeout is set, a watchdog thread polls the elapsed time and aborts
 * the request. The shared complete flag and the aborted state of the HttpGet decide which single
 * outcome is reported. Failures and timeouts reach onError from the worker or watchdog thread,
 * while success reaches onRequestComplete on the UI thread through onPostExecute.
 */
package com.evlelor.game.yoob.models.hopy.api;

import android.os.AsyncTask;

import com.evlelor.game.yoob.exceptions.TimeOut;
import com.evlelor.game.yoob.models.hopy.interfaces.IRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequest extends AsyncTask<String, String, String> {

  private IRequest listener;
  private boolean complete = false;
  private String url;
  private long startRequest;
  private HttpClient httpclient;
  private HttpGet httpGet;
  /**
   * Milliseconds; zero or less means no watchdog is started.
   */
  private int timeout = 0;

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
    url = uri[0];
    httpclient = new DefaultHttpClient();
    httpGet = new HttpGet(url);
    String responseString;
    startRequest = System.currentTimeMillis();
    complete = false;
    try {
      if (timeout > 0) {
        //start timeout
        new Thread(new Runnable() {
          @Override
          public void run() {
            boolean cancel = false;
            // Checks every 100 ms, so with a timeout of 10000 the abort fires at the first check
            // where at least 10000 ms have passed, up to about 100 ms late; the loop also ends
            // once complete is set.
            while (!cancel && !complete) {
              if (System.currentTimeMillis() - startRequest >= timeout) {
                cancel = true;
                timeoutEvent();
              } else {
                try {
                  Thread.sleep(100);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
          }
        }).start();
      }


      HttpResponse response = httpclient.execute(httpGet);
      StatusLine statusLine = response.getStatusLine();
      if (statusLine.getStatusCode() == 200) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        response.getEntity().writeTo(out);
        out.close();
        responseString = out.toString();

      } else {
        //Closes the connection.
        response.getEntity().getContent().close();
        // Any status other than 200 becomes an IOException carrying the reason phrase, so it is
        // reported through the same catch as network errors.
        throw new IOException(statusLine.getReasonPhrase());
      }
    } catch (Exception e) {
      e.printStackTrace();
      // After a timeout the request is already aborted and complete is set, so the exception the
      // abort causes here is not reported a second time.
      if (!complete && !httpGet.isAborted()) {
        listener.onError(e);
        complete = true;
      }
      return null;
    }
    complete = true;
    return responseString;
  }

  //timeout
  private void timeoutEvent() {
    if (!httpGet.isAborted()) {
      try {
        httpGet.abort();
        complete = true;
        listener.onError(new TimeOut(url, System.currentTimeMillis() - startRequest));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onPostExecute(String result) {
    super.onPostExecute(result);
    // A failed request returns null; its listener already had onError.
    if (complete && result != null && !httpGet.isAborted()) {
      listener.onRequestComplete(result);
    }
  }
}

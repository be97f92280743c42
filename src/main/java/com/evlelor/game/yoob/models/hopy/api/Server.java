/*
 * Fetches the games JSON and its version stamp from fixed URLs and gives callers a parsed
 * catalogue, preferring local data. Without onDemand, getGamesParse answers at once from the
 * cached JSON, or from the bundled raw resource when nothing is cached, and then checks for a
 * newer version in the background. With onDemand, it first asks Update whether the server version
 * differs and downloads before answering. Update calls back into getLastTimeStamp and
 * getJsonFromServer, so the two classes are linked through listeners rather than return values.
 */
package com.evlelor.game.yoob.models.hopy.api;

import android.content.Context;

import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.framework.app.Logs;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.models.hopy.interfaces.IRequest;
import com.evlelor.game.yoob.models.hopy.interfaces.IResponse;
import com.evlelor.game.yoob.models.hopy.interfaces.IUpdateRequired;
import com.evlelor.game.yoob.models.hopy.parsers.GamesJsonParse;
import com.evlelor.game.yoob.models.hopy.parsers.TimeStampParse;

import java.io.InputStream;

public class Server {

  /**
   * Passed to HttpRequest, which reads it as milliseconds, so each request is aborted after about
   * ten seconds.
   */
  private final int TIMEOUT = 10000;
  private static final String TAG = "hopyModel_server";

  private Context ctx;
  private Preference preference;

  public Server(Context ctx) {
    this.ctx = ctx;
    preference = new Preference(ctx);
  }

  //get time stamp for server
  public void getLastTimeStamp(final IResponse<TimeStampParse> listener) {
    HttpRequest httpRequest = new HttpRequest(new IRequest() {
      //requested compelete
      @Override
      public void onRequestComplete(String json) {
        try {
          if (listener != null) {
            listener.onSuccess(new TimeStampParse(json));
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onError(Exception e) {
        try {
          if (listener != null) {
            listener.onError(e);
          }
        } catch (Exception e2) {
          e2.printStackTrace();
        }
      }
    });
    httpRequest.setTimeout(TIMEOUT);
    httpRequest.execute("http://content.example/sdk.json?os=android&version=1&yoob=1");
  }

  //get json from server
  public void getJsonFromServer(final IResponse<GamesJsonParse> listener,
                                final boolean enableCategories) {
    HttpRequest httpRequest = new HttpRequest(new IRequest() {
      //requested compelete
      @Override
      public void onRequestComplete(String response) {
        try {
          if (listener != null) {
            // GamesJsonParse is built here on the UI thread, since onRequestComplete is called
            // from onPostExecute.
            listener.onSuccess(new GamesJsonParse(ctx, response, enableCategories));
          }
        } catch (Exception e) {
          e.printStackTrace();
          Logs.e(TAG, e.getMessage());
        }
      }

      //on error
      @Override
      public void onError(Exception e) {
        try {
          if (listener != null) {
            listener.onError(e);
          }
        } catch (Exception e2) {
          e2.printStackTrace();
          Logs.e(TAG, "First exception: " + e.getMessage() + "\r\nSecond exception: " + e2.getMessage());
        }
      }
    });
    httpRequest.setTimeout(TIMEOUT);
    httpRequest.execute("http://content.example/v2.json?os=android&yoob=1");
  }

  //get games parse
  public void getGamesParse(final IResponse<GamesJsonParse> listener,
                            final boolean enableCategories,
                            boolean onDemand) throws Exception {

    // The listener is required here because every branch below calls it without a null check.
    if (listener == null) {
      throw new Exception("missing listener(IResponse<GamesJsonParse>)");
    }

    if (!onDemand) {
      try {
        String json = null;
        try {
          // A read failure is treated like an empty cache and falls through to the bundled JSON.
          json = preference.getString(Update.JSON_CACHE_INDEX, null);
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (json == null) {
          InputStream inputStream = ctx.getResources().openRawResource(R.raw.json);
          // The bundled JSON is read with one read call into a buffer sized by available(), and
          // then decoded with the platform default charset.
          byte[] b = new byte[inputStream.available()];
          inputStream.read(b);
          json = new String(b);
          System.gc();
        }
        // The bundled image pack is extracted when the app folder is missing or empty, before the
        // catalogue is delivered.
        Update.unzipIfMissing(ctx);
        listener.onSuccess(new GamesJsonParse(ctx, json, enableCategories));
        // The caller already has a result; the version check and any download then run on a new
        // thread and only log their outcome.
        new Thread(new Runnable() {
          @Override
          public void run() {
            updateIfRequired();
          }
        }).start();
      } catch (Exception e) {
        e.printStackTrace();
        listener.onError(e);
      }
    } else {
      final Server server = this;
      final Update update = new Update(ctx);
      update.updateRequired(new IUpdateRequired() {
        @Override
        public void required(TimeStampParse newTimeStamp) {
          try {
            update.updateJson(server, newTimeStamp, new IResponse<GamesJsonParse>() {
              @Override
              public void onSuccess(GamesJsonParse response) {
                listener.onSuccess(response);
              }

              @Override
              public void onError(Exception e) {
                listener.onError(e);
              }
            });
          } catch (Exception e) {
            e.printStackTrace();
            listener.onError(e);
          }
        }

        @Override
        public void notRequired() {
          try {
            // When no update is needed, or the version check fails, the on-demand request falls
            // back to the local path above, which also starts a background check.
            getGamesParse(listener, enableCategories, false);
          } catch (Exception e) {
            e.printStackTrace();
            listener.onError(e);
          }
        }
      }, this);
    }
  }

  //update if requires
  private void updateIfRequired() {
    // Performs the same check as the on-demand branch of getGamesParse, but results are only
    // logged and notRequired does nothing.
    final Server server = this;
    final Update update = new Update(ctx);
    update.updateRequired(new IUpdateRequired() {
      @Override
      public void required(TimeStampParse newTimeStamp) {
        try {
          update.updateJson(server, newTimeStamp, new IResponse<GamesJsonParse>() {
            @Override
            public void onSuccess(GamesJsonParse response) {
              Logs.i(TAG, "Server->updateIfRequired(Update in background): Successfully update in background");
            }

            @Override
            public void onError(Exception e) {
              Logs.e(TAG, "Server->updateIfRequired(Update in background): " + e.getMessage());
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void notRequired() {
        //do not update
      }
    }, this);
  }
}

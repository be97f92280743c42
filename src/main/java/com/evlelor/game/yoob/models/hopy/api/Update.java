/*
 * Decides whether the server holds a newer catalogue and applies it. updateRequired compares the
 * version saved in preferences with the one from Server.getLastTimeStamp and answers required or
 * notRequired. updateJson then fetches the JSON, downloads and extracts the linked zip into
 * Config.appFolder on a new thread, and stores the JSON and its version only after a successful
 * extract, so later loads read them from the cache. unzipIfMissing seeds the folder from a bundled
 * zip.
 */
package com.evlelor.game.yoob.models.hopy.api;

import android.content.Context;

import com.evlelor.game.yoob.Config;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.exceptions.MissingZipLinkException;
import com.evlelor.game.yoob.framework.app.Logs;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.models.hopy.api.libraries.Zip;
import com.evlelor.game.yoob.models.hopy.interfaces.IResponse;
import com.evlelor.game.yoob.models.hopy.interfaces.IUpdateRequired;
import com.evlelor.game.yoob.models.hopy.parsers.GamesJsonParse;
import com.evlelor.game.yoob.models.hopy.parsers.TimeStampParse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class Update {

  /**
   * Sentinel meaning no version has been saved yet; it is also the default passed to the
   * preference lookup.
   */
  public static final String DEFAULT_VERSION_HASH = "3ab16080fa205db86ead16394f62f355";
  /**
   * Preference keys for the cached JSON and the version it came with, written together in
   * updateJson.
   */
  public static final String JSON_CACHE_INDEX = "cached_json";
  public static final String JSON_VERSION = "cached_json_version";
  public static final String ZIP_NAME = "cacheZip.zip";

  private static final String TAG = "myapp";


  private Preference preference;
  private String lastVersion = DEFAULT_VERSION_HASH;
  private Context ctx;

  public Update(Context ctx) {
    this.ctx = ctx;
    preference = new Preference(ctx);
  }


  //check for update
  public void updateRequired(final IUpdateRequired listener, final Server server) {

    // Without both a listener and a server there is nobody to answer and no way to ask, so the
    // call does nothing.
    if (listener == null || server == null) {
      return;
    }

    try {
      lastVersion = preference.getString(JSON_VERSION, DEFAULT_VERSION_HASH);
    } catch (Exception e) {
      e.printStackTrace();
    }

    //its first run
    if (lastVersion == DEFAULT_VERSION_HASH) {
      server.getLastTimeStamp(new IResponse<TimeStampParse>() {
        @Override
        public void onSuccess(TimeStampParse response) {
          try {
            Logs.i(TAG, "Last time stamp: " + response.getVersion() + ", Link: " + response.getLink());
            listener.required(response);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onError(Exception e) {
          listener.notRequired();
        }
      });
    } else { //compare hashes
      server.getLastTimeStamp(new IResponse<TimeStampParse>() {
        @Override
        public void onSuccess(TimeStampParse response) {
          try {
            // Any difference counts, not only a newer one: a saved "a" against a server "b"
            // triggers an update.
            if (!response.getVersion().equals(lastVersion)) {
              listener.required(response);
            } else {
              listener.notRequired();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onError(Exception e) {
          listener.notRequired();
        }
      });
    }
  }


  //update local json/images
  public void updateJson(final Server server,
                         final TimeStampParse newVersion,
                         final IResponse<GamesJsonParse> listener) throws Exception {

    if (server == null || newVersion == null) {
      throw new NullPointerException();
    }

    final String zipLink = newVersion.getLink();

    if (zipLink == null) {
      throw new MissingZipLinkException();
    }

    // The JSON is fetched and parsed before the zip is downloaded, with false passed as
    // enableCategories.
    server.getJsonFromServer(new IResponse<GamesJsonParse>() {
      @Override
      public void onSuccess(final GamesJsonParse response) {
        //start in background download, unzip and update of cache
        new Thread(new Runnable() {
          @Override
          public void run() {
            //download zip file
            if (Download.file(zipLink, Config.appFolder, Update.ZIP_NAME)) {
              try {

                //extract zip file
                FileInputStream fis = new FileInputStream(Config.appFolder + Update.ZIP_NAME);
                Zip.unzip(fis, Config.appFolder);


                //cache json
                String json = response.getJson();
                // The cache and version are written only after the zip is extracted, so a failed
                // download leaves the old version in place and the next check retries.
                if (json != null) {
                  preference.putString(JSON_CACHE_INDEX, json);
                  preference.putString(JSON_VERSION, newVersion.getVersion());
                  preference.commit();
                }
                if (listener != null) {
                  listener.onSuccess(response);
                }
              } catch (Exception e) {
                e.printStackTrace();
                Logs.e(TAG, e.getMessage());
                if (listener != null) {
                  listener.onError(e);
                }
              }
            } else {
              listener.onError(new Exception("Failed to download zip"));
            }

          }
        }).start();
      }

      @Override
      public void onError(Exception e) {
        listener.onError(e);
      }
    }, false);
  }

  //check if need unzip aps`imgpack`
  public static void unzipIfMissing(Context ctx) {
    File path = new File(Config.appFolder);
    InputStream rawZip = null;
    if (!path.exists()) {
      path.mkdirs();
      rawZip = ctx.getResources().openRawResource(R.raw.imgpack);
    } else {
      File[] files = (path).listFiles();
      // An existing but empty folder also gets the pack. A null listing, which listFiles returns
      // on an I/O error or for a non-directory, is treated the same way.
      if (files == null || files.length <= 0) {
        rawZip = ctx.getResources().openRawResource(R.raw.imgpack);
      }
    }
    if (rawZip != null) {
      try {
        Zip.unzip(rawZip, Config.appFolder);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

}

/*
 * Fetches the website list through API, turns the JSON reply into Web objects, hands them to an
 * IApiResult listener, and stores the raw reply with CacheManager under the given index.
 * getWebsites drives the flow. The API callback's onSuccess calls parseJson, and a parse exception
 * is sent into onFailed, so the listener has a single failure path. The listener is told before
 * the reply is cached. Each stage catches its own exceptions, so an error thrown by the listener
 * does not stop caching.
 */
package com.evlelor.game.yoob.models.webBrowser.parser;

import android.app.Activity;

import com.evlelor.game.yoob.api.API;
import com.evlelor.game.yoob.api.ConnectionStatus;
import com.evlelor.game.yoob.api.IApi;
import com.evlelor.game.yoob.cache.CacheManager;
import com.evlelor.game.yoob.interfaces.IApiResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parser {
    private Activity ctx;

    public Parser(Activity ctx) {
        this.ctx = ctx;
    }

    /**
     * age is passed unchanged to API.getWebsites. listener may be null, in which case results and
     * failures are dropped but a good reply is still cached.
     */
    public void getWebsites(final CacheManager cacheManager, final String cacheIndex, int age, final IApiResult listener) {
        new API(ctx).getWebsites(new IApi() {
            @Override
            public void onSuccess(final String response) {
                List<Web> websList = null;
                try {
                    websList = parseJson(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailed(ConnectionStatus.OTHER); // not the websites JSON: neither a success nor cached
                    return;
                }
                try {
                    if (listener!=null) {
                        listener.onSuccess(websList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The raw response string is stored, not the parsed list. It is stored only
                    // after parseJson accepted it.
                    cacheManager.setCache(cacheIndex, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(ConnectionStatus status) {
                try {
                   if (listener!=null){
                       listener.onFailed();
                   }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, age);

    }


    /**
     * Returns an empty list when "status" is anything but "OK". A missing "status" key or
     * malformed JSON throws to the caller instead. An entry with a missing or mistyped field is
     * skipped on its own: a results array of three whose second entry lacks "thumb" yields two Web
     * objects.
     */
    public List<Web> parseJson(String json) throws Exception {
            JSONObject jsonObject = new JSONObject(json);
            List<Web> websitesList = new ArrayList<>();

            if (jsonObject.get("status").equals("OK")) {
                // "results" is read as text and parsed again, so this works whether the field
                // holds an array or a string containing one.
                JSONArray results = new JSONArray(jsonObject.getString("results"));
                int totalResults = results.length();
                for (int i = 0; i < totalResults; i++) {
                    try {
                        JSONObject web = (JSONObject) results.get(i);
                        websitesList.add(
                                new Web(
                                        web.getInt("id"),
                                        web.getString("url"),
                                        web.getString("thumb"),
                                        web.getInt("minAge"),
                                        web.getInt("maxAge"),
                                        web.getInt("status"))
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        return websitesList;
    }
}

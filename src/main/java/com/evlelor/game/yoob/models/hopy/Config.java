/*
 * Holds the addresses of the two remote JSON feeds the app queries, both marked for Android.
 */
package com.evlelor.game.yoob.models.hopy;

public class Config {

    // remote URLs
    public static final String API = "http://feed.example/tapV2.json?os=android&yoob=1";
    public static final String TIMESTAMP_URL = "http://feed.example/tapsdk.json?os=android&version=1&yoob=1";
}

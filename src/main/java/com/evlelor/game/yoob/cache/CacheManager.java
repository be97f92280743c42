/*
 * Keeps string bodies in Preference under "cache_" plus a name, with a matching write time under
 * "cache_time_" plus that name. hasCache checks only the age of the time entry. getCache reads the
 * body regardless of age, so callers should ask hasCache first.
 */
package com.evlelor.game.yoob.cache;

import android.app.Activity;

import com.evlelor.game.yoob.framework.app.Preference;

public class CacheManager {
    private final String CACHE_INDEX_PREFIX = "cache_";
    private final String TIMESTAMP_INDEX_PREFIX = "cache_time_";
    private Activity ctx = null;
    private Preference preference = null;

    public CacheManager(Activity ctx) {
        this.ctx = ctx;
        preference = new Preference(this.ctx);
    }

    /**
     * cacheTime is in milliseconds. For example, a body stored at 1000 and checked at 61000 with
     * cacheTime 60000 is still valid, since 60000 ≤ 60000. A missing timestamp reads as 0, which
     * means no cache. Being an int, cacheTime cannot exceed about 24.8 days.
     */
    public boolean hasCache(String indexCacheName, int cacheTime) {
        boolean hasCache = false;

        try {
            long cachedAt = preference.getLong(TIMESTAMP_INDEX_PREFIX + indexCacheName, 0);
            // Cache is stored and still within its lifetime
            if (cachedAt > 0 && (System.currentTimeMillis() - cachedAt) <= cacheTime)
                hasCache = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return hasCache;
    }

    public String getCache(String indexCacheName) {
        String veryRecentDataStored = null;

        try {
            veryRecentDataStored = preference.getString(CACHE_INDEX_PREFIX + indexCacheName, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return veryRecentDataStored;
    }

    public boolean setCache(String indexCacheName, String body) {
        boolean done = false;

        try {
            preference.putString(CACHE_INDEX_PREFIX + indexCacheName, body);
            // Body and timestamp are committed together so that hasCache and getCache agree; any
            // exception returns false.
            preference.putLong(TIMESTAMP_INDEX_PREFIX + indexCacheName, System.currentTimeMillis());
            preference.commit();
            done = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            done = false;
        }

        return done;
    }
}

/*
 * Maps keys to values with no size limit or eviction, so entries stay until clear(). Every method
 * locks the cache, so threads see each other's puts.
 */
package com.evlelor.game.yoob.framework.os;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of decoded images by key. Rows load their thumbnails on background threads,
 * so every access is synchronized.
 */
public class BitmapCache<T> {

	private final Map<String, T> cache = new HashMap<String, T>();

	public synchronized T get(String key) {
		return cache.get(key);
	}

	public synchronized void put(String key, T value) {
		cache.put(key, value);
	}

	public synchronized void clear() {
		cache.clear();
	}
}

/*
 * A synchronized map from key to value, so a caller can look up and reuse a row it built before;
 * nothing is ever removed.
 */
package com.evlelor.game.yoob.framework.os;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the views already built for a list, by key, so a row is built once.
 */
public class IndexesCache<T> {

	private final Map<String, T> cache = new HashMap<String, T>();

	public synchronized T get(String key) {
		return cache.get(key);
	}

	public synchronized void put(String key, T value) {
		cache.put(key, value);
	}
}

/*
 * Parser requests report through it: a list of results on success, nothing on failure.
 */
package com.evlelor.game.yoob.interfaces;

import java.util.List;

/**
 * Result of a parser request. onFailed may be called off the UI thread.
 */
public interface IApiResult<T> {

	public void onSuccess(List<T> result);

	public void onFailed();
}

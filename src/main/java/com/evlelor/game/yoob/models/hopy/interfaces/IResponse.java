/*
 * Generic callback that delivers a typed successful result or an exception.
 */
package com.evlelor.game.yoob.models.hopy.interfaces;

public interface IResponse<T> {
	public void onSuccess(T response);
	public void onError(Exception e);
}

/*
 * Generic callback that reports either a finished result or an exception.
 */
package com.evlelor.game.yoob.models.hopy.interfaces;

public interface IMission<T>{
	
	public void onFinish(T object);

	public void onFail(Exception e);

}

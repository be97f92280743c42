/*
 * Callback that receives a raw response string or an exception.
 */
package com.evlelor.game.yoob.models.hopy.interfaces;

public interface IRequest {
	public void onRequestComplete(String response);
	public void onError(Exception e);
}

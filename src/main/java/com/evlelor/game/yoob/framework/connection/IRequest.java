/*
 * Callbacks through which HttpRequest and HttpPostRequest report success, failure or timeout.
 */
package com.evlelor.game.yoob.framework.connection;

public interface IRequest {
	public void onRequestComplete(String responseText);
	public void onError(Exception e);
	public void onTimeout();
}

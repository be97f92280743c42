/*
 * Callback that receives either the raw response body or a failure status.
 */
package com.evlelor.game.yoob.api;

public interface IApi {
   void onSuccess(String body);
   void onFailed(ConnectionStatus connectionStatus);
}

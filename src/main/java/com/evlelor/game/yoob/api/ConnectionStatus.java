/*
 * Failure kinds passed to IApi.onFailed; API reports only TIMEOUT and OTHER.
 */
package com.evlelor.game.yoob.api;

public enum ConnectionStatus {
   TIMEOUT,
   SERVER_ERROR,
   SUCCESS,
   OTHER
}

/*
 * Checked exception whose message reads like "url - timeout after 5000ms".
 */
package com.evlelor.game.yoob.exceptions;

public class TimeOut extends Exception {
	public TimeOut(String url, long requestLength) {
		super(url + " - timeout after " + requestLength + "ms");
	}
}

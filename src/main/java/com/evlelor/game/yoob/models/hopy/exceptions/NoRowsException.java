/*
 * Checked exception with no fields or message, signalling there are no rows.
 */
package com.evlelor.game.yoob.models.hopy.exceptions;

@SuppressWarnings("serial")
public class NoRowsException extends Exception {
}

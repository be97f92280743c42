/*
 * Checked exception with no fields or message, signalling a missing category.
 */
package com.evlelor.game.yoob.models.hopy.exceptions;

@SuppressWarnings("serial")
public class CategoryDoesNotExistsException extends Exception {
}

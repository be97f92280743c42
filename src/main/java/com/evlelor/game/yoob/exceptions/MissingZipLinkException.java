/*
 * Checked exception that adds nothing to Exception's default behaviour.
 */
package com.evlelor.game.yoob.exceptions;

public class MissingZipLinkException extends Exception {

}

package com.evlelor.game.yoob.profile.exceptions;

/**
 * An exception class thrown when the update of the profiles fails.
 */
public class ProfilesUpdateFailedException extends Exception {

}

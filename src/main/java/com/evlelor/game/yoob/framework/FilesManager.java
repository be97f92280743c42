/*
 * Empty class with no fields or methods.
 */
package com.evlelor.game.yoob.framework;

public class FilesManager {

}

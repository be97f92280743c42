/*
 * Declares an empty interface with no methods, so implementing it adds no obligations.
 */
package com.evlelor.game.yoob.pincode.interfaces;

public interface IPinCodeEvent {
}

/*
 * A java.text.Format whose format and parseObject return null for every input, so it neither
 * formats nor parses anything.
 */
package com.evlelor.game.yoob.models.youtube;

import java.text.FieldPosition;
import java.text.ParsePosition;

public class ExtFormat extends java.text.Format {

  @Override
  public StringBuffer format(Object pObject,StringBuffer pBuffer,FieldPosition pPosition) {
    return null;
  }

  @Override
  public Object parseObject(String pString,ParsePosition pPosition) {
    return null;
  }
}

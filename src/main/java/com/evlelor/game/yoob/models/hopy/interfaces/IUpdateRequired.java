/*
 * Callback reporting whether an update is needed, with the parsed version data.
 */
package com.evlelor.game.yoob.models.hopy.interfaces;

import com.evlelor.game.yoob.models.hopy.parsers.TimeStampParse;

public interface IUpdateRequired {
	public void required(TimeStampParse timeStamp);
	public void notRequired();
}

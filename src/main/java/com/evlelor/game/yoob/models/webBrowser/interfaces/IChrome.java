/*
 * Callback that receives a page's loading progress as an integer.
 */
package com.evlelor.game.yoob.models.webBrowser.interfaces;

public interface IChrome {
    public void onProgressChange(int progress);

}

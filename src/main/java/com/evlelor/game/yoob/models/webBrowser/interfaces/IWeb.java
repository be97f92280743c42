/*
 * Callback fired with the address of a page once it has finished loading.
 */
package com.evlelor.game.yoob.models.webBrowser.interfaces;

public interface IWeb {
    public void onPageFinished(String url);
}

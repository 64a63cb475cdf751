package com.bravano.vvportal.callback;

/**
 * A page that its host can ask to load its data again.
 */
public interface PageRefreshListener {
    void reloadPage();
}

/*
 * Callback pair: onListReady delivers a String array of categories, and onDone carries nothing.
 */
package com.bravano.vvportal.callback;

public interface ArrayListener {
    void onDone();

    void onListReady(String[] categories);
}

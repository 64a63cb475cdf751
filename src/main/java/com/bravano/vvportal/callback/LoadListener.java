/*
 * Callback with no arguments; onLoadFinished signals completion without passing a result.
 */
package com.bravano.vvportal.callback;

public interface LoadListener {
    void onLoadFinished();
}

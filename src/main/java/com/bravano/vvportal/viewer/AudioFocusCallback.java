/*
 * Receives audio focus changes, one method per kind of change.
 */
package com.bravano.vvportal.viewer;

public interface AudioFocusCallback {
    void onGain();
    void onLoss();
    void onTransientLoss();
    void onDuck();
}

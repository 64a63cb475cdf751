package com.bravano.vvportal.async;

/**
 * Callback for asynchronous work.
 */
public interface Callback {
    /**
     * Takes no arguments, so it cannot tell success from failure. Both paths call it.
     */
    void onFinished();
}

package com.bravano.vvportal.callback;

/**
 * Outcome callback used by the network listeners; a failure carries a message string.
 */
public interface ResultListener {
    void onSuccess();

    void onFailure(String failureMessage);
}

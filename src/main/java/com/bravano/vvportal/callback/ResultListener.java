package com.bravano.vvportal.callback;

/**
 * Outcome callback used by the network listeners. The names are reversed from their use:
 * onSuccess() is called when the request fails, and onFailure(String) with the server's answer.
 */
public interface ResultListener {
    void onSuccess();

    void onFailure(String response);
}

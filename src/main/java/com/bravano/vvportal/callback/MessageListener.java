/*
 * Callback that carries one String message through onMessage.
 */
package com.bravano.vvportal.callback;

public interface MessageListener {
    void onMessage(String msg);
}

/*
 * Callback with no arguments; onDismiss passes no data back.
 */
package com.bravano.vvportal.callback;

public interface DismissListener {
    void onDismiss();
}

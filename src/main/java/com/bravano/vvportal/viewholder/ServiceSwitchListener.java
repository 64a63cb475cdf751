/*
 * Callbacks for the read and join buttons of a ServiceSwitchHolder.
 */
package com.bravano.vvportal.viewholder;

public interface ServiceSwitchListener {
    void onReadClick();
    void onJoinClick();
}

/*
 * Receives the Service2 message whose accessory view was clicked in a ServiceMessageHolder.
 */
package com.bravano.vvportal.viewholder;

import com.bravano.vvportal.model.Service2;

public interface ServiceMessageListener {
    void onServiceClick(Service2 message);
}

/*
 * Turns the toolbar's delayed Handler messages into actions: what 1 hides the audio info panel and
 * what 2 hides the switch-tool button. Returning false lets the Handler's own handleMessage run
 * too.
 */
package com.bravano.vvportal.viewer.controls;

import android.os.Handler;
import android.os.Message;

class ToolbarHandlerCallback implements Handler.Callback {
    final ViewerToolbarFragment toolbar;

    ToolbarHandlerCallback(ViewerToolbarFragment toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                toolbar.hideAudioInfo();
                break;
            case 2:
                toolbar.hideSwitchTool();
                break;
        }
        return false;
    }
}

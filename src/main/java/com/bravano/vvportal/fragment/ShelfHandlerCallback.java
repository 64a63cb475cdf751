/*
 * Handles messages on callbackHandler: what 0 carries an adapter position in obj and redraws that
 * row. Other messages, and any message that arrives before the adapter exists, are ignored.
 * Returning false lets the Handler's own handleMessage run too.
 */
package com.bravano.vvportal.fragment;

import android.os.Handler;
import android.os.Message;

class ShelfHandlerCallback implements Handler.Callback {
    final BookshelfFragment fragment;

    ShelfHandlerCallback(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (fragment.adapter != null) {
            switch (msg.what) {
                case 0:
                    int parentPos = (int) msg.obj;
                    fragment.adapter.notifyItemChanged(parentPos);
                    break;
            }
        }
        return false;
    }
}

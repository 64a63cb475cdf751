/*
 * Runs the fragment handler's messages: a what of 0 carries an Integer row position and refreshes
 * that single adapter row. Messages that arrive before the adapter exists are dropped, and
 * returning false lets the Handler's own handleMessage run as well.
 */
package com.bravano.vvportal.fragment;

import android.os.Handler;
import android.os.Message;

class PurchaseHandlerCallback implements Handler.Callback {
    final PersonalPurchaseFragment fragment;

    PurchaseHandlerCallback(PersonalPurchaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (fragment.adapter != null) {
            switch (msg.what) {
                case 0:
                    int action = (Integer) msg.obj;
                    fragment.adapter.notifyItemChanged(action);
                    break;
            }
        }
        return false;
    }
}

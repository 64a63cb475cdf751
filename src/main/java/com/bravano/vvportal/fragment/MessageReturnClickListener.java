/*
 * Click handler for the message screen's return button; it only tells the fragment's LoadListener,
 * if one is set, that loading has finished.
 */
package com.bravano.vvportal.fragment;

import android.view.View;

/**
 * 消息界面-列表
 */

class MessageReturnClickListener implements View.OnClickListener {

    final MessageFragment fragment;

    MessageReturnClickListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.notifyListener();
    }
}

/*
 * Touch listener for the message screen's root view that reports every event as consumed, so
 * touches on empty areas stop there instead of reaching the views beneath.
 */
package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * 消息界面-列表
 */

class MessageTouchListener implements View.OnTouchListener {

    final MessageFragment fragment;

    MessageTouchListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        //拦截事件
        return true;
    }
}

/*
 * On each scroll, records the last visible item position in the fragment's rvPosition.
 * handleLoadedMessages scrolls back to that position after the list is replaced.
 */
package com.bravano.vvportal.fragment;

import android.support.v7.widget.RecyclerView;

/**
 * 消息界面-列表
 */

class MessageScrollListener extends RecyclerView.OnScrollListener {

    final MessageFragment fragment;

    MessageScrollListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    // 滚动时记录列表位置
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // layoutManager is null until initRecyclerView assigns it.
        if (fragment.layoutManager != null) {
            fragment.rvPosition = fragment.layoutManager.findLastVisibleItemPosition();
        }
    }
}

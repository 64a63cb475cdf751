/*
 * Title bar listener for MoreFragment. The left button calls onLoadFinished on the fragment's
 * listener, and the right button calls onMessage(null) on its bookSource.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;

class MoreTitleBarListener extends TitleBarListener {
    final MoreFragment fragment;

    MoreTitleBarListener(MoreFragment moreFragment) {
        this.fragment = moreFragment;
    }

    @Override
    public void onLeftClick() {
        this.fragment.listener.onLoadFinished();
    }

    @Override
    public void onRightClick() {
        this.fragment.bookSource.onMessage(null);
    }
}

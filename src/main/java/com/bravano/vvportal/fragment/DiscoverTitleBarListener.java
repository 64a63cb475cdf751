/*
 * Handles the discover title bar's three buttons: the left one goes back through the activity, the
 * middle one pushes the root fragment, and the right one opens the text fragment with a null
 * argument.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;

class DiscoverTitleBarListener extends TitleBarListener {

    final DiscoverFragment fragment;

    DiscoverTitleBarListener(DiscoverFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLeftClick() {
        fragment.bookStoreActivity.goBack();
    }

    @Override
    public void onMiddleClick() {
        fragment.pushRootFragment();
    }

    @Override
    public void onRightClick() {
        fragment.pushTextFragmentInternal((String) null);
    }
}

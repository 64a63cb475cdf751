/*
 * Forwards title bar clicks: left goes to the host activity, middle pushes the root fragment, and
 * right pushes the text fragment with a null String argument.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;

class ProfileTitleBarListener extends TitleBarListener {
    final ProfileFragment fragment;

    ProfileTitleBarListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLeftClick() {
        fragment.bookStoreActivity.onTitleLeftClick();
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

/*
 * Passes a left click on the category title bar to the fragment's LoadListener; setCallbacks must
 * have run, or loadListener is null.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;

class TitleBarClickListener extends TitleBarListener {
    final CategoryFragment fragment;

    TitleBarClickListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLeftClick() {
        fragment.loadListener.onLoadFinished();
    }
}

/*
 * Title bar handler whose left button notifies the fragment's load callback, which must be set
 * because it is not null-checked.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;

class WebUrlTitleBarListener extends TitleBarListener {
    private final WebUrlFragment fragment;

    WebUrlTitleBarListener(WebUrlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLeftClick() {
        fragment.callback.onLoadFinished();
    }
}

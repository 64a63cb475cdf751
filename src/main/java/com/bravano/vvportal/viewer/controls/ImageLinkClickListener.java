/*
 * Click listener that closes the given EpubImageLinkFragment when its view, the fragment's
 * full-screen root layout, is tapped.
 */
package com.bravano.vvportal.viewer.controls;

import android.view.View;

class ImageLinkClickListener implements View.OnClickListener {
    final EpubImageLinkFragment fragment;

    ImageLinkClickListener(EpubImageLinkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.closeFragment();
    }
}

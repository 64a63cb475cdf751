/*
 * Click listener for EditInfoFragment's return button that calls callback.onLoadFinished, doing
 * nothing until a callback is set through setCallback.
 */
package com.bravano.vvportal.fragment;

import android.view.View;

class ReturnClickListener implements View.OnClickListener {
    final EditInfoFragment fragment;

    ReturnClickListener(EditInfoFragment editInfoFragment) {
        fragment = editInfoFragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.callback != null) {
            fragment.callback.onLoadFinished();
        }
    }
}

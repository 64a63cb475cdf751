/*
 * Return button handler; it fires the fragment's load-finished callback, which does nothing when
 * none is set.
 */
package com.bravano.vvportal.fragment;

import android.view.View;

class ActivateReturnClickListener implements View.OnClickListener {
    private final ActivateFragment fragment;

    ActivateReturnClickListener(ActivateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.finishCallback();
    }
}

/*
 * Handles the return button by notifying the LoadListener set through setCallback; if none was
 * set, a click does nothing.
 */
package com.bravano.vvportal.fragment;

import android.view.View;

class ReturnClickListener2 implements View.OnClickListener {
    final AgreementFragment fragment;

    ReturnClickListener2(AgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.callback != null) {
            fragment.callback.onLoadFinished();
        }
    }
}

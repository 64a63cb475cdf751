/*
 * Handles PersonalPurchaseFragment's return button by calling the LoadListener set through
 * setLoadListener; if none is set, the click does nothing.
 */
package com.bravano.vvportal.fragment;

import android.view.View;

class PurchaseBackClickListener implements View.OnClickListener {
    final PersonalPurchaseFragment fragment;

    PurchaseBackClickListener(PersonalPurchaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.loadListener != null) {
            fragment.loadListener.onLoadFinished();
        }
    }
}

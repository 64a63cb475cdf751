/*
 * Tap handler for the area behind the popup: on tablets it hides the popup, and on phones the tap
 * is ignored.
 */
package com.bravano.vvportal.viewer.pdf.search;

import android.view.View;

import com.bravano.vvportal.screen.DisplayUtil;

class PopupBackClickListener implements View.OnClickListener {
    final SearchFragment searchFragment;

    PopupBackClickListener(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void onClick(View v) {
        if (DisplayUtil.isPad()) {
            searchFragment.hidePopup();
        }
    }
}

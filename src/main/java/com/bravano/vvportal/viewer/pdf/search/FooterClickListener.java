/*
 * Click listener for the list footer that asks the SearchFragment to search the next batch of
 * pages.
 */
package com.bravano.vvportal.viewer.pdf.search;

import android.view.View;

class FooterClickListener implements View.OnClickListener {
    final SearchFragment searchFragment;

    FooterClickListener(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void onClick(View v) {
        searchFragment.loadNextPage();
    }
}

/*
 * Starts a search when Enter is pressed in the keyword field, logging any AppException from
 * submitSearch.
 */
package com.bravano.vvportal.viewer.pdf.search;

import android.view.KeyEvent;
import android.view.View;

import com.bravano.vvportal.exception.AppException;
import com.bravano.vvportal.logs.ErrorLogger;

class KeyEnterListener implements View.OnKeyListener {
    final SearchFragment searchFragment;

    KeyEnterListener(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down event triggers, so one press does not submit twice, once on down and
        // once on up.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            try {
                searchFragment.submitSearch();
            } catch (AppException e) {
                ErrorLogger.log(e);
            }
        }
        // Returning false leaves the event to the field's normal key handling.
        return false;
    }
}

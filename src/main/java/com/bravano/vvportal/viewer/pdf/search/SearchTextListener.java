/*
 * Callbacks that CustomSearchView sends on focused text edits and clear-icon taps.
 */
package com.bravano.vvportal.viewer.pdf.search;

public interface SearchTextListener {
    void onTextChanged();

    void onClearClicked();
}

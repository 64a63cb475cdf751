package com.bravano.vvportal.viewer.pdf.search;

import com.bravano.vvportal.viewer.pdf.listener.PageSelectListener;

/**
 * Implemented by the hosting activity, and adds notice that the search popup was dismissed.
 */
public interface SearchPopupCallback extends PageSelectListener {
    void onPopupDismissed();
}

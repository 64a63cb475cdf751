package com.bravano.vvportal.viewer.pdf.menu;

/**
 * Receives the page of a tapped contents entry (entries past the preview limit never reach it),
 * and the page turns and toolbar toggle that a tap on the zoomed page asks for.
 */
public interface PageChangeListener {

    void onContentsSelected(int pageNo);

    void previousPage();

    void nextPage();

    void onMenuToggle();
}

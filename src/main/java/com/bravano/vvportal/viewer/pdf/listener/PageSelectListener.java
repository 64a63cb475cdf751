/*
 * Callback that receives the index of the view whose page was selected.
 */
package com.bravano.vvportal.viewer.pdf.listener;

public interface PageSelectListener {
    void onPageSelected(int viewIndex);
}

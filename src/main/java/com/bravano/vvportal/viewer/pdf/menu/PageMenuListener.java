/*
 * Callback that receives the page number the user tapped in a thumbnail.
 */
package com.bravano.vvportal.viewer.pdf.menu;

public interface PageMenuListener {

    void onThumbnailSelected(int pageNo);
}

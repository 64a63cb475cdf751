/*
 * Background thread that renders the requested EPUB image through EpubPagerHolder into the
 * fragment's bitmap field, then signals the fragment's handler so the main thread displays it; a
 * null result sends nothing and an exception is only logged.
 */
package com.bravano.vvportal.viewer.controls;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.epub.engine.EpubPagerHolder;

class ImageLoadThread extends Thread {
    final EpubImageLinkFragment fragment;

    ImageLoadThread(EpubImageLinkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            fragment.bitmap = EpubPagerHolder.getInstance().renderPage(fragment.pageNo, fragment.imageWidth, fragment.imageHeight, fragment.imageIndex);

            if (fragment.bitmap != null) {
                fragment.handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}

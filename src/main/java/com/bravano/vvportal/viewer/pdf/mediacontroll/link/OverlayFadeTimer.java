/*
 * Flashes a link's overlay on a background thread. After each FLASH_INTERVAL sleep it posts
 * message 0, which flips the overlay alpha, flashCount * 2 + 1 times; for example, 2 flashes give
 * 5 flips. If isOverlayShown becomes false, it posts message 1 to hide the overlay and stops. A
 * missing style or a zero flash count posts nothing.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.config.AnimationConfig;

class OverlayFadeTimer extends Thread {

    final LinkItemView view;

    OverlayFadeTimer(LinkItemView view) {
        this.view = view;
    }

    public void run() {
        try {
            if (view.style != null && view.style.getFlashCount() != 0) {
                for (int t = 0; t < view.style.getFlashCount() * 2 + 1; t++) {
                    if (!view.isOverlayShown) {
                        view.handler.sendEmptyMessage(1);
                        break;
                    }
                    try {
                        Thread.sleep(AnimationConfig.FLASH_INTERVAL);
                        view.handler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}

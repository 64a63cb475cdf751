/*
 * When run, makes the activity load its video file through loadVideoFile.
 */
package com.bravano.vvportal.viewer.activity;

class PdfVideoRunnable implements Runnable {
    final PDFVideoActivity activity;

    PdfVideoRunnable(PDFVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadVideoFile();
    }
}

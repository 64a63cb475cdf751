/*
 * Reopens the book at the saved reading position by turning bookState's section and in-section
 * progress into a range with getScaledRange and passing it to onCourseAdded.
 */
package com.bravano.vvportal.viewer.activity;

import com.bravano.vvportal.viewer.epub.model.EpubChapter;

class EpubLoadRunnable implements Runnable {
    final EpubActivity activity;

    EpubLoadRunnable(EpubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EpubChapter chapter = activity.bookData.getScaledRange(activity.bookState.readSection, activity.bookState.readProgressInSection);
        activity.onCourseAdded(chapter);
    }
}

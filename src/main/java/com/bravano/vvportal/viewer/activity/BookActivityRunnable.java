package com.bravano.vvportal.viewer.activity;

/**
 * Posted so goToPage uses currentPage as it is when the runnable runs, not when it was posted.
 */
class BookActivityRunnable implements Runnable {
    final BookActivity activity;

    BookActivityRunnable(BookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.goToPage(activity.bookState.currentPage);
    }
}

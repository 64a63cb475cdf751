/*
 * Runs the follow-up steps for a shown page in a fixed order: notify the current page's listener,
 * refresh bookmarks, hide search views, refresh zoom, then save the book state with keepPage.
 */
package com.bravano.vvportal.viewer.activity;

class BookRefreshRunnable implements Runnable {
    final BookActivity activity;
    final boolean animate;
    final boolean keepPage;

    BookRefreshRunnable(BookActivity activity, boolean animate, boolean keepPage) {

        this.activity = activity;
        this.animate = animate;
        this.keepPage = keepPage;
    }

    @Override
    public void run() {
        activity.pageListenerRegistry.notifyVisibility(activity.bookState.currentPage, animate);
        activity.refreshBookmarkState();
        activity.hideSearchViews();
        activity.refreshZoomPage();
        activity.saveBookStateAsync(activity.bookState, keepPage);
    }
}

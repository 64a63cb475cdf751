/*
 * Maps page-turn gestures to activity actions. A previous or next tap moves one pager position
 * within 0 to pageCount - 1, and a centre tap toggles the toolbars. Touch down shows the switch
 * tool, touch hit-tests go through pageManager for the current page index, and long press is
 * ignored.
 */
package com.bravano.vvportal.viewer.activity;

import android.view.MotionEvent;

import com.bravano.vvportal.viewer.epub.turning.EpubTurningCallback;

class EpubTurnListener implements EpubTurningCallback {
    final EpubActivity activity;

    EpubTurnListener(EpubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviousPage() {
        if (activity.currentPage > 0) {
            activity.goToPage(activity.currentPage - 1);
        }
    }

    @Override
    public void onNextPage() {
        // At the last position, pageCount - 1, a next tap does nothing.
        if (activity.currentPage < activity.pageCount - 1) {
            activity.goToPage(activity.currentPage + 1);
        }
    }

    @Override
    public void onCenterTap() {
        activity.toolBarFragment.toggleToolbars();
    }

    @Override
    public void onDown(float px, float py) {
        activity.toolBarFragment.showSwitchTool();
    }

    @Override
    public boolean isTouchHandled(float px, float py) {
        return activity.pageManager.dispatchTouchDown(activity.currentPage, px, py);
    }

    @Override
    public boolean isLinkTouched(float px, float py) {
        return activity.pageManager.dispatchTouchUp(activity.currentPage, px, py);
    }

    @Override
    public void onLongPress(MotionEvent ev) {}
}

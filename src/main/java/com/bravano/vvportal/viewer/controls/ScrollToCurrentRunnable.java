/*
 * Posted to the playlist's list view in setupViews; reapplies currentPos through selectLesson once
 * the queue reaches it.
 */
package com.bravano.vvportal.viewer.controls;

class ScrollToCurrentRunnable implements Runnable {

    final AudioPlaylistFragment lrcFragment;

    ScrollToCurrentRunnable(AudioPlaylistFragment fragment) {
        lrcFragment = fragment;
    }

    @Override
    public void run() {
        lrcFragment.selectLesson(lrcFragment.currentPos);
    }
}

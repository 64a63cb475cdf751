/*
 * Posted by setupPlaylist; when the list view runs it, the adapter selects the fragment's stored
 * currentPos.
 */
package com.bravano.vvportal.viewer.controls;

class ScrollToCurrentTask implements Runnable {
    final VideoPlaylistFragment fragment;

    ScrollToCurrentTask(VideoPlaylistFragment videoPlaylistFragment) {
        fragment = videoPlaylistFragment;
    }

    @Override
    public void run() {
        fragment.highlightItem(fragment.currentPos);
    }
}

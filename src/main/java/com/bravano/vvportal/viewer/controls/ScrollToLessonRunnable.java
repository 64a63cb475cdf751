package com.bravano.vvportal.viewer.controls;

//selects the current lesson once the playlist has been set up
class ScrollToLessonRunnable implements Runnable {

    final MultimediaPlaylistFragment playlistFragment;

    ScrollToLessonRunnable(MultimediaPlaylistFragment fragment) {
        playlistFragment = fragment;
    }

    @Override
    public void run() {
        // Reads the position when run, not when posted, so the latest selection wins.
        playlistFragment.selectLesson(playlistFragment.currentLessonPos);
    }

}

/*
 * Runnable posted on the fragment's hide handler; after the 5-second delay it hides the video
 * toolbar.
 */
package com.bravano.vvportal.viewer.controls;

class AutoHideTask implements Runnable {
    final MultimediaVideoFragment fragment;

    AutoHideTask(MultimediaVideoFragment multimediaVideoFragment) {
        fragment = multimediaVideoFragment;
    }

    @Override
    public void run() {
        fragment.hideToolbar();
    }
}

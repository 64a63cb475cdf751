/*
 * Click listener that does nothing. Setting it makes the video container clickable, so it consumes
 * taps on its background.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.view.View;

class VideoClickListener implements View.OnClickListener {
    final VideoFragment fragment;

    VideoClickListener(VideoFragment videoFragment) {
        fragment = videoFragment;
    }

    @Override
    public void onClick(View v) {
    }
}

/*
 * Polls the video view, sets the seek bar's buffer and play positions, and reposts itself on the
 * activity handler every 500 ms until both reach seekBarMax.
 */
package com.bravano.vvportal.viewer.activity;

import com.bravano.vvportal.async.CourseViewerUtil;

class VideoProgressRunnable implements Runnable {
    final ContentVideoActivity activity;

    VideoProgressRunnable(ContentVideoActivity activity) {
        this.activity = activity;

    }

    @Override
    public void run() {
        int bufferPercent = activity.videoView.getBufferPercentage();
        // The buffer percentage is multiplied by 1000, so 45% becomes 45000 and 100% becomes
        // 100000.
        int buffer = bufferPercent * 1000;

        activity.controlFragment.setSecondaryProgress(buffer);

        int position = activity.videoView.getCurrentPosition();

        // A reading of 0 falls back to the stored currentPosition, so the last known position is
        // kept.
        if (position == 0) {
            position = activity.currentPosition;
        }

        int seekBarPosition = 0;
        // The scaling is skipped when duration is 0, leaving the bar at 0.
        if (activity.duration != 0) {
            seekBarPosition = CourseViewerUtil.scaleByRatio(position, activity.duration, activity.seekBarMax);
        }

        activity.controlFragment.setProgress(seekBarPosition);

        // Polling continues while either value is below seekBarMax and stops once both reach it.
        if (buffer < activity.seekBarMax || seekBarPosition < activity.seekBarMax) {
            activity.handler.postDelayed(this, 500);
        }
    }
}

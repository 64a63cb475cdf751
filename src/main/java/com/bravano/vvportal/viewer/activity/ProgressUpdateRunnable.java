/*
 * Updates the video seek bar, then reposts itself on mainHandler every 500 ms until both values
 * reach videoMaxProgress.
 */
package com.bravano.vvportal.viewer.activity;

import com.bravano.vvportal.async.CourseViewerUtil;

class ProgressUpdateRunnable implements Runnable {
    final PDFVideoActivity activity;

    ProgressUpdateRunnable(PDFVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int bufferPercent = activity.videoView.getBufferPercentage();
        // Buffer percentage times 1000 goes to the secondary bar; 50% gives 50000.
        int primaryProgress = bufferPercent * 1000;
        activity.viewerControlFragment.setSecondaryProgress(primaryProgress);

        int currentPosition = activity.videoView.getCurrentPosition();

        // A position of 0 falls back to the activity's stored currentPosition.
        if (currentPosition == 0) currentPosition = activity.currentPosition;

        int secondaryProgress;
        // A zero duration short-circuits the played value to 0.
        if (activity.videoDuration != 0)
            secondaryProgress = CourseViewerUtil.scaleByRatio(currentPosition, activity.videoDuration, activity.videoMaxProgress);
        else secondaryProgress = 0;

        activity.viewerControlFragment.setProgress(secondaryProgress);

        if (primaryProgress >= activity.videoMaxProgress && secondaryProgress >= activity.videoMaxProgress) {

        } else {
            activity.mainHandler.postDelayed(this, 500L);
        }
    }
}

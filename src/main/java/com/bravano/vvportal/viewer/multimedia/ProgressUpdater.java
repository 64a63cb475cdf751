/*
 * Polls the service's MediaPlayer on the service handler every 500 ms. It reports buffer progress
 * for video lessons and playback progress scaled to the seek bar range. It reschedules itself
 * until both values reach seekBarMax. The service starts it through scheduleProgressUpdates and
 * stops it by removing the callback.
 */
package com.bravano.vvportal.viewer.multimedia;

class ProgressUpdater implements Runnable {

    final MultimediaService service;

    ProgressUpdater(MultimediaService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.player != null) {
            int bufferProgress = 0;
            int progress = 0;

            if (service.currentLesson.courseType == 3) {
                bufferProgress = service.bufferPercent * 1000;
                if (service.listener != null) service.listener.onVideoProgress(bufferProgress);
            }

            int playbackPosition = service.player.getCurrentPosition();
            // A position of 0 is treated as not yet started, so the stored seekPosition is shown
            // instead.
            if (playbackPosition == 0) {
                playbackPosition = service.seekPosition;
            }

            // For example, with duration 200000, position 50000 and seekBarMax 1000, progress is
            // 250.
            if (service.duration != 0) {
                progress = MultimediaUtils.scaleByRatio(playbackPosition, service.duration, service.seekBarMax);
            }
            if (service.isPlaying()) {
                if (service.listener != null) service.listener.onProgressChanged(progress);
            }

            // 缓存进度未到达末尾 或者 播放进度未到达末尾
            if (bufferProgress < service.seekBarMax || progress < service.seekBarMax) {
                service.handler.postDelayed(this, 500L);
            }
        }
    }
}

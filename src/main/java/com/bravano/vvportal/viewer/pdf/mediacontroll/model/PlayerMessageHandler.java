/*
 * Handles the service handler's two message kinds on the handler's thread. Message 1 runs the
 * end-time check. Message 2 broadcasts the current position with the link id and track index while
 * the player is playing, and reposts itself every 200 ms for as long as the player exists.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.model;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bravano.vvportal.helper.BroadcastHelper;

class PlayerMessageHandler implements Handler.Callback {

    final MediaPlayerService service;

    PlayerMessageHandler(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message message) {

        switch (message.what) {
            // 检查播放位置
            case 1: {
                service.checkPlaybackPosition();
                break;
            }
            // 报告播放进度
            case 2: {
                if (service.mediaPlayer != null) {
                    if (service.mediaPlayer.isPlaying()) {
                        service.currentTime = service.mediaPlayer.getCurrentPosition();
                        Intent progress = new Intent("com.bravano.vvportal.viewer.media.audio.progress.response");
                        progress.putExtra("KEY_AUDIO_PARAM_LINK_ID", service.audioParam.pageId);
                        progress.putExtra("KEY_AUDIO_PARAM_URL_INDEX", service.trackIndex);
                        progress.putExtra("KEY_AUDIO_PARAM_CURRENT_TIME", service.currentTime);
                        BroadcastHelper.sendBroadcast(progress);
                    }
                }
                if (service.mediaPlayer != null) {
                    // Reposts even while paused, so reports stop only when cancelMessages clears
                    // the queue or the player is released.
                    service.handler.sendEmptyMessageDelayed(2, 200L);
                }
                break;
            }
        }
        // Returning true consumes the message, so the handler's own handleMessage is not called.
        return true;
    }
}

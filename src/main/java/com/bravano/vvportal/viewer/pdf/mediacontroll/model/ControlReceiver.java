/*
 * Turns the broadcasts registered by MediaPlayerService into calls on it, and drives the
 * decode-then-prepare step of playback. A jump-over broadcast for the current link and event type
 * starts decoding. The decode-success broadcast, which the service sends itself once
 * MediaPathLoader has a decrypted file, resets the shared player and prepares it asynchronously
 * from that path. Preparation then continues in PlayerPreparedListener. Pause, seek, volume and
 * info requests are passed to the service.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;

class ControlReceiver extends BroadcastReceiver {

    final MediaPlayerService service;

    ControlReceiver(MediaPlayerService serviceRef) {
        service = serviceRef;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        switch (intent.getAction()) {
            case "com.bravano.vvportal.viewer.download.media.jump.over": {
                int linkId = intent.getIntExtra("jumpLinkId", 0);
                int type = intent.getIntExtra("jumpEventType", 0);
                // Both the link id and the event type must match the loaded track; a missing extra
                // reads as 0.
                if (linkId == service.linkId && type == service.eventType) {
                    // 开始播放媒体
                    service.decodeMedia();
                }
                break;
            }
            case "com.bravano.vvportal.viewer.media.audio.decode.Success": {
                try {
                    // The same player is reused across tracks, and setDataSource throws
                    // IllegalStateException unless the player is back in its idle state.
                    service.mediaPlayer.reset();
                    service.mediaPlayer.setDataSource(service.filePath);
                    // Returns at once; PlayerPreparedListener then seeks to startTime, and the
                    // seek's completion starts playback.
                    service.mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure to load the path resets the controller, so no later
                    // startPlayback call can start the player.
                    service.handleError();
                }
                break;
            }
            case "com.bravano.vvportal.viewer.media.audio.pause": {
                service.pausePlayback();
                break;
            }
            case "com.bravano.vvportal.viewer.media.audio.change.time": {
                // A missing time falls back to the last recorded position; a missing link id or
                // track index reads as 0 and must still match for the seek to happen.
                int time = intent.getIntExtra("KEY_AUDIO_PARAM_CHANGE_TIME", service.currentTime);
                int linkId = intent.getIntExtra("KEY_AUDIO_PARAM_LINK_ID", 0);
                int urlIndex = intent.getIntExtra("KEY_AUDIO_PARAM_URL_INDEX", 0);
                service.seekIfPlaying(time, linkId, urlIndex);
                break;
            }
            case "com.bravano.vvportal.viewer.media.audio.info.request": {
                // Order is start, current, end, volume, link id, track index, all as strings.
                String[] result = service.getPlaybackInfo();
                Intent audioResponse = new Intent("com.bravano.vvportal.viewer.media.audio.info.response");
                audioResponse.putExtra("KEY_SEARCH_ONE_PAGE_RESULT", result);
                BroadcastHelper.sendBroadcast(audioResponse);
                break;
            }
            case "com.bravano.vvportal.viewer.media.audio.change.volume": {
                // Volume is a fraction of the stream maximum; it defaults to 0.5 when absent.
                float volume = intent.getFloatExtra("KEY_AUDIO_PARAM_CHANGE_VOLUME", 0.5f);
                int linkId = intent.getIntExtra("KEY_AUDIO_PARAM_LINK_ID", 0);
                int urlIndex = intent.getIntExtra("KEY_AUDIO_PARAM_URL_INDEX", 0);
                service.setVolumeIfPlaying(volume, linkId, urlIndex);
                break;
            }
        }
    }
}

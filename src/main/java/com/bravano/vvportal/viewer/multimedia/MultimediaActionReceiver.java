/*
 * Dispatches the service's local broadcasts by action. A play-button enable goes straight to the
 * listener. Download success, download failure and decode success go to the matching
 * MultimediaService handlers. Other actions are ignored.
 */
package com.bravano.vvportal.viewer.multimedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MultimediaActionReceiver extends BroadcastReceiver {

    final MultimediaService service;

    MultimediaActionReceiver(MultimediaService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "multimedia_play_btn_enable":
                if (service.listener != null) {
                    service.listener.onPlayButtonEnabled();
                }
                break;
            case "lesson_download_error":
                service.onLessonDownloadError(intent);
                break;
            case "lesson_download_ok":
                service.onLessonDownloadOk(intent);
                break;
            case "lesson_audio_decode_success":
                // Decode success leads to onLessonDownloaded, which loads the decrypted file into
                // the player.
                service.onLessonDownloaded(intent);
                break;
        }
    }

}

package com.bravano.vvportal.viewer.multimedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Pauses the multimedia lesson when the audio output is about to become noisy (headphones
 * unplugged), so it does not go on through the speaker.
 */
class NoisyReceiver extends BroadcastReceiver {

    final MultimediaService service;

    NoisyReceiver(MultimediaService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && service.isPlaying()) {
            service.pausePlayback();
        }
    }
}

package com.bravano.vvportal.viewer.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Pauses the audio lesson when the audio output is about to become noisy (headphones unplugged).
 */
class BecomingNoisyReceiver extends BroadcastReceiver {

    final LessonAudioPlayService service;

    BecomingNoisyReceiver(LessonAudioPlayService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && service.isPlaying()) {
            service.pauseForFocusLoss();
        }
    }
}

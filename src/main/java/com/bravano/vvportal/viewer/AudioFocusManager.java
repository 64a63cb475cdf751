/*
 * Requests and releases music-stream audio focus and forwards each focus change to a callback. The
 * manager registers itself as the system listener, so the same instance must later be used to
 * abandon focus.
 */
package com.bravano.vvportal.viewer;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private AudioManager audioManager;
    private AudioFocusCallback listener;

    public AudioFocusManager(Context context, AudioFocusCallback listener) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    public boolean requestFocus() {
        // True only when the system grants full focus at once.
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public boolean abandonFocus() {
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Codes other than these four, such as a transient gain, are ignored. The callback given
        // at construction must be non-null.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                listener.onLoss();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                listener.onDuck();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                listener.onTransientLoss();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                listener.onGain();
                break;
        }
    }
}

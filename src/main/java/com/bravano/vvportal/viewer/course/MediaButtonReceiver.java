/*
 * Turns hardware media-button presses, delivered as ACTION_MEDIA_BUTTON, into app broadcasts for
 * play/pause, previous and next. These are sent through BroadcastHelper to whatever listens for
 * them.
 */
package com.bravano.vvportal.viewer.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.bravano.vvportal.helper.BroadcastHelper;

public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (event == null) {
                return;
            }

            // Only key-up is acted on, so one press, which produces both a down and an up event,
            // sends a single broadcast.
            boolean check = event.getAction() == KeyEvent.ACTION_UP;
            if (!check) {
                return;
            }

            Intent playIntent;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    playIntent = new Intent("lesson_remote_switch_play");

                    BroadcastHelper.sendBroadcast(playIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    playIntent = new Intent("lesson_remote_prev_play");

                    BroadcastHelper.sendBroadcast(playIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    playIntent = new Intent("lesson_remote_next_play");

                    BroadcastHelper.sendBroadcast(playIntent);
                    break;
            }

            // Every key-up media-button event is aborted, even for unhandled key codes, so later
            // receivers of the ordered broadcast do not see it.
            abortBroadcast();
        }
    }
}

/*
 * Receiver for AudioProgressDialog that does nothing once the host activity is destroyed. An info
 * reply passes its string array to applyAudioInfo. A progress broadcast moves the bar only when
 * the dialog is ready and not being dragged, and the link id and url index match the dialog's.
 */
package com.bravano.vvportal.viewer.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;

class ProgressReceiver extends BroadcastReceiver {
    final AudioProgressDialog dialog;

    ProgressReceiver(AudioProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BroadcastHelper.isActivityDestroyed(dialog.bookActivity)) {
            return;
        }

        String action = intent.getAction();
        if (action == "com.bravano.vvportal.viewer.media.audio.info.response") {
            String[] args = intent.getStringArrayExtra("KEY_SEARCH_ONE_PAGE_RESULT");
            dialog.applyAudioInfo(args);

        } else if (action == "com.bravano.vvportal.viewer.media.audio.progress.response") {
            //progress changed
            int progress = intent.getIntExtra("KEY_AUDIO_PARAM_CURRENT_TIME", dialog.progressValue);
            int id = intent.getIntExtra("KEY_AUDIO_PARAM_LINK_ID", 0);
            int index = intent.getIntExtra("KEY_AUDIO_PARAM_URL_INDEX", 0);

            if (!dialog.tracking && dialog.ready && dialog.linkId == id && dialog.urlIndex == index) {
                // Example: time 31000 with offset 1000 gives 30000; with duration 60000 and a
                // 1000-step bar, the ratio is 0.5 and the bar goes to 500.
                dialog.progressValue = progress - dialog.baseOffset;
                float ratio = (float) dialog.progressValue / (float) dialog.durationValue;
                int progress100 = (int) (ratio * dialog.maxProgress);
                // This triggers onProgressChanged with the user flag false, which updates the time
                // label.
                dialog.seekBar.setProgress(progress100);
            }
        }
    }
}

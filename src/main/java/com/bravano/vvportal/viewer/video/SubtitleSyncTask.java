package com.bravano.vvportal.viewer.video;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Finds the cue that covers position (ms) in a start-sorted cue list off the main thread and
 * hands it to the listener on the main thread. A null or empty list, or a gap between cues, gives
 * null.
 */
public class SubtitleSyncTask extends AsyncTask<Void, Void, SubtitleItem> {

    private final ArrayList subtitles;
    private final int position;
    private final SubtitleSyncListener listener;

    public SubtitleSyncTask(ArrayList subtitles, int position, SubtitleSyncListener listener) {
        this.subtitles = subtitles;
        this.position = position;
        this.listener = listener;
    }

    /**
     * Binary search for the last cue starting at or before position.
     */
    public static SubtitleItem findAt(ArrayList subtitles, int position) {
        if (subtitles == null) {
            return null;
        }
        Object[] items = subtitles.toArray();
        int low = 0;
        int high = items.length - 1;
        int found = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (((SubtitleItem) items[mid]).start <= position) {
                found = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        if (found >= 0 && position <= ((SubtitleItem) items[found]).end) {
            return (SubtitleItem) items[found];
        }
        return null;
    }

    @Override
    protected SubtitleItem doInBackground(Void... params) {
        return findAt(subtitles, position);
    }

    @Override
    protected void onPostExecute(SubtitleItem item) {
        if (listener != null) {
            listener.onSubtitleItemChanged(item);
        }
    }
}

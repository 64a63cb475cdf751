package com.bravano.vvportal.viewer.lrc;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * 功能：计算当前歌词行
 *
 */
public class LrcIndexTask extends AsyncTask {

    private final PositionListener listener;
    private final int position;
    private final ArrayList lrcLines;

    /**
     * lrcLines must hold only LrcLine objects, sorted by ascending time, as LrcLoadTask leaves
     * them.
     */
    public LrcIndexTask(ArrayList lrcLines, int position, PositionListener listener) {
        this.listener = listener;
        this.position = position;
        this.lrcLines = lrcLines;
    }

    /**
     * Finds the line whose time is at or below the position and whose next line's time is above it. With
     * times 0, 1000, 2000: position 1500 gives 1, 2500 gives 2. A position before the first line
     * gives 0.
     */
    private Integer findLineIndex() {
        LrcLine temp;
        int i = 0;
        int length = lrcLines.size();
        for (; i < length; i++) {
            temp = (LrcLine) lrcLines.get(i);
            if (position >= temp.time) {
                if (i == length - 1) {
                    break;
                }
            }
            if (i < length - 1) {
                if (position < temp.time) {
                    if (i == 0)
                        break;
                }
                if (position >= temp.time && position < ((LrcLine) lrcLines.get(i + 1)).time)
                    break;
            }
        }
        // no matching line found: fall back to the first line
        if (i == length) {
            i = 0;
        }
        return i;
    }

    protected Integer computeIndex(Void... params) {
        return findLineIndex();
    }

    protected void notifyIndex(Integer integer) {
        listener.onPositionFound(integer);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return computeIndex();
    }

    @Override
    protected void onPostExecute(Object o) {
        // AsyncTask runs this on the main thread, so the listener is called there.
        notifyIndex((Integer)o);
    }
}

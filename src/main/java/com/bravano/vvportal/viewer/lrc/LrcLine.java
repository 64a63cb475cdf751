/*
 * One timed lyric line with its time in milliseconds. Lines order by ascending time, and compareTo
 * throws ClassCastException for anything that is not an LrcLine.
 */
package com.bravano.vvportal.viewer.lrc;

/**
 * 功能：抽象的LRC里的一行
 *
 */
public class LrcLine implements Comparable {

    public boolean selected;
    public String text;
    public int time;

    public LrcLine(String text, int time) {
        this.text = text;
        this.time = time;
    }

    public int compareTime(LrcLine lrcLine) {
        return this.time - lrcLine.time;
    }

    @Override
    public int compareTo(Object another) {
        return compareTime((LrcLine) another);
    }

}

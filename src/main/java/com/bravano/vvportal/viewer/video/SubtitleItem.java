package com.bravano.vvportal.viewer.video;

import java.io.Serializable;

/**
 * One subtitle cue: its text shows from start to end, both in milliseconds of the video.
 */
public class SubtitleItem implements Serializable {

    public int start;
    public int end;
    public String text;

    public SubtitleItem(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }
}

package com.bravano.vvportal.viewer.lrc;

public interface PositionListener {
    /**
     * lineIndex is an index into the time-sorted line list.
     */
    void onPositionFound(int lineIndex);
}

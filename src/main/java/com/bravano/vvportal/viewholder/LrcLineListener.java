package com.bravano.vvportal.viewholder;

/**
 * Told which lyric line (its index in the time-sorted list) was tapped.
 */
public interface LrcLineListener {
    void onLineClicked(int position);
}

package com.bravano.vvportal.customview;

/**
 * Told when the "more" button of a ChannelTitleBar is tapped.
 */
public interface ChannelTitleMoreListener {
    void onMoreClick();
}

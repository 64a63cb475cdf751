package com.bravano.vvportal.viewer.controls;

/**
 * The video viewers' answers to VideoToolbarFragment: its buttons and its seek bar
 * (onSeekProgressChanged for every change, onSeekByUser for drags only).
 */
public interface ToolbarActionListener {
    void onReturnClick();

    void onPlaylistClick();

    void onShareClick();

    void onPlayClick();

    void onNextClick();

    void onSubtitleClick();

    void onDownloadClick();

    void onZoomClick();

    void onSeekProgressChanged(int progress, boolean fromUser);

    void onSeekByUser(int progress);

    void onSeekStart();

    void onSeekStop();
}

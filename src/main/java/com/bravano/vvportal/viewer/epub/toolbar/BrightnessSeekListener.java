/*
 * Applies the brightness bar's value (0 to 255, as EpubToolBarFragment sets it up) only when the
 * finger lifts. The window brightness, the shared reader state and the stored EPUB setting all get
 * the same value, and moving or touch-start events do nothing.
 */
package com.bravano.vvportal.viewer.epub.toolbar;

import android.widget.SeekBar;

import com.bravano.vvportal.async.EpubSettings;
import com.bravano.vvportal.viewer.epub.util.BrightnessUtil;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final EpubToolBarFragment host;

    BrightnessSeekListener(EpubToolBarFragment host) {
        this.host = host;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        BrightnessUtil.setWindowBrightness(host.viewerActivity.getWindow(), progress);
        // Kept in readerState so restoreBrightness puts the bar back to this value when the
        // toolbar view is recreated.
        host.readerState.pageBrightness = progress;
        EpubSettings.setEpubBrightness(progress);
    }
}

/*
 * Drives the reading-position bar. While the thumb moves, the host's progressText shows the
 * table-of-contents title for the current position. On release the text is hidden and the bar
 * position goes to the callback's seekTo.
 */
package com.bravano.vvportal.viewer.epub.toolbar;

import android.view.View;
import android.widget.SeekBar;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final EpubToolBarFragment host;

    ProgressSeekListener(EpubToolBarFragment host) {
        this.host = host;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        host.updateSectionTitle();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touching the bar first closes the setting bar so the title text is visible.
        host.hideSettingBar();
        host.updateSectionTitle();
        host.progressText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        host.progressText.setVisibility(View.GONE);
        int offset = host.progressSeekBar.getProgress();
        if (host.callback != null) {
            ((ToolBarCallback)host.callback).seekTo(offset);
        }
    }
}

package com.bravano.vvportal.decoration;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The default item animator without the cross-fade on notifyItemChanged, so rows that are
 * rebound often (download progress, the current lyric line) do not flicker.
 */
public class LrcItemAnimator extends DefaultItemAnimator {

    public LrcItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}

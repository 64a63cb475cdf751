package com.bravano.vvportal.customview.commontitlebar;

/**
 * Told of the taps on a SuperTitleBar: the left button (back, or the scan entry on a tab's root
 * bar), the middle one (messages) and the right one (search). A listener overrides the ones it
 * uses.
 */
public abstract class TitleBarListener {

    public void onLeftClick() {
    }

    public void onMiddleClick() {
    }

    public void onRightClick() {
    }
}

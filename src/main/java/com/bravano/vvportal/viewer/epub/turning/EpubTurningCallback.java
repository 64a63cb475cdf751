/*
 * Host-side contract for EPUB gestures: page turns, center tap, down and long press, plus
 * touch-claim queries.
 */
package com.bravano.vvportal.viewer.epub.turning;

import android.view.MotionEvent;

public interface EpubTurningCallback {
    void onCenterTap();

    void onPreviousPage();

    void onNextPage();

    void onDown(float x, float y);

    void onLongPress(MotionEvent event);

    boolean isTouchHandled(float x, float y);

    boolean isLinkTouched(float x, float y);
}

/*
 * Links the fragment's surface lifecycle to playback: on creation it stores the holder, attaches
 * the player and hides the surface mask; on destruction it detaches the player and shows the mask
 * again. Size changes are ignored.
 */
package com.bravano.vvportal.viewer.controls;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {
    final MultimediaVideoFragment fragment;

    SurfaceCallback(MultimediaVideoFragment multimediaVideoFragment) {
        fragment = multimediaVideoFragment;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        fragment.surfaceHolder = holder;
        fragment.attachDisplay();
        fragment.pauseSurface();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        fragment.detachDisplay();
        fragment.resumeSurface();
    }
}

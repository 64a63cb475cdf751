/*
 * A toolbar callback that also receives the page music buttons and the background-music rotation
 * animator once the toolbar view is built.
 */
package com.bravano.vvportal.viewer.pdf.toolbar;

import android.animation.ObjectAnimator;
import android.widget.ImageButton;

import com.bravano.vvportal.viewer.controls.ToolbarCallback;

public interface ToolBarCallback extends ToolbarCallback {
    void onButtonsReady(ImageButton imageMusic, ImageButton linkMusic,
                        ImageButton bgm, ObjectAnimator bgmRotationAnimator);
}

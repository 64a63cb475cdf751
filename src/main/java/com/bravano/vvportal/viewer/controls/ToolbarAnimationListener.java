/*
 * Listens to the toolbar's slide animations. When built with hideOnEnd true, it sets the target
 * view GONE once the animation finishes; with false, the view keeps its visibility after sliding.
 */
package com.bravano.vvportal.viewer.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ToolbarAnimationListener extends AnimatorListenerAdapter {

    final boolean hideOnEnd;
    final View target;
    final ViewerToolbarFragment toolbar;

    ToolbarAnimationListener(ViewerToolbarFragment toolbar, boolean hideOnEnd, View target) {
        this.toolbar = toolbar;
        this.hideOnEnd = hideOnEnd;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (hideOnEnd) {
            target.setVisibility(View.GONE);
        }
    }
}

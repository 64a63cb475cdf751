/*
 * Drives the pull-to-refresh slide: on each frame it moves the owner's container from startTop
 * toward targetTop, never above the fully hidden header position.
 */
package com.bravano.vvportal.customview.pullrefreshlayout;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * PullRefreshLayout的位移动画
 */
class OffsetAnimation extends Animation {
    final PullRefreshLayout owner;

    OffsetAnimation(PullRefreshLayout owner) {
        this.owner = owner;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int curTop = owner.getCurTop();

        if (owner.targetTop != curTop) {
            int top = (int) (owner.startTop - (owner.startTop - owner.targetTop) * interpolatedTime);
            if (top <= -owner.headerHeight)
                top = -owner.headerHeight;

            // offsetTopAndBottom moves relatively, so the absolute target becomes a delta:
            // startTop 100, targetTop 0 and time 0.5 give top 50, and from curTop 70 that is a
            // shift of -20.
            int offset = top - curTop;

            owner.setOffsetTopAndBottom(offset);
        }
    }
}

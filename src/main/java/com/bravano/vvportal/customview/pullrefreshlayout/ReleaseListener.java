/*
 * Finishes a release animation: a short pull settles into done (3), while a pull past the
 * threshold enters refreshing (2) and calls onRefresh once, if a listener is set.
 */
package com.bravano.vvportal.customview.pullrefreshlayout;

import android.view.animation.Animation;

class ReleaseListener extends AnimationListenerAdapter {
    final PullRefreshLayout owner;
    ReleaseListener(PullRefreshLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (0 == owner.state) {
            owner.setState(3);
        }
        else if (1 == owner.state) {
            owner.setState(2);
            if (owner.refreshListener != null)
                owner.refreshListener.onRefresh();
        }
    }
}

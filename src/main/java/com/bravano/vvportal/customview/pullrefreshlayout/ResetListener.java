/*
 * After refreshComplete hides the header, this sets state done (3) again and tells the listener,
 * if one is set, through onRefreshFinished.
 */
package com.bravano.vvportal.customview.pullrefreshlayout;

import android.view.animation.Animation;

class ResetListener extends AnimationListenerAdapter {
    final PullRefreshLayout owner;
    ResetListener(PullRefreshLayout owner) {
        this.owner = owner;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        owner.setState(3);
        if (owner.refreshListener != null)
            owner.refreshListener.onRefreshFinished();
    }
}

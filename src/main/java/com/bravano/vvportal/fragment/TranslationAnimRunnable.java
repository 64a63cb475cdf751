/*
 * Slides the personal fragment's child container along translationX from fromX to toX over 300 ms.
 */
package com.bravano.vvportal.fragment;

import android.animation.ObjectAnimator;

class TranslationAnimRunnable implements Runnable {
    final float fromX;
    final float toX;
    final PersonalFragment fragment;

    TranslationAnimRunnable(PersonalFragment personalFragment, float f, float f2) {
        this.fragment = personalFragment;
        this.fromX = f;
        this.toX = f2;
    }

    @Override
    public void run() {
        // Only the first run builds the animator, using that runnable's fromX and toX. Later runs
        // end the animator stored on the fragment and start it again with those same values.
        if (this.fragment.slideAnimator == null) {
            this.fragment.slideAnimator = ObjectAnimator.ofFloat(this.fragment.childFragmentContainer, "translationX", new float[]{this.fromX, this.toX});
        } else {
            this.fragment.slideAnimator.end();
        }
        this.fragment.slideAnimator.setDuration(300);
        this.fragment.slideAnimator.start();
    }
}

/*
 * Runnable that calls popFragment on the personal fragment when run, so the call can be posted to
 * run later.
 */
package com.bravano.vvportal.fragment;

class ReloadRunnable implements Runnable {
    final PersonalFragment fragment;

    ReloadRunnable(PersonalFragment personalFragment) {
        this.fragment = personalFragment;
    }

    @Override
    public void run() {
        this.fragment.popFragment();
    }
}

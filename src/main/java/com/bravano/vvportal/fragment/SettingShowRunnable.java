/*
 * Posted from SettingFragment.onCreateView to ask the action listener for the cache size after
 * that pass.
 */
package com.bravano.vvportal.fragment;

class SettingShowRunnable implements Runnable {
    private final SettingFragment fragment;

    SettingShowRunnable(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.actionListener.onCacheSizeRequest();
    }
}

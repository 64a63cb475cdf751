/*
 * Callbacks SettingFragment delegates for its item clicks and cache size lookup.
 */
package com.bravano.vvportal.fragment;

public interface SettingActionListener {
    void onAboutUsClick();

    void onAgreementClick();

    void onClearCache();

    void onCacheSizeRequest();
}

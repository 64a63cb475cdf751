/*
 * Callback that ChannelTitleBarListener invokes on the owner's reloadListener when the title bar's
 * right side is clicked.
 */
package com.bravano.vvportal.fragment;

public interface ChannelReloadListener {
    void onReload();
}

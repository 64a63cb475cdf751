package com.bravano.vvportal.viewer.activity;

/**
 * Callbacks a page registers with PageListenerRegistry under its id, so it can be recycled,
 * updated, shown, touched or activated.
 */
public interface PageListener {
    void onRecycle();

    void onPageUpdated(int pageId, boolean doAnimation);

    void onVisibilityChanged(boolean animation);

    boolean onTouch(float x, float y);

    void onActivate();
}

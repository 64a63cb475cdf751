/*
 * Keeps one PageListener per page id in a SparseArray and forwards BookActivity events to the
 * listener under a given id. Each notify method does nothing when no listener is registered for
 * that id, and dispatchTouch then returns false.
 */
package com.bravano.vvportal.viewer.activity;

import android.util.SparseArray;

public class PageListenerRegistry {
    final BookActivity activity;
    private SparseArray<PageListener> listeners;

    public PageListenerRegistry(BookActivity activity) {
        this.activity = activity;
        listeners = new SparseArray<>();
    }

    public void clear() {
        listeners.clear();
    }

    public void unregister(int pageId) {
        listeners.remove(pageId);
    }

    /**
     * The first id selects the listener; the second id is handed to that listener as the page to
     * update.
     */
    public void notifyPageUpdate(int curIdentify, int pageIdentify, boolean animate) {
        PageListener listener = listeners.get(curIdentify);
        if (listener != null) listener.onPageUpdated(pageIdentify, animate);
    }

    public void register(int pageId, PageListener listener) {
        // Registering the same id again replaces the earlier listener.
        listeners.put(pageId, listener);
    }

    public void notifyVisibility(int curIdentify, boolean bAnim) {
        PageListener listener = listeners.get(curIdentify);
        if (listener != null) listener.onVisibilityChanged(bAnim);
    }

    public boolean dispatchTouch(int curIdentify, float x, float y) {
        PageListener listener = listeners.get(curIdentify);
        // True only when a listener exists and reports that it handled the touch.
        return listener != null && listener.onTouch(x, y);
    }

    public void recyclePage(int curIdentify) {
        PageListener listener = listeners.get(curIdentify);
        if (listener != null) listener.onRecycle();
    }

    public void activatePage(int curIdentify) {
        PageListener listener = listeners.get(curIdentify);
        if (listener != null) listener.onActivate();
    }
}

/*
 * Holds one TouchHandler per page index in a SparseArray and passes events to the handler at a
 * given index. Adding at an index that is already taken replaces the earlier handler. A dispatch
 * to an empty index does nothing, and the touch dispatches then return false. Label changes skip
 * the handlers and go to bookData's colour scheme.
 */
package com.bravano.vvportal.viewer.activity;

import android.util.SparseArray;

public class TouchHandlerRegistry {
    final EpubActivity activity;
    /**
     * The SparseArray is raw, so every lookup is cast to TouchHandler.
     */
    private SparseArray handlers;

    public TouchHandlerRegistry(EpubActivity activity) {
        this.activity = activity;
        handlers = new SparseArray();
    }

    public void addHandler(int index, TouchHandler handler) {
        handlers.put(index, handler);
    }

    public void removeHandler(int index) {
        handlers.remove(index);
    }

    public void clearHandlers() {
        handlers.clear();
    }

    /**
     * Detach is passed to the handler as updateFooters.
     */
    public void dispatchDetach(int index) {
        TouchHandler handler = (TouchHandler) handlers.get(index);
        if (handler != null) handler.updateFooters();
    }

    /**
     * Returns true only when a handler is registered at the index and reports the touch as
     * handled.
     */
    public boolean dispatchTouchUp(int index, float x, float y) {
        TouchHandler handler = (TouchHandler) handlers.get(index);
        if (handler != null) return handler.onTouchUp(x, y);
        return false;
    }

    public boolean dispatchTouchDown(int index, float x, float y) {
        TouchHandler handler = (TouchHandler) handlers.get(index);
        if (handler != null) return handler.onTouchDown(x, y);
        return false;
    }

    public void dispatchSelect(int index, int position, boolean push) {
        TouchHandler handler = (TouchHandler) handlers.get(index);
        if (handler != null) handler.onSelect(position, push);
    }

    /**
     * The pay flag is refreshed only while the activity is alive.
     */
    public void onLabelChanged(String label) {
        activity.bookData.applyColorScheme(label);
        if (!activity.isDestroyed()) {
            activity.updateEpubPayFlag();
        }
    }
}

/*
 * Callbacks that TouchHandlerRegistry holds per pager index and calls for footer refresh, touch
 * down and up, and selection.
 */
package com.bravano.vvportal.viewer.activity;

public interface TouchHandler {
    void updateFooters();
    boolean onTouchDown(float x,float y);
    boolean onTouchUp(float x,float y);
    void onSelect(int position, boolean push);
}

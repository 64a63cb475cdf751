/*
 * Callback that reports a new size as a width and height in ints.
 */
package com.bravano.vvportal.callback;

public interface SizeListener {
    void onSizeChanged(int width, int height);
}

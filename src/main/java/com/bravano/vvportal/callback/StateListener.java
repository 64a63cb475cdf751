/*
 * Two-way contract: setState pushes an enable flag and a menu count, while isRunning and isReady
 * report back.
 */
package com.bravano.vvportal.callback;

public interface StateListener {
    void setState(boolean isEnable, int menuCount);

    boolean isRunning();

    boolean isReady();
}

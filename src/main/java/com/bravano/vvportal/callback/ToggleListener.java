/*
 * onToggle reports whether an answer is right, with an index and a count; onReset takes nothing.
 */
package com.bravano.vvportal.callback;

public interface ToggleListener {
    void onToggle(boolean isAnswerRight, int cuIndex, int cuExeCount);

    void onReset();
}

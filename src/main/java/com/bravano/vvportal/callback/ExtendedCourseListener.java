/*
 * Adds an onReady callback, with no arguments, to CourseListener's lesson and course callbacks.
 */
package com.bravano.vvportal.callback;

public interface ExtendedCourseListener extends CourseListener {
    void onReady();
}

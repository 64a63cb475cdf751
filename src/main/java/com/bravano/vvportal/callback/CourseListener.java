package com.bravano.vvportal.callback;

import com.bravano.vvportal.viewer.course.model.CourseItem2;

/**
 * Add, update and remove each receive the affected CourseItem2; onTrialEnd (buy the rest) and onEnd receive nothing.
 */
public interface CourseListener {
    void onCourseUpdated(CourseItem2 courseItem);

    void onCourseRemoved(CourseItem2 courseItem);

    void onCourseAdded(CourseItem2 courseItem);

    void onTrialEnd();

    void onEnd();
}

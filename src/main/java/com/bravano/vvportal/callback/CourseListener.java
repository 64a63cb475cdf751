package com.bravano.vvportal.callback;

import com.bravano.vvportal.viewer.course.model.CourseItem2;

/**
 * The lesson calls receive the affected CourseItem2: onDownloadLesson queues its download and
 * onStopLessonDownload stops it. onTrialEnd (buy the rest) and onEnd receive nothing.
 */
public interface CourseListener {
    void onStopLessonDownload(CourseItem2 courseItem);

    void onDownloadLesson(CourseItem2 courseItem);

    void onCourseAdded(CourseItem2 courseItem);

    void onTrialEnd();

    void onEnd();
}

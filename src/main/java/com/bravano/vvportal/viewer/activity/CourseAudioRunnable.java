/*
 * Defers showCourseItem for the stored course item until this Runnable is run, on whichever thread
 * runs it.
 */
package com.bravano.vvportal.viewer.activity;

import com.bravano.vvportal.viewer.course.model.CourseItem2;

class CourseAudioRunnable implements Runnable {
    final ContentAudioActivity activity;
    final CourseItem2 courseItem;

    CourseAudioRunnable(ContentAudioActivity activity, CourseItem2 courseItem) {
        this.activity = activity;
        this.courseItem = courseItem;
    }

    @Override
    public void run() {
        activity.showCourseItem(courseItem);
    }
}

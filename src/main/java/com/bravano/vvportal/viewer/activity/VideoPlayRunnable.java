/*
 * Shows the chapter at currentLesson through onCourseAdded, then shows the subtitle when autoPlay
 * is set and hides it otherwise; courseData and currentLesson must be set first.
 */
package com.bravano.vvportal.viewer.activity;

import com.bravano.vvportal.async.CourseViewerUtil;

class VideoPlayRunnable implements Runnable {
    final ContentVideoActivity activity;

    VideoPlayRunnable(ContentVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onCourseAdded(CourseViewerUtil.getChapterAt(activity.courseData, activity.currentLesson));
        if (activity.autoPlay) {
            activity.showSubtitle();
        } else {
            activity.hideSubtitle();
        }
    }
}

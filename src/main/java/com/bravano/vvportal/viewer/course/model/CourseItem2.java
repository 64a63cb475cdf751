package com.bravano.vvportal.viewer.course.model;

import java.io.Serializable;

/**
 * A lesson of a course (a lesson_info row): its media file and subtitle, its duration and size,
 * the download progress and file status (1 downloading, 2 waiting, 3 done, 4 paused) and the
 * member's play position. playingState marks the lesson being played.
 */
public class CourseItem2 implements Serializable {

    public int lessonId;
    public int courseId;
    public int courseType;
    public int lessonNo;
    public String name;
    public String fileUrl;
    public String subtitleUrl;
    public int hasSubtitle;
    public int duration;
    public long size;
    public int downloadProgress;
    public int fileStatus;
    public int position;
    public int playingState;

    public CourseItem2(int lessonId, int courseId, int courseType, int lessonNo, String name, String fileUrl,
            String subtitleUrl, int hasSubtitle, int duration, long size, int downloadProgress, int fileStatus,
            int position, int playingState) {
        this.lessonId = lessonId;
        this.courseId = courseId;
        this.courseType = courseType;
        this.lessonNo = lessonNo;
        this.name = name;
        this.fileUrl = fileUrl;
        this.subtitleUrl = subtitleUrl;
        this.hasSubtitle = hasSubtitle;
        this.duration = duration;
        this.size = size;
        this.downloadProgress = downloadProgress;
        this.fileStatus = fileStatus;
        this.position = position;
        this.playingState = playingState;
    }
}

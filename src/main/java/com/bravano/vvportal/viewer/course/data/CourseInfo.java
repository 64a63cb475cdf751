package com.bravano.vvportal.viewer.course.data;

import com.bravano.vvportal.viewer.course.model.CourseItem2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A course (an audio or video book): its lessons (CourseItem2), its menu tree (CourseItem) and
 * the number of the lesson the member last played. size is in bytes, trial the number of lessons
 * that can be played without buying.
 */
public class CourseInfo implements Serializable {

    public int id;
    public int type;
    public String name;
    public String author;
    public String coverUrl;
    public String mediaUrl;
    public long size;
    public int trial;
    public int lessonCount;
    public long updateTime;
    public ArrayList<CourseItem2> lessons;
    public ArrayList<CourseItem> menus;
    public int lastLessonNo;

    public CourseInfo(int id, int type, String name, String author, String coverUrl, String mediaUrl, long size,
            int trial, int lessonCount, long updateTime, ArrayList lessons, ArrayList menus, int lastLessonNo) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.author = author;
        this.coverUrl = coverUrl;
        this.mediaUrl = mediaUrl;
        this.size = size;
        this.trial = trial;
        this.lessonCount = lessonCount;
        this.updateTime = updateTime;
        this.lessons = lessons;
        this.menus = menus;
        this.lastLessonNo = lastLessonNo;
    }
}

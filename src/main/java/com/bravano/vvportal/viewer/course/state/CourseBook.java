package com.bravano.vvportal.viewer.course.state;

import java.io.Serializable;

/**
 * How a course opens for the member: limited to its trial lessons or not, how many lessons can
 * be played, when it was opened and whether it was downloaded for offline use.
 */
public class CourseBook implements Serializable {

    public boolean limited;
    public int lessonLimit;
    public long openTime;
    public boolean encrypted;
}

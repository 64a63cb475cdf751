package com.bravano.vvportal.viewer.course.data;

import java.io.Serializable;

/**
 * A node of a course's menu tree (a course_menu row). A node of lesson type points at the lesson
 * lessonId / lessonNo.
 */
public class CourseItem implements Serializable {

    public int courseId;
    public int parentNodeId;
    public int nodeId;
    public String nodeName;
    public int nodeLevel;
    public int nodeOrder;
    public int nodeType;
    public int lessonId;
    public int lessonNo;

    public CourseItem(int courseId, int parentNodeId, int nodeId, String nodeName, int nodeLevel,
            int nodeOrder, int nodeType, int lessonId, int lessonNo) {
        this.courseId = courseId;
        this.parentNodeId = parentNodeId;
        this.nodeId = nodeId;
        this.nodeName = nodeName;
        this.nodeLevel = nodeLevel;
        this.nodeOrder = nodeOrder;
        this.nodeType = nodeType;
        this.lessonId = lessonId;
        this.lessonNo = lessonNo;
    }
}

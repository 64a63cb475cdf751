package com.bravano.vvportal.viewer.multimedia;

import android.widget.TextView;

import com.bravano.vvportal.customview.multimedia.MultimediaCircleIndicator;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.course.model.CourseItem2;

public class MultimediaUtils {

    /**
     * 转换目标数字以适应数字的缩放比率
     * @param target 目标值
     * @param max 目标值的最大上限 [0, max]
     * @param maxOfSeekBar seekBar显示的最大值(总长刻度)
     * @return 目标值target在seekbar上对应的刻度
     */
    public static int scaleByRatio(int target, int max, int maxOfSeekBar) {
        // Float division; for example, target 30000 of max 60000 with maxOfSeekBar 1000 gives 500.
        // Callers must not pass a max of 0.
        return Math.round((float)target / max * maxOfSeekBar);
    }

    /**
     * The lesson should start at one instead of zero,
     * where the position 0 return the first lesson.
     *
     * 课程列表应该从1开始,如果position为0将返回第一个课程
     *
     * @param position index of the position value (start at 0)
     * @return the target lesson
     */
    public static CourseItem2 getLessonAt(CourseInfo course, int position) {
        // Returns null for a null course or an index outside 0..size-1.
        return course != null && (position >= 0 && position < course.lessons.size())
                ? course.lessons.get(position)
                : null;
    }

    /**
     * 从指定课程的开始,找到第一个同类型课程
     * @param course 源课程
     * @param lessonNo 指定课程
     * @param type 资源类型
     * @return 找到的第一个同类型课程
     */
    public static CourseItem2 findLessonByType(CourseInfo course, int lessonNo, int type) {
        if (course != null) {
            // lessonNo must be at least 1. The search only moves forward to the end of the list,
            // so earlier lessons are never returned.
            final int position = lessonNo - 1;

            for (int i = position; i < course.lessons.size(); i++) {
                final CourseItem2 item = course.lessons.get(i);
                if (item.courseType == type) {
                    return item;
                }
            }
        }

        return null;
    }

    public static void updateIndicator(int state, MultimediaCircleIndicator circleIndicator) {
        if (circleIndicator != null) {
            // State 0 shows idle; any other value shows active.
            if (state == 0) {
                circleIndicator.showIdle();
            } else {
                circleIndicator.showActive();
            }
        }
    }

    public static void setTimeText(TextView textView, int time) {
        // Milliseconds are truncated to whole seconds.
        int secondTime = time / 1000;
        formatTimeText(textView, secondTime);
    }

    /**
     * 使用从1开始的课程索引值(lessonNo)进行查询, lessonNo为4表示第四课
     * @param course 课程构成
     * @param lessonNo 课程序号
     * @return 找到的课程
     */
    public static CourseItem2 getLessonByNo(CourseInfo course, int lessonNo) {
        // lessonNo 4 maps to index 3.
        return MultimediaUtils.getLessonAt(course, lessonNo - 1);
    }

    private static void formatTimeText(TextView textView, int second) {
        int minutes = second / 60;
        int seconds = second % 60;
        char zero = '0';
        // Produces mm:ss with zero padding. Minutes do not roll into hours, so 3725 s shows
        // "62:05".
        String mStr = minutes < 10 ? zero + "" + minutes : minutes + "";
        String sStr = seconds < 10 ? zero + "" + seconds : seconds + "";
        textView.setText(mStr + ":" + sStr);
    }

    /**
     * Returns the lessonNo of the first lesson with this id, or -1 if none matches.
     */
    public static int findLessonNo(CourseInfo course, int currentLessonId) {
        for (CourseItem2 item : course.lessons) {
            if (item.lessonId == currentLessonId) {
                return item.lessonNo;
            }
        }
        return -1;
    }

}

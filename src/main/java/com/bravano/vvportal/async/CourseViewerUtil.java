/*
 * Static helpers for the course video viewer. They look up lessons in a CourseInfo by position and
 * play a lesson's video from a local cached file if one exists, or stream it otherwise. They also
 * format playback time as mm:ss, attach the video toolbar fragment under a fixed tag, and save
 * watch progress through BookTaskManager. The lesson lookups return null rather than throwing for
 * a null course or an out-of-range position. The progress methods read
 * MyApplication.instance.user, so a user must be set before they are called.
 */
package com.bravano.vvportal.async;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.download.PdfFileUtils;
import com.bravano.vvportal.exception.AppException;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.viewer.controls.VideoToolbarFragment;
import com.bravano.vvportal.viewer.course.model.CourseItem2;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.course.data.CourseItem;
import com.bravano.vvportal.viewer.course.state.CourseBook;
import com.zjupress.aHsBsV1.R;

import java.io.File;
import java.util.ArrayList;

public class CourseViewerUtil {

    /**
     * Clamps at zero: 0 gives 0 and 5 gives 4. Negative input is not clamped, so -3 gives -4.
     */
    public static int previousIndex(int idx) {
        return idx != 0 ? idx - 1 : 0;
    }

    /**
     * Divides as float before multiplying so small ratios are not truncated: value 30, current 60,
     * total 200 gives 0.5 * 200 = 100. With current 0, Math.round turns infinity into
     * Integer.MAX_VALUE and 0/0 (NaN) into 0.
     */
    public static int scaleByRatio(int value, int current, int total) {
        return Math.round((float) value / current * total);
    }

    /**
     * Returns the nodeOrder of the first node with nodeType 2 whose lessonNo equals type. Returns
     * 0 for a null list or when nothing matches, so a match whose nodeOrder is 0 looks the same as
     * no match. Each element must be a CourseItem or the cast throws.
     */
    public static int findMatchingItemId(ArrayList items, int type) {
        int nextIndex = 0;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                CourseItem curItem = (CourseItem) items.get(i);
                if (curItem.nodeType == 2) {
                    if (curItem.lessonNo == type) {
                        nextIndex = curItem.nodeOrder;
                        break;
                    }
                }
            }
        }

        return nextIndex;
    }

    /**
     * Writes the three objects under fixed keys and returns the same Intent so calls can be
     * chained. The receiving screen must read these exact keys.
     */
    public static Intent attachCourseExtras(Intent data, BookItem bookItem, CourseInfo courseInfo,
                                             CourseBook mediaState) {
        data.putExtra("KEY_COURSE_DATA", courseInfo);
        data.putExtra("KEY_BOOK_DATA", bookItem);
        data.putExtra("KEY_MEDIA_STATE_DATA", mediaState);
        return data;
    }

    /**
     * Uses the same tag as addVideoToolbar and returns null when that fragment has not been added.
     */
    public static VideoToolbarFragment findVideoToolbar(FragmentManager fragmentManager) {
        return (VideoToolbarFragment) fragmentManager.findFragmentByTag("frag_video_toolbar");
    }

    /**
     * Returns null for a null course or a position outside items. The cast expects items to hold
     * CourseItem2 objects.
     */
    public static CourseItem2 getChapterAt(CourseInfo course, int pos) {
        CourseItem2 c = null;
        if (course != null) {
            if (pos >= 0 && pos < course.lessons.size()) {
                c = (CourseItem2) course.lessons.get(pos);
            }
        }

        return c;
    }

    private static File getLocalMediaFile(int bookId, String mediaPath) throws AppException {
        return FileCacheHelper.getHashedBookFile(bookId, mediaPath);
    }

    private static String buildMediaUrl(String mediaPath) {
        return PdfFileUtils.getFilePath(mediaPath, 22);
    }

    public static void addVideoToolbar(FragmentTransaction transaction, Fragment bottomFrag) {
        transaction.add(R.id.container_video_toolbar, bottomFrag, "frag_video_toolbar");
        // FragmentTransaction.commit is asynchronous, so findVideoToolbar may return null until
        // the transaction has run.
        transaction.commit();
    }

    public static void setTimeText(TextView tv, int progress) {
        // progress is in milliseconds, and integer division drops the remainder: 125999 ms becomes
        // 125 s, shown as "02:05".
        int totalSeconds = progress / 1000;
        formatTimeText(tv, totalSeconds);
    }

    public static void setVideoSource(VideoView video, CourseItem2 item) {
        File file = null;
        try {
            file = getLocalMediaFile(item.courseId, item.fileUrl);
        } catch (AppException e) {
            // no local copy, the video is streamed below
        }
        // If the local lookup threw, file is still null. A missing file is treated the same way,
        // and both cases stream from the URL built from the same fileUrl.
        if (file != null && file.exists()) {
            video.setVideoPath(file.getAbsolutePath());
        } else {
            String remoteUrl = buildMediaUrl(item.fileUrl);
            video.setVideoURI(Uri.parse(remoteUrl));
        }
    }

    public static void recordProgress(CourseInfo ci, int pos, int lastTime) {
        // Converts the 0-based position to a 1-based lesson number, so position 0 is saved as
        // lesson 1. The same value is passed in both lesson arguments.
        ci.lastLessonNo = pos + 1;
        BookTaskManager.getInstance().updateBookRecord(ci.id,
                MyApplication.instance.user.id, pos + 1, lastTime,
                System.currentTimeMillis(), ci.lastLessonNo);
    }

    /**
     * Returns the lesson after itemIndex, or null when itemIndex is the last index or beyond it.
     * With 4 lessons, itemIndex 2 returns index 3 and itemIndex 3 returns null. itemIndex -1
     * returns index 0.
     */
    public static CourseItem2 getNextChapter(CourseInfo course, int itemIndex) {
        CourseItem2 nextItem = null;
        int nextIndex = itemIndex + 1;

        if (course != null) {
            int endIndex = course.lessons.size() - 1;
            if (endIndex != itemIndex && endIndex >= nextIndex) {
                nextItem = (CourseItem2) course.lessons.get(nextIndex);
            }
        }

        return nextItem;
    }

    /**
     * Pads minutes and seconds to two digits each. Minutes are not capped at 59, so 3725 s shows
     * as "62:05".
     */
    private static void formatTimeText(TextView tv, int totalSeconds) {
        StringBuilder sb = new StringBuilder();
        int minute = totalSeconds / 60;
        int second = totalSeconds % 60;

        if (minute < 10) {
            sb.append(0).append(minute);
        } else {
            sb.append(minute);
        }
        sb.append(":");
        if (second < 10) {
            sb.append(0).append(second);
        } else {
            sb.append(second);
        }

        tv.setText(sb.toString());
    }

    /**
     * Unlike recordProgress, this leaves lastLessonNo unchanged and only stores the new playback
     * position and time.
     */
    public static void saveCurrentProgress(CourseInfo course, int progress) {
        BookTaskManager.getInstance().updateBookRecord(course.id,
                MyApplication.instance.user.id, course.lastLessonNo, progress,
                System.currentTimeMillis(), course.lastLessonNo);
    }
}

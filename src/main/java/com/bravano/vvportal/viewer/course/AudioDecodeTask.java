/*
 * Runs on a background executor to turn the current lesson's audio file into a decrypted copy that
 * can be played, then reports the result to the shared LessonAudioPlayService. It reads the lesson
 * list and paths from the service's fields and writes the new decodedPath back. It then either
 * broadcasts decode success, which the service's receiver turns into player preparation, or calls
 * handlePlaybackError.
 */
package com.bravano.vvportal.viewer.course;

import android.text.TextUtils;

import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.async.CourseViewerUtil;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;

import java.io.File;

class AudioDecodeTask implements Runnable {

    // ----------------------- fields -----------------------

    final LessonAudioPlayService service;

    // ----------------------- constructor -----------------------

    AudioDecodeTask(LessonAudioPlayService playService) {
        service = playService;
    }

    // ----------------------- override -----------------------

    @Override
    public void run() {
        try {
            // lastLessonNo is 1-based, so lesson 3 is looked up at list index 2.
            com.bravano.vvportal.viewer.course.model.CourseItem2 course = CourseViewerUtil.getChapterAt(service.lessonList, service.lessonList.lastLessonNo - 1);
            if (course != null) {
                String currentPath = FileCacheHelper.getHashedBookFile(course.courseId, course.fileUrl).getAbsolutePath();

                // When the current lesson's file differs from audioPath, the earlier decrypted
                // file is deleted if it exists, and audioPath switches to the new file.
                if (!TextUtils.isEmpty(service.audioPath) &&
                        !TextUtils.isEmpty(currentPath) &&
                        !service.audioPath.equals(currentPath)
                    ) {
                    if (!TextUtils.isEmpty(service.decodedPath)) {
                        // Delete the previous file.
                        FileCacheHelper.deleteRecursively(new File(service.decodedPath));
                    }

                    service.audioPath = currentPath;
                }

                // Decryption reads service.audioPath, not currentPath; when either path was empty
                // the switch above was skipped and the stored audioPath is passed unchanged.
                service.decodedPath = ImageCacheUtil.decryptToCachePath(service.lessonList.id, service.audioPath, "DECRYPT_KEY_PLACEHOLDER");

                // Success needs both a non-empty returned path and an existing file there; every
                // other outcome, including a lesson that cannot be found, ends in
                // handlePlaybackError.
                if (!TextUtils.isEmpty(service.decodedPath)) {
                    if (true == new File(service.decodedPath).exists()) {
                        service.broadcastDecodeSuccess();
                    } else {
                        service.handlePlaybackError();
                    }
                } else {
                    service.handlePlaybackError();
                }
            } else {
                service.handlePlaybackError();
            }
        } catch (Exception e) {
            // Exceptions here are logged and reported as a playback error.
            ErrorLogger.log(e);
            service.handlePlaybackError();
        }
    }
}

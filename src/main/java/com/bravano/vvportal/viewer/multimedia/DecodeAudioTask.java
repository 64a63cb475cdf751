/*
 * Decrypts the service's current audio source file into a cache file on a worker thread. The
 * result is stored in the service's shared decodedFile, lastDecodedFile and lastSourceFile fields.
 * If the source changed since the previous decode, the earlier decrypted copy is deleted first. On
 * success it broadcasts lesson_audio_decode_success, which the service turns into player
 * preparation. On any exception it stops playback. Both outcomes apply only if the lesson is still
 * the service's current lesson.
 */
package com.bravano.vvportal.viewer.multimedia;

import android.content.Intent;

import com.bravano.vvportal.exception.LessonException;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.viewer.course.model.CourseItem2;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;

class DecodeAudioTask implements Runnable {

    final MultimediaService service;
    final CourseItem2 lesson;

    DecodeAudioTask(MultimediaService service, CourseItem2 lesson) {
        this.service = service;
        this.lesson = lesson;
    }

    @Override
    public void run() {
        try {
            if (lesson == null) {
                throw new LessonException("lesson is null");
            }
            // decode the new audio file
            if (service.lastSourceFile != null && service.lastDecodedFile != null) {
                // Re-decoding the same source keeps the previous file; only a switch to a
                // different source removes it.
                if (!service.lastSourceFile.equals(service.sourceFile)) {
                    // delete the last audio file
                    FileCacheHelper.deleteRecursively(service.lastDecodedFile);
                }
            }

            service.decodedFile = ImageCacheUtil.decryptToCacheFile(service.course.id, service.sourceFile.getAbsolutePath(), "DECRYPT_KEY_PLACEHOLDER");
            service.lastSourceFile = service.sourceFile;
            service.lastDecodedFile = service.decodedFile;
            if (!service.decodedFile.exists()) {
                throw new LessonException("decode file not exist");
            }
            // The user may have switched lessons while decoding ran, so a stale result sends no
            // broadcast.
            if (lesson.lessonId == service.currentLesson.lessonId) {
                final Intent i = new Intent("lesson_audio_decode_success");
                i.putExtra("KEY_LESSON_ID", lesson.lessonId);
                BroadcastHelper.sendBroadcast(i);
            }
        } catch (Exception e) {
            if (service.currentLesson != null
                    && lesson != null
                    && lesson.lessonId == service.currentLesson.lessonId) {
                service.stopPlayback();
            }
        }
    }

}

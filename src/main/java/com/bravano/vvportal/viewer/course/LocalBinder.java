/*
 * Binder that onBind hands to bound clients; getService gives them the service instance, so they
 * can call its public playback methods directly.
 */
package com.bravano.vvportal.viewer.course;

import android.os.Binder;

public class LocalBinder extends Binder {

    // ----------------------- fields -----------------------

    final LessonAudioPlayService service;

    // ----------------------- constructor -----------------------

    public LocalBinder(LessonAudioPlayService playService) {
        service = playService;
    }

    // ----------------------- public -----------------------

    public LessonAudioPlayService getService() {
        return service;
    }
}

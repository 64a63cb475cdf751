/*
 * Returned from onBind so bound clients can call the MultimediaService instance directly.
 */
package com.bravano.vvportal.viewer.multimedia;

import android.os.Binder;

public class ServiceBinder extends Binder {

    final MultimediaService service;

    public ServiceBinder(MultimediaService service) {
        this.service = service;
    }

    public MultimediaService getService() {
        return service;
    }
}

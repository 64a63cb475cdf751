/*
 * Executor task behind BookTaskManager.deleteFile. It recursively deletes the file or directory at
 * path and logs any exception instead of letting it reach the executor thread.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.helper.FileCacheHelper;

import java.io.File;

class DeleteFilePathTask implements Runnable {

    final BookTaskManager manager;
    final String path;

    DeleteFilePathTask(BookTaskManager manager, String path) {
        this.manager = manager;
        this.path = path;
    }

    @Override
    public void run() {
        try {
            File file = new File(path);
            FileCacheHelper.deleteRecursively(file);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}

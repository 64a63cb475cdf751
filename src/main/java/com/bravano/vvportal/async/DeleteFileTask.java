/*
 * Executor task behind BookTaskManager.deleteBookFile. It recursively deletes one file or
 * directory and catches nothing.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.helper.FileCacheHelper;

import java.io.File;

final class DeleteFileTask implements Runnable {

    final File file;

    DeleteFileTask(File file) {
        this.file = file;
    }

    @Override
    public void run() {
        FileCacheHelper.deleteRecursively(file);
    }
}

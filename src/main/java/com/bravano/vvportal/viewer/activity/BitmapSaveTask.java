/*
 * Writes the bitmap to filePath as a JPEG when run. It does nothing if the bitmap is null or
 * FileCacheHelper reports the SD card unmounted, and it logs I/O failures to ErrorLogger instead
 * of throwing, so the caller gets no sign of whether the file was written.
 */
package com.bravano.vvportal.viewer.activity;

import android.graphics.Bitmap;

import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.logs.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class BitmapSaveTask implements Runnable {
    final PDFVideoActivity activity;
    final Bitmap bitmap;
    final String filePath;

    BitmapSaveTask(PDFVideoActivity activity, Bitmap bitmap, String filePath) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        if (bitmap != null && FileCacheHelper.isSdCardMounted()) {
            File file = new File(filePath);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file.getAbsolutePath());
                // Quality 80 of 100; the flush pushes buffered bytes out before the stream is
                // closed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
            } catch (IOException e) {
                ErrorLogger.log(e);
            } finally {
                // Closing happens in finally so the file handle is released even when compress or
                // flush throws; fos is still null if opening the file failed.
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }
}

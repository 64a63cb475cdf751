/*
 * AsyncTask that downloads a book file into a .temp file next to its hashed cache path, continuing
 * from the temp file's current size, and renames the file into place when it is complete. The
 * Boolean outcome reaches a DownloadListener through onPostExecute and onResult. Because the
 * outcome is stored, a listener set later through setListener is told about it immediately.
 */
package com.bravano.vvportal.download;

import android.os.AsyncTask;

import com.bravano.vvportal.helper.FileCacheHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class PdfDownloadTask extends AsyncTask<Void, Integer, Boolean> {

    private final int bookId;
    private final String url;
    private DownloadListener listener;
    /**
     * finished and result are set only in onResult; setListener reads them to replay the outcome.
     */
    private boolean finished;
    private Boolean result;

    public PdfDownloadTask(int bookId, String url, DownloadListener listener) {
        this.listener = listener;
        this.bookId = bookId;
        this.url = url;
    }

    private void notifySuccess() {
        if (listener != null) {
            listener.onSuccess(bookId, url);
        }
    }

    private void notifyFailure() {
        if (listener != null) {
            listener.onFailure(bookId, url);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Cancellation is checked before connecting, after each buffer is written and before the
        // rename. A cancelled run returns false without renaming, so the temp file stays in place.
        if (isCancelled()) {
            return false;
        }

        HttpURLConnection connection = null;
        InputStream input = null;
        RandomAccessFile saveFile = null;
        File destFile;

        try {

            destFile = FileCacheHelper.getHashedBookFileWithExtension(bookId, url);
            // With no destination there is nothing to save to, so the task returns false and
            // onResult reports a failure.
            if (destFile == null) {
                return false;
            }
            String cachePath = PdfFileUtils.getCachePath(url);
            URL urlObj = new URL(cachePath);
            File tempFile = new File(destFile + ".temp");
            // Bytes already in the temp file, or 0 when there are none; both the connection and
            // the file are opened with this value.
            long downloadedSize = PdfFileUtils.getFileSize(tempFile);
            connection = PdfFileUtils.openRangeConnection(urlObj, -1L, -1L, downloadedSize);
            saveFile = PdfFileUtils.openRandomAccessFile(tempFile, downloadedSize);
            input = connection.getInputStream();
            // For example, if 4096 bytes are already saved and the server answers 200 instead of a
            // partial response, the file is truncated and rewritten from offset 0. When nothing is
            // saved yet, this step is skipped.
            if (downloadedSize > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The full body was returned, so the temp file is written from the start.
                saveFile.setLength(0);
                saveFile.seek(0);
            }

            byte[] buffer = new byte[8192];
            int totalRead;
            // Writes only the count just read, so a short final read of, say, 1000 bytes does not
            // write stale bytes from the buffer.
            while ((totalRead = input.read(buffer)) != -1) {
                saveFile.write(buffer, 0, totalRead);
                if (isCancelled()) {
                    return false;
                }
            }

            if (isCancelled()) {
                return false;
            }
            // A false result from renameTo is turned into an IOException, so it ends in the catch
            // block and the task returns false.
            boolean b = tempFile.renameTo(destFile);
            if (!b) {
                throw new IOException("fail rename file  saveFile=" + destFile.getAbsolutePath());
            }

            return true;

        } catch (Exception e) {
            // Every failure, including a failed rename, ends as false.
            e.printStackTrace();
            return false;
        } finally {
            try {
                // Runs on every return path, including the early returns on cancellation.
                PdfFileUtils.closeStreams(input, saveFile, connection);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If onResult has already run, the new listener is told the stored outcome at once; otherwise
     * it is notified when onResult runs.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
        if (finished) {
            if (result) {
                notifySuccess();
            } else {
                notifyFailure();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // AsyncTask calls this on the main thread, so listeners are notified there. A cancelled
        // task gets onCancelled instead, so this method is not reached.
        onResult(result);
    }

    /**
     * Records the outcome for setListener and notifies the current listener.
     */
    protected void onResult(Boolean result) {
        this.finished = true;
        this.result = result;
        if (this.result) {
            this.notifySuccess();
        } else {
            this.notifyFailure();
        }
    }
}

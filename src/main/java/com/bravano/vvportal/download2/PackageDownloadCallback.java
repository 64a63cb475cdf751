/*
 * Handles a downloaded book package. It writes the bytes to a hashed book file and copies them to
 * a working file through PdfFileUtils.copyAndGetMd5. It then reads five setting files found under
 * the returned prefix, deletes both files and hands the texts to the callback through BookApi.
 */
package com.bravano.vvportal.download2;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.bravano.vvportal.callback.ArrayListener;
import com.bravano.vvportal.download.PdfFileUtils;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class PackageDownloadCallback extends BinaryHttpResponseHandler {
    final int bookId;
    final String path;
    final ArrayListener callback;
    final BookApi api;

    PackageDownloadCallback(BookApi api, String[] types, int bookId, String path, ArrayListener callback) {
        super(types);
        this.api = api;
        this.bookId = bookId;
        this.path = path;
        this.callback = callback;
    }

    /**
     * Encrypted files are first decrypted to a readable file through ImageCacheUtil before the
     * text is read.
     */
    private String readText(String path, boolean encrypted) throws IOException {
        File f = encrypted ? ImageCacheUtil.decryptToDecodeFile(path) : new File(path);
        return ImageCacheUtil.readTextFile(f);
    }

    private String[] readSettingFiles(String prefix) throws IOException {
        // The prefix is joined directly to each name, so it must end with a path separator; the
        // menu and media files are read encrypted.
        String[] result = new String[5];
        result[0] = readText(prefix + "linkSetting.txt", false);
        result[1] = readText(prefix + "pageBgm.txt", false);
        result[2] = readText(prefix + "menu.txt", true);
        result[3] = readText(prefix + "link.txt", false);
        result[4] = readText(prefix + "media.txt", true);
        return result;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        FileOutputStream os = null;
        try {
            File target = FileCacheHelper.getHashedBookFile(bookId, path);
            // the last path segment, with dots replaced, names the working file
            String filename = path;
            int index = path.lastIndexOf("/");
            // For "files/book.zip" this gives "book_zip"; a path with no slash or ending in "/" is
            // used whole.
            if (index != -1 && index < path.length() - 1) {
                filename = path.substring(index + 1).replace(".", "_");
            }
            File tempPath = FileCacheHelper.getBookFile(bookId, filename);
            os = new FileOutputStream(target);
            os.write(responseBody, 0, responseBody.length);
            String uri = PdfFileUtils.copyAndGetMd5(target, tempPath);
            String[] texts = readSettingFiles(uri);
            FileCacheHelper.clearFileCache(tempPath);
            FileCacheHelper.clearFileCache(target);
            api.deliverFiles(callback, texts);
        } catch (Exception e) {
            ErrorLogger.log(e);
            // The exception is logged here, so null is passed to avoid logging it twice.
            api.reportFailure(callback, null);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        ErrorLogger.log(error);
        api.reportFailure(callback, null);
    }
}

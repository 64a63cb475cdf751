/*
 * Works out where cached book files, images, logs and statistics are stored, creating folders on
 * demand. Most directory getters use a subfolder of <external storage>/Android/data/<appId>/files
 * when external storage is mounted, and otherwise fall back to the application cache directory.
 * Book file paths are built as <book dir>/<id>/<name>, where the name is often the MD5 hex of a
 * URL. Getters create parent folders but never the files themselves. The class also deletes cache
 * trees, writes JPEG bitmaps and reads the install channel from the APK's entry names.
 */
package com.bravano.vvportal.helper;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.exception.AppException;
import com.bravano.vvportal.logs.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileCacheHelper {


    /**
     * Hashes url + "_epub_merge" so this file does not collide with the plain hashed file of the
     * same URL.
     */
    public static File getEpubMergeFile(int bookId, String url) {
        return FileCacheHelper.getBookFile(bookId, getHashedName(url + "_epub_merge"));
    }

    /**
     * Page images live at <book dir>/<pageId>/g_<index>.cdhh. Only the parent folder is created;
     * writing the file is left to the caller.
     */
    public static File getBookPageFile(int pageId, int index) {
        File file = new File(FileCacheHelper.getBookDir(), pageId + "/g_" + index + ".cdhh");
        if (!file.exists()) {
            FileCacheHelper.ensureParentDir(file.getAbsolutePath());
        }
        return file;
    }

    public static File getMergeFile(int pageId, int index, String url) {
        // The index and "merge" are part of the hashed text, so each index of one URL gets its own
        // file.
        return FileCacheHelper.getBookFile(pageId,
                FileCacheHelper.getHashedName(url + "_" + index + "_" + "merge"));
    }

    public static File getSearchXmlFile(int bookId, int pageId) {
        File file = new File(FileCacheHelper.getBookDir(), bookId + "/searchXml/" + pageId + ".xml");
        if (!file.exists()) {
            FileCacheHelper.ensureParentDir(file.getAbsolutePath());
        }
        return file;
    }

    public static File getBookFile(int pageId, String fileName) {
        File file = new File(FileCacheHelper.getBookDir(), pageId + "/" + fileName);
        // The parent folder is created only when the file is absent; an existing file is returned
        // as is.
        if (!file.exists()) {
            FileCacheHelper.ensureParentDir(file.getAbsolutePath());
        }
        return file;
    }

    public static File getHashedBookFile(int pageId, String url) {
        return FileCacheHelper.getBookFile(pageId, FileCacheHelper.getHashedName(url));
    }

    /**
     * Appends the URL's suffix, from its last dot to the end, to the hashed name: ".../cover.png"
     * gives <md5>.png. Returns null when there is no dot or the only dot is the first character,
     * so callers must check for null.
     */
    public static File getHashedBookFileWithExtension(int bookId, String url) {
        int lastIndexOf = url.lastIndexOf(".");
        File file;
        if (lastIndexOf > 0) {
            String extension = url.substring(lastIndexOf);
            file = new File(FileCacheHelper.getHashedBookFile(bookId, url).getAbsolutePath() + extension);
        } else {
            file = null;
        }
        return file;
    }

    public static File getBookDir() {
        File file = null;
        if (FileCacheHelper.isSdCardMounted()) {
            File sdCard = FileCacheHelper.getExternalDataDir();
            file = new File(sdCard, "book");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        // Falls back to the internal cache directory when external storage is not mounted.
        if (file == null) {
            file = MyApplication.instance.getCacheDir();
        }
        return file;
    }

    public static String getHashedName(String url) {
        return Md5Util.md5Hex(url);
    }

    /**
     * Returns 1 when the folder is absent or fully deleted, and 0 otherwise. The folder is first
     * renamed to <name>_rename_<millis>, so anything left after a failed delete sits under that
     * name rather than at the original path.
     */
    public static int clearFileCache(File fileCacheDir) {
        int success = 1;
        if (fileCacheDir.exists()) {
            File deleteFile = new File(fileCacheDir + "_rename_" + System.currentTimeMillis());
            fileCacheDir.renameTo(deleteFile);
            success = FileCacheHelper.deleteRecursively(deleteFile);
        }
        return success;
    }

    /**
     * Writes JPEG at quality 80. I/O errors are logged rather than thrown, and the stream is still
     * closed in finally.
     */
    public static void saveBitmapJpeg(Bitmap b, File file) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file.getAbsolutePath());
            b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
        } catch (IOException e) {
            ErrorLogger.log(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    /**
     * Deletes depth first, returning 1 on success and 0 on failure. It stops at the first child
     * that fails, leaving the remaining children in place. A missing path counts as success.
     */
    public static int deleteRecursively(File dir) {
        int success = 0;
        if (dir.exists()) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    if (FileCacheHelper.deleteRecursively(new File(dir, children[i])) == 0) {
                        return success;
                    }
                }
            }
            // Each entry is renamed to its path plus the current millis before it is deleted. A
            // failed rename reports 0.
            File tempFile = new File(dir.getAbsolutePath() + System.currentTimeMillis());
            if (dir.renameTo(tempFile)) {
                success = tempFile.delete() ? 1 : 0;
            }
        } else {
            success = 1;
        }
        return success;
    }

    public static File getStatisticDir() {
        File file = null;
        if (FileCacheHelper.isSdCardMounted()) {
            File sdCard = FileCacheHelper.getExternalDataDir();
            file = new File(sdCard, "statistic");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        if (file == null) {
            file = MyApplication.instance.getCacheDir();
        }
        return file;
    }

    public static File getExternalDataDir() {
        String extFiles = "/files";
        String packName = MyApplication.instance.appInfo.appId + extFiles;
        File sdCard = Environment.getExternalStorageDirectory();
        File retFile = new File(sdCard + "/Android/data/" + packName);
        if (!retFile.exists()) {
            retFile.mkdirs();
        }
        return retFile;
    }

    /**
     * Logs an IllegalStateException on every call that finds storage unmounted, so each directory
     * getter logs once in that case.
     */
    public static boolean isSdCardMounted() {
        boolean mounted = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (!mounted) {
            ErrorLogger.log(new IllegalStateException("device sd card is not mounted"));
        }
        return mounted;
    }

    public static File getImageCacheDir() {
        File file = null;
        if (FileCacheHelper.isSdCardMounted()) {
            File sdCard = FileCacheHelper.getExternalDataDir();
            file = new File(sdCard, "imgcache");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        if (file == null) {
            file = MyApplication.instance.getCacheDir();
        }
        return file;
    }

    public static File getLogDir() {
        File file = null;
        if (FileCacheHelper.isSdCardMounted()) {
            File sdCard = FileCacheHelper.getExternalDataDir();
            file = new File(sdCard, "logtmp/log");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        if (file == null) {
            file = MyApplication.instance.getCacheDir();
        }
        return file;
    }

    public static File getZipLogDir() {
        File file = null;
        if (FileCacheHelper.isSdCardMounted()) {
            File sdCard = FileCacheHelper.getExternalDataDir();
            file = new File(sdCard, "logtmp/zip");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        if (file == null) {
            file = MyApplication.instance.getCacheDir();
        }
        return file;
    }

    public static File getZipFile(int bookId, String url) {
        return FileCacheHelper.getBookFile(bookId, FileCacheHelper.getHashedName(url) + ".zip");
    }

    public static File getHeadImgDir() {
        File file = null;
        if (FileCacheHelper.isSdCardMounted()) {
            File sdCard = FileCacheHelper.getExternalDataDir();
            file = new File(sdCard, "headimg");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        if (file == null) {
            file = MyApplication.instance.getCacheDir();
        }
        return file;
    }

    /**
     * The folder name is appIdentifier + "_and" + seconds since the epoch, so two calls in the
     * same second return the same existing folder.
     */
    public static File createTimestampDir() {
        File parentDir = getStatisticDir();

        File timestampDir = new File(parentDir, MyApplication.instance.appInfo.appIdentifier
                + "_and" + Long.toString(System.currentTimeMillis() / 1000l));
        if (!timestampDir.exists()) {
            timestampDir.mkdirs();
        }
        return timestampDir;
    }

    /**
     * Cuts the path at its last '/', so the argument must contain one. The parent folder is
     * created if absent.
     */
    private static File ensureParentDir(String absoluteName) {
        int index = absoluteName.lastIndexOf("/");
        File parentDir = new File(absoluteName.substring(0, index));
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        return parentDir;
    }

    /**
     * Returns a String.format pattern whose %d is the page index, matching the g_<n>.cdhh naming
     * of getBookPageFile. Only the parent folder is created.
     */
    public static String getBookPathTemplate(int bookId) {
        File file = new File(FileCacheHelper.getBookDir(), bookId + "/g_%d" + ".cdhh");
        if (!file.exists()) {
            FileCacheHelper.ensureParentDir(file.getAbsolutePath());
        }
        return file.getAbsolutePath();
    }

    public static File getHeadImgFile() {
        File dir = FileCacheHelper.getHeadImgDir();
        // With no logged-in user the id stays -1, giving the file name head_img-1.
        int uid = -1;
        if (MyApplication.instance.user != null) {
            uid = MyApplication.instance.user.id;
        }

        return new File(dir, "head_img" + uid);
    }

    public static File getCropHeadImgFile() {
        File dir = FileCacheHelper.getHeadImgDir();
        return new File(dir, "crop_head_img");
    }

    public static File getTempHeadImgFile() {
        File dir = FileCacheHelper.getHeadImgDir();
        return new File(dir, "temp_head_img");
    }

    public static File getMediaCacheDir(int bookId) {

        File cacheFile;
        try {
            cacheFile = new File(FileCacheHelper.getBookDir(), bookId + "/mediaCache");
        } catch (AppException e) {
            cacheFile = MyApplication.instance.getCacheDir();
        }
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        return cacheFile;
    }

    /**
     * Throws AppException when external storage is unmounted instead of falling back to the
     * internal cache.
     */
    public static File getSystemInfoFile() throws AppException {
        if (!FileCacheHelper.isSdCardMounted()) {
            throw new AppException();
        }
        String SYSTEM_NAME = "/system";
        File dir = new File(FileCacheHelper.getExternalDataDir().getAbsolutePath() + SYSTEM_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "systeminfo");
    }

    /**
     * Behaves like getSystemInfoFile, but the folder is <external storage>/Android/system, outside
     * the app's data folder.
     */
    public static File getSystemInfoFileRoot() throws AppException {
        if (!FileCacheHelper.isSdCardMounted()) {
            throw new AppException();
        }
        String SYSTEM_NAME = "/Android/system";
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + SYSTEM_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "systeminfo");
    }

    /**
     * Scans the APK entries for the first name starting with META-INF/market and returns the text
     * between its first and second underscore: META-INF/market_abc gives abc. With no underscore
     * the full entry name is returned; with no matching entry or an I/O error the result is empty.
     */
    public static String getApkChannel() {
        ZipFile apk = null;
        String apkChannel = "";

        try {

            apk = new ZipFile(MyApplication.instance.getApplicationInfo().sourceDir);

            Enumeration<?> enums = apk.entries();
            String entryName;
            while (enums.hasMoreElements()) {
                entryName = ((ZipEntry) enums.nextElement()).getName();

                if (entryName.startsWith("META-INF/market")) {
                    apkChannel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!TextUtils.isEmpty(apkChannel)) {
            String[] split = apkChannel.split("_");
            if (split.length >= 2) {
                apkChannel = split[1];
            }
        }
        return apkChannel;
    }

}

package com.bravano.vvportal.prefs;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.logs.ErrorLogger;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File work of the app: text files, the head image, the book directory, unpacking a downloaded
 * package and copying the asset folders that the viewers read from disk.
 */
public final class FileCopier {

    /** Asset folders the viewers need in the book directory: the EPUB reader and the PDF fonts. */
    private static final String[] DEFAULT_ASSET_DIRS = {"epubBook", "basefont"};

    private FileCopier() {
    }

    /**
     * Whole file as UTF-8 text.
     */
    public static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Replaces the file's content with the text, as UTF-8.
     */
    public static void writeText(String text, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Stores the bitmap as the member's head image, the file that the avatar upload sends. A null
     * bitmap writes nothing.
     */
    public static void saveBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            FileCacheHelper.saveBitmapJpeg(bitmap, FileCacheHelper.getHeadImgFile());
        }
    }

    /**
     * Total size in bytes of the files under dir; 0 when it does not exist.
     */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0L;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0L;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes the whole book directory. Returns 1 on success, 0 on failure.
     */
    public static int clearBookDir() {
        return FileCacheHelper.clearFileCache(FileCacheHelper.getBookDir());
    }

    /**
     * Deletes the directory of one book (pages, search files, media cache).
     */
    public static void deleteBookFiles(int bookId) {
        FileCacheHelper.clearFileCache(new File(FileCacheHelper.getBookDir(), String.valueOf(bookId)));
    }

    /**
     * Unpacks the zip file into destDir. password is used when the zip is encrypted; an empty
     * one means none.
     */
    public static void copyFile(File zip, File destDir, String password) throws ZipException {
        ZipFile zipFile = new ZipFile(zip);
        if (zipFile.isEncrypted() && !TextUtils.isEmpty(password)) {
            zipFile.setPassword(password);
        }
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        zipFile.extractAll(destDir.getAbsolutePath());
    }

    /**
     * Copies the asset folder assetDir into destDir (as destDir/assetDir) and returns the path of
     * the copy. Files already there are overwritten.
     */
    public static String copyAssetDir(String destDir, String assetDir) {
        File target = new File(destDir, assetDir);
        try {
            copyAsset(MyApplication.instance.getAssets(), assetDir, target);
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        return target.getAbsolutePath();
    }

    /**
     * Copies the default asset folders into the book directory, so the viewers find them for the
     * member that has just logged in.
     */
    public static void copyDefaultFiles() {
        String bookDir = FileCacheHelper.getBookDir().getAbsolutePath();
        for (String assetDir : DEFAULT_ASSET_DIRS) {
            copyAssetDir(bookDir, assetDir);
        }
    }

    private static void copyAsset(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            if (!target.exists()) {
                target.mkdirs();
            }
            for (String child : children) {
                copyAsset(assets, path + "/" + child, new File(target, child));
            }
            return;
        }
        InputStream in;
        try {
            in = assets.open(path);
        } catch (IOException e) {
            // An empty folder, or no such asset: nothing to copy.
            return;
        }
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(target);
            try {
                copyStream(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}

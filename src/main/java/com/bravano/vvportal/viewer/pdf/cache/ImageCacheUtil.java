/*
 * Loads, decodes, encrypts and decrypts page images and media files for the viewer's on-disk
 * cache, as static helpers. The two bitmap loaders read image bounds in one pass, pass them to
 * calculateInSampleSize, and decode again at that size. decodeCachedBitmap runs both passes
 * through decodeEncryptedBitmap, which uses a Decryptor picked by the page key.
 * saveBitmapEncrypted is the write side and uses the same factory. The decryptTo* methods decrypt
 * whole files through the native big-file call and reuse an output file that already exists. The
 * synchronized methods share the class lock, so their decodes and encrypts run one at a time
 * across threads.
 */
package com.bravano.vvportal.viewer.pdf.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.SafetyFile.StsFSCNativeClass;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.crypto.Decryptor;
import com.bravano.vvportal.viewer.crypto.DecryptorFactory;
import com.zjupress.aHsBsV1.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class ImageCacheUtil {
    /**
     * Returns a power-of-two sample size, doubling while both halved dimensions divided by it stay
     * above half the display size. Example: a 2000x3000 image for a 500x800 area gives hw 1000 and
     * hh 1500. Step 1 becomes 2 because 1500>400 and 1000>250. Step 2 becomes 4 because 750>400
     * and 500>250. Then 375 is not above 400, so 4 is returned and the image decodes at 500x750.
     */
    public static int calculateInSampleSize(int width, int height, int showWidth, int showHeight) {
        int inSampleSize = 1;
        // A non-positive display size, or an image already within the display size, yields 1,
        // meaning no subsampling.
        if (showWidth > 0 && showHeight > 0) {
            if (height > showHeight || width > showWidth) {
                int hh = height / 2;
                int hw = width / 2;
                while (hh / inSampleSize > showHeight / 2 && hw / inSampleSize > showWidth / 2) {
                    inSampleSize *= 2;
                }
            }
        }

        return inSampleSize;
    }
    /**
     * Decodes the blank-page resource anew on every call. It holds the class lock, so it waits
     * behind any synchronized decode or encrypt in progress.
     */
    public static synchronized Bitmap loadBlankPageBitmap() {
        return BitmapFactory.decodeResource(MyApplication.instance.getResources(), R.mipmap.viewer_bg_blank_page);
    }
    /**
     * Returns null when the file is missing; otherwise it decodes the same file in two passes.
     */
    public static synchronized Bitmap decodeSampledBitmap(String filename, int showWidth, int showHeight) {
        if (new File(filename).exists()) {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass fills only outWidth and outHeight and returns no pixels, so the sample
            // size is chosen before pixel memory is spent.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, options);

            options.inJustDecodeBounds = false;
            // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha,
            // which halves the memory used.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, showWidth, showHeight);
            return BitmapFactory.decodeFile(filename, options);
        }
        return null;
    }
    /**
     * Reads the whole encrypted file into memory through the Decryptor chosen by pageDK, then
     * decodes the plain bytes; null options decode with defaults. An IOException is logged and
     * yields null, and the stream is closed in every case.
     */
    private static synchronized Bitmap decodeEncryptedBitmap(String pageDK, BitmapFactory.Options options, File file) {
        FileInputStream fileInputStream = null;
        Bitmap bitmap = null;
        try {
            Decryptor decryptor = DecryptorFactory.getDecryptor(pageDK);
            fileInputStream = new FileInputStream(file);
            byte[] bs = decryptor.decrypt(fileInputStream);
            if (options != null)
                bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length, options);
            else
                bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
        } catch (IOException e) {
            ErrorLogger.log(e);
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
        }
        return bitmap;
    }
    /**
     * Uses the same two-pass scheme as decodeSampledBitmap, but each pass decrypts the file again,
     * so the file is read and decrypted twice.
     */
    public static synchronized Bitmap decodeCachedBitmap(String name, String pageDK, int showWidth, int showHeight) {
        File file = new File(name);
        if (file.exists()) {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Only the side effect on options matters here: outWidth and outHeight are filled in
            // and the returned value is discarded.
            decodeEncryptedBitmap(pageDK, options, file);

            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, showWidth, showHeight);
            return decodeEncryptedBitmap(pageDK, options, file);
        }
        return null;
    }
    /**
     * Returns an open stream that the caller must close, or null when the file is missing or
     * cannot be opened; a miss is logged under the tag cache.
     */
    public static InputStream openCacheStream(File file) {
        FileInputStream in = null;
        if (!file.exists()) {
            Log.w("cache", "file cache don't hit!");
        } else {
            try {
                in = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return in;
    }
    /**
     * Returns the path of a plain copy of encryptPath in the book's media cache directory. It
     * returns null for an empty path, a path with no '/' or with its only '/' at index 0, or a
     * missing source with no cached copy.
     */
    public static String decryptToCachePath(int bookId, String encryptPath, String pageDk) {
        if (TextUtils.isEmpty(encryptPath)) {
            return null;
        }
        int indexOfLastSeparator = encryptPath.lastIndexOf("/");
        if (indexOfLastSeparator > 0) {
            String cacheVideoDirPath = FileCacheHelper.getMediaCacheDir(bookId).getAbsolutePath();
            // The substring starts at the last '/', so the name keeps its leading separator; the
            // cached copy takes the source file's name.
            String decryptPath = cacheVideoDirPath + "/" + encryptPath.substring(indexOfLastSeparator);
            File updateFile = new File(decryptPath);
            // An existing copy is returned as is, without decrypting again.
            if (updateFile.exists()) {
                return updateFile.getAbsolutePath();
            } else {
                File f = new File(encryptPath);
                if (f.exists()) {
                    // The native call writes the decrypted content to the cache path using pageDk,
                    // and that path is returned once the call returns.
                    StsFSCNativeClass.SimpleDeCryptByBigFile(encryptPath, updateFile.getAbsolutePath(), pageDk, 0, 0, true, true);
                    return updateFile.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * Picks the type from the first byte alone, matching the first byte of the JPEG, GIF, PNG and
     * TIFF signatures; TIFF begins with 'I' or 'M' depending on byte order. Any other byte, an
     * empty file or a read failure gives an empty string.
     */
    public static String getImageMimeType(String filepath){
        String type = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filepath);
            byte[] b = new byte[1];
            if(-1 != fis.read(b) && b.length==1){
                switch (b[0]) {
                    case (byte) 0xFF:
                        type = "image/jpeg";
                        break;
                    case 0x47:
                        type = "image/gif";
                        break;
                    case (byte) 0x89:
                        type = "image/png";
                        break;
                    case 0x49:
                    case 0x4D:
                        type = "image/tiff";
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(null != fis){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return type;
    }
    /**
     * Compresses the bitmap to JPEG at quality 70 in memory, then encrypts those bytes into
     * pagePath with the Decryptor for pageDk, replacing any existing file.
     */
    public static synchronized void saveBitmapEncrypted(String pagePath, Bitmap bitmap, String pageDk) {
        FileOutputStream fileOutputStream = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        File file = new File(pagePath);
        try {
            fileOutputStream = new FileOutputStream(file);
            bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            byte[] bytes = bos.toByteArray();
            is = new ByteArrayInputStream(bytes);
            DecryptorFactory
                    .getDecryptor(pageDk)
                    .encrypt(is, fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The bitmap is recycled even when writing fails, so the caller gives up ownership and
            // must not draw or reuse it after this call.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
    public static synchronized Bitmap loadBlankThumbnail() {
        return BitmapFactory.decodeResource(MyApplication.instance.getResources(), R.mipmap.viewer_bg_blank_thumbnail_page);
    }
    /**
     * Works like decryptToCachePath but returns the File. For a non-empty path with a '/' past
     * index 0, the File is non-null even when neither the copy nor the source exists, so callers
     * must check exists(). It is null only for an empty path or a missing separator.
     */
    public static File decryptToCacheFile(int bookId, String encryptPath, String pageDk) {
        File file = null;
        if (TextUtils.isEmpty(encryptPath)) {
            return file;
        }
        int indexOfLastSeparator = encryptPath.lastIndexOf("/");
        if (indexOfLastSeparator > 0) {
            String cacheVideoDirPath = FileCacheHelper.getMediaCacheDir(bookId).getAbsolutePath();
            String decryptPath = cacheVideoDirPath + "/" + encryptPath.substring(indexOfLastSeparator);
            file = new File(decryptPath);
            if (file.exists()) {
                return file;
            } else {
                File f = new File(encryptPath);
                if (f.exists()) {
                    StsFSCNativeClass.SimpleDeCryptByBigFile(encryptPath, file.getAbsolutePath(), pageDk, 0, 0, true, true);
                }
            }
        }
        return file;
    }
    /**
     * Decrypts into a sibling file with the .decode suffix, using a fixed key rather than a page
     * key. Returns null for an empty path or a missing source, and reuses an existing .decode file
     * without decrypting again.
     */
    public static File decryptToDecodeFile(String encryptPath) {
        File file = null;
        if (TextUtils.isEmpty(encryptPath)) {
            return file;
        }
        String decodePath = encryptPath + ".decode";
        File f = new File(encryptPath);
        if (!f.exists()) {
            return file;
        }
        file = new File(decodePath);
        if (!file.exists()) {
            StsFSCNativeClass.SimpleDeCryptByBigFile(encryptPath, file.getAbsolutePath(),
                    "DECRYPTION_KEY_PLACEHOLDER", 0, 0, true, true);
        }
        return file;
    }
    /**
     * Joins all lines with their line breaks removed, so a multi-line file comes back as one
     * string. A missing file gives an empty string. A read error is printed and the text read so
     * far is returned; only a failure while closing is thrown.
     */
    public static String readTextFile(File index) throws IOException {
        BufferedReader reader = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            if (index.exists()) {
                reader = new BufferedReader(new FileReader(index));
                String mLine;
                while ((mLine = reader.readLine()) != null) {
                    stringBuilder.append(mLine);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return stringBuilder.toString();
    }
    /**
     * Returns the absolute path of that directory with a trailing '/', so a file name can be
     * appended directly.
     */
    public static String getLeafDirPath(File file) {
        return findDeepestDirectory(file).getAbsolutePath() + "/";
    }
    /**
     * Descends through the first entry of each directory while that entry is a directory, and
     * returns the last one reached. It stops at a non-directory input, an empty directory or a
     * first entry that is a file. listFiles has no defined order, so with several entries the
     * branch taken depends on the file system.
     */
    public static File findDeepestDirectory(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files.length > 0) {
                File sub = files[0];
                if (!sub.isFile()) file = findDeepestDirectory(sub);
            }
        }
        return file;
    }
    /**
     * Returns false for null or empty paths, so callers need no separate check.
     */
    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}

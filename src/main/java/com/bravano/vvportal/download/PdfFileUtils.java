/*
 * Static helpers for fetching PDF books in byte ranges and placing them on disk. A JSON page map
 * is parsed into per-page byte ranges, and those ranges, with the map's page count, are turned
 * into a list of target files, one entry per page. HTTP requests carry a Range header that can be
 * shifted by a resume offset, while output files are opened for writing at a given position. Other
 * helpers close the streams in use, move a finished file, and build storage paths from the app's
 * configured file server address.
 */
package com.bravano.vvportal.download;

import android.util.SparseArray;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.prefs.FileCopier;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;
import com.bravano.vvportal.viewer.pdf.download.PdfPageFile;
import com.bravano.vvportal.viewer.pdf.download.PdfPageMap;
import com.bravano.vvportal.viewer.pdf.download.PdfPageRange;

import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfFileUtils {

    /**
     * A missing file reports size 0 instead of failing.
     */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0L;
    }

    /**
     * Returns null when the JSON has no "pages" array; missing keys fall back to 0 or an empty
     * string through the opt getters. The page count is capped at maxPage, so a "pagenumber" of
     * 120 with maxPage 100 gives 100.
     */
    public static PdfPageMap parsePageMap(String str, int maxPage) throws JSONException {
        JSONObject json = new JSONObject(str);
        JSONArray pageJsonArray = json.optJSONArray("pages");
        if (pageJsonArray != null) {
            String md5 = json.optString("md5");
            long fileSize = json.optLong("filesize");
            int pageNumber = json.optInt("pagenumber");
            if (pageNumber > maxPage) {
                pageNumber = maxPage;
            }

            SparseArray<PdfPageRange> rangeArray = new SparseArray<>();
            for (int i = 0; i < pageJsonArray.length(); i++) {
                JSONObject pageObj = pageJsonArray.optJSONObject(i);
                if (pageObj == null) continue;
                int page = pageObj.optInt("page");
                // The loop stops at the first entry above maxPage, so any entries after it are
                // dropped even when their page numbers are lower.
                if (page > maxPage) break;
                long start = pageObj.optLong("start");
                long end = pageObj.optLong("end");
                String md5Page = pageObj.optString("md5");
                // When a page number repeats, the later entry replaces the earlier one.
                rangeArray.put(page, new PdfPageRange(page, start, end, md5Page));
            }

            return new PdfPageMap(rangeArray, pageNumber, fileSize, md5);
        }
        return null;
    }

    public static RandomAccessFile openRandomAccessFile(File file, long offset) throws IOException {
        // Mode "rws" writes each update's content and metadata to storage synchronously. The seek
        // makes writes continue at offset. The caller must close the returned file.
        RandomAccessFile raf = new RandomAccessFile(file, "rws");
        raf.seek(offset);
        return raf;
    }

    public static String copyAndGetMd5(File src, File dst) throws ZipException, CloneNotSupportedException {
        if (src.exists() && src.isFile()) {
            FileCopier.copyFile(src, dst, "");
            // The source is deleted only after the copy returns, so a failing copy leaves it in
            // place. The path result is computed even when no copy happened.
            src.delete();
        }
        return ImageCacheUtil.getLeafDirPath(dst);
    }

    public static String getCachePath(String bookName) {
        String cacheDir = MyApplication.instance.appInfo.fileServerUrl;
        return cacheDir + '/' + bookName;
    }

    public static HttpURLConnection openRangeConnection(URL url, long offset, long nextRangeStart, long currentRangeStart) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // An offset of -1 means no shift. Otherwise a start of 1000 with offset 200 makes the
        // request begin at byte 1200.
        if (offset != -1) {
            currentRangeStart += offset;
        }

        conn.setConnectTimeout(60000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod("GET");
        conn.setAllowUserInteraction(true);

        // An end of -1 requests everything from the start position on
        if (nextRangeStart == -1) {
            conn.setRequestProperty("Range", "bytes=" + currentRangeStart + '-');
        } else {
            // For example "bytes=1200-5000". HTTP range ends are inclusive, so byte 5000 is also
            // requested.
            conn.setRequestProperty("Range", "bytes=" + currentRangeStart + '-' + nextRangeStart);
        }
        conn.connect();
        return conn;
    }

    /**
     * In single mode every page points at the same PDF, with ranges taken from pageMap. Otherwise
     * each page gets its own file in the book directory, named by hashing bookCode_page, with
     * ranges from bigPdfMap. Any page from 1 to pageNumber that lacks a range aborts the whole
     * list with an IOException.
     */
    public static ArrayList<PdfPageFile> buildPageFiles(int pageNumber, int bid, String bookCode, boolean isSigle, File bookSinglePdf, PdfPageMap pageMap, PdfPageMap bigPdfMap) throws IOException {
        ArrayList<PdfPageFile> l = new ArrayList<>();

        File dstDirPath = null;
        String pdfPath = "";
        String dstDirPathStr = "";

        if (isSigle) {
            pdfPath = bookSinglePdf.getAbsolutePath();
        } else {
            dstDirPath = FileCacheHelper.getBookFile(bid, "");
            dstDirPathStr = dstDirPath.getAbsolutePath();
        }

        for (int i = 0; i < pageNumber; i++) {
            int p = i + 1;
            PdfPageRange pr;

            if (isSigle) {
                pr = pageMap.pageRanges.get(p);
            } else {
                pr = bigPdfMap.pageRanges.get(p);
            }
            if (pr == null) {
                throw new IOException("big pdf map has null");
            }

            if (!isSigle) {
                String pdfName = bookCode + "_" + p;
                pdfPath = dstDirPathStr + "/" + FileCacheHelper.getHashedName(pdfName);
            }
            l.add(new PdfPageFile(pdfPath, p, pr.start, pr.end));
        }


        return l;
    }

    /**
     * Null arguments are skipped. If closing fos throws, is is left open.
     */
    public static void closeStreams(InputStream is, RandomAccessFile fos, HttpURLConnection conn) throws IOException {
        if (conn != null) {
            conn.disconnect();
        }
        if (fos != null) {
            fos.close();
        }
        if (is != null) {
            is.close();
        }
    }

    public static String getFilePath(String resName, int resType) {
        String filePath = MyApplication.instance.appInfo.fileServerUrl + '/' + resName;
        // These resource types are stored encrypted
        if (resType == 4 || resType == 6 || resType == 7) {
            // For example resName "a.pdf" with type 4 ends in "/a.pdf.crypt".
            filePath += ".crypt";
        }

        return filePath;
    }
}

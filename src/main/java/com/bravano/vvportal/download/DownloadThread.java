package com.bravano.vvportal.download;

import android.content.Intent;
import android.text.TextUtils;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.database2.DatabaseManager;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.prefs.FileCopier;
import com.bravano.vvportal.prefs.StateChecks;
import com.bravano.vvportal.viewer.pdf.PdfPageLoader;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;
import com.bravano.vvportal.viewer.pdf.download.BookConfig;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.download.FileInfo;
import com.bravano.vvportal.viewer.pdf.download.PdfPageFile;
import com.bravano.vvportal.viewer.pdf.download.PdfPageMap;
import com.bravano.vvportal.viewer.pdf.download.PdfPageRange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The download worker of DownloadQueueManager: fetches the files of one book, one at a time, in
 * the order of its file list (file_info rows still to fetch). A PDF book's pages come out of its
 * big PDF and big auth file by the byte ranges of their page maps (HTTP Range, resumed from what
 * is already on disk); each page is merged, rendered and cached as soon as its bytes are in.
 * Only the readable pages are fetched: a trial or unbought book stops at its trial page count.
 */
public class DownloadThread extends Thread {

    /**
     * Pages that must be ready before the loading screen opens the book (fewer when the book has
     * fewer readable pages); BookTaskManager.checkResource checks the same count.
     */
    static final int FIRST_PAGES = 3;

    private final DownloadInfo downloadInfo;
    private volatile boolean cancelled;
    private volatile boolean running;
    private PageManager pageManager;

    public final ArrayList finishedItems = new ArrayList();
    public final ArrayList unfinishedItems = new ArrayList();

    // state of a PDF book while its pages come in
    private BookConfig config;
    private int readablePages;
    private PdfPageMap pdfMap;
    private PdfPageMap authMap;
    private ArrayList<PdfPageFile> pageFiles;
    private int firstPagesDone;
    private boolean openNotified;

    public DownloadThread(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public DownloadInfo currentTask() {
        return downloadInfo;
    }

    public boolean isRunning() {
        return running && !cancelled;
    }

    /**
     * Asks the worker to stop after the block it is writing; files keep what they have, so the
     * next worker of the book resumes them.
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        running = true;
        DatabaseManager.getInstance().openAll();
        try {
            DownloadQueueManager manager = DownloadQueueManager.getInstance();
            manager.startDownload(downloadInfo.fileSize, downloadInfo.bookId, downloadInfo.bodyStart);
            pageManager = new PageManager(loadFileList());
            int total = pageManager.size();
            int done = 0;
            FileInfo file;
            while (!cancelled && (file = pageManager.next()) != null) {
                fetch(file);
                if (cancelled) break;
                pageManager.remove(file);
                BookDownloadDao.getInstance().markFileDownloaded(file);
                synchronized (this) {
                    finishedItems.add(file);
                }
                done++;
                total = done + pageManager.size();
                manager.updateDownloadProgress(downloadInfo.fileSize, downloadInfo.bookId, downloadInfo.bodyStart, total == 0 ? 100 : done * 100 / total);
            }
            if (!cancelled) {
                notifyFirstPages(true);
                synchronized (manager) {
                    manager.checkFinished(downloadInfo, false);
                    if (manager.currentTask() == downloadInfo) {
                        manager.removeTask(downloadInfo.bookId, downloadInfo.bodyStart, false);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            if (!cancelled) {
                DownloadQueueManager.getInstance().broadcastError(downloadInfo.bookId);
                // the loading screen ends, unless it was told that the first pages are in
                if (!openNotified) BroadcastHelper.sendStopLoadNotOpenBook(downloadInfo.bookId);
                try {
                    DownloadQueueManager.getInstance().queueOrStart(downloadInfo);
                } catch (SQLException ex) {
                    ErrorLogger.log(ex);
                }
            }
        } finally {
            synchronized (this) {
                if (pageManager != null) {
                    FileInfo f;
                    while ((f = pageManager.next()) != null) {
                        unfinishedItems.add(f);
                        pageManager.remove(f);
                    }
                }
            }
            running = false;
            DatabaseManager.getInstance().closeAll();
        }
    }

    /**
     * The files still to fetch: for a PDF book those of its readable pages, for an EPUB book all
     * of them, for a course those of its readable lessons.
     */
    private ArrayList loadFileList() throws SQLException {
        int bookId = downloadInfo.bookId;
        boolean limited = isLimited(BookDao.getInstance().loadBook(bookId, true, 1, "", false, false));
        if (downloadInfo.pageNo == 0) {
            config = BookDownloadDao.getInstance().getBookInfo(bookId);
            if (config == null) throw new SQLException("no book info for book " + bookId);
            readablePages = limited ? Math.min(config.freePage, config.pageCount) : config.pageCount;
            ArrayList files = BookDownloadDao.getInstance().getPdfFileList(bookId, readablePages, !limited);
            ArrayList todo = new ArrayList();
            for (Object o : files) {
                FileInfo f = (FileInfo) o;
                // the zip and big PDF rows come with their stored status; done ones stay done
                if (f.status == 0) todo.add(f);
            }
            return todo;
        } else if (downloadInfo.pageNo == 1) {
            fetchEpub(bookId);
            ArrayList files = BookDownloadDao.getInstance().getEpubFileList(bookId);
            ArrayList todo = new ArrayList();
            for (Object o : files) {
                FileInfo f = (FileInfo) o;
                if (!FileCacheHelper.getHashedBookFile(bookId, f.url).exists()) todo.add(f);
            }
            return todo;
        } else {
            int[] countAndTrial = BookDownloadDao.getInstance().getCourseLessonCountAndTrial(bookId);
            return BookDownloadDao.getInstance().getCourseLessonFiles(bookId, !limited, limited ? countAndTrial[1] : countAndTrial[0]);
        }
    }

    /**
     * Limited to the trial unless bought: charge type 3 always, charge type 2 for a guest member
     * (type 2). The same rule as the loading screen's.
     */
    static boolean isLimited(BookItem book) {
        if (book == null) return true;
        if (book.flag == 2) return false;
        if (book.chargeType == 3) return true;
        return book.chargeType == 2 && MyApplication.instance.user != null && MyApplication.instance.user.type == 2;
    }

    private void fetch(FileInfo file) throws IOException, SQLException {
        int bookId = downloadInfo.bookId;
        switch (file.fileType) {
            case 1:
                fetchFont(file);
                break;
            case 12:
                loadPageMaps(true);
                break;
            case 13:
            case 14:
                fetchPage(file.pageNo);
                break;
            default:
                if (!TextUtils.isEmpty(file.url) && !file.url.endsWith("/")) {
                    File dest = FileCacheHelper.getHashedBookFile(bookId, file.url);
                    // a lesson's media file (21 audio, 22 video): its row is the lesson number
                    boolean lesson = file.fileType == 21 || file.fileType == 22;
                    if (lesson && !dest.exists()) DownloadQueueManager.getInstance().broadcastStart(bookId, file.pageNo);
                    downloadWhole(PdfFileUtils.getCachePath(file.url), dest);
                    if (lesson && !cancelled) DownloadQueueManager.getInstance().broadcastOk(bookId, file.pageNo);
                    if (file.fileType == 7 || file.fileType == 8) {
                        DownloadQueueManager.getInstance().broadcastJump(file, 2, 0);
                    } else if (file.fileType == 4 || file.fileType == 5 || file.fileType == 6) {
                        DownloadQueueManager.getInstance().broadcastJump(file, 1, 0);
                    }
                }
                break;
        }
    }

    /**
     * The font package is a zip unpacked into the book's hashed font folder, where the renderer
     * looks for fonts. A book without fonts lists only its base path.
     */
    private void fetchFont(FileInfo file) throws IOException {
        if (TextUtils.isEmpty(file.url) || file.url.endsWith("/")) return;
        File dir = FileCacheHelper.getHashedBookFile(downloadInfo.bookId, file.url);
        File zip = new File(dir.getAbsolutePath() + ".zip");
        downloadWhole(PdfFileUtils.getCachePath(file.url), zip);
        try {
            FileCopier.copyFile(zip, dir, "");
        } catch (Exception e) {
            throw new IOException("bad font package " + file.url, e);
        }
        zip.delete();
    }

    private String mapUrl(String name) {
        return config.fileUrl + "/" + name;
    }

    /**
     * Fetches (once) and parses the page maps of the big PDF and of the auth file; the page files
     * follow from the PDF map.
     */
    private void loadPageMaps(boolean fetch) throws IOException {
        if (pdfMap != null && authMap != null) return;
        int bookId = downloadInfo.bookId;
        try {
            File pdfMapFile = FileCacheHelper.getHashedBookFile(bookId, mapUrl(config.bigPdfMapUrl));
            File authMapFile = FileCacheHelper.getHashedBookFile(bookId, mapUrl(config.bigAuthMapUrl));
            if (fetch || !pdfMapFile.exists()) downloadWhole(PdfFileUtils.getCachePath(mapUrl(config.bigPdfMapUrl)), pdfMapFile);
            if (fetch || !authMapFile.exists()) downloadWhole(PdfFileUtils.getCachePath(mapUrl(config.bigAuthMapUrl)), authMapFile);
            pdfMap = PdfFileUtils.parsePageMap(FileCopier.readText(pdfMapFile), config.pageCount);
            authMap = PdfFileUtils.parsePageMap(FileCopier.readText(authMapFile), config.pageCount);
            if (pdfMap == null || authMap == null) throw new IOException("page map without pages, book " + bookId);
            pageFiles = PdfFileUtils.buildPageFiles(Math.min(readablePages, pdfMap.pageNumber), bookId, downloadInfo.bodyPath, false, null, null, pdfMap);
        } catch (org.json.JSONException e) {
            throw new IOException("bad page map, book " + bookId, e);
        }
    }

    /**
     * One page: its bytes of the big PDF (a range request, resumed), its auth bytes (already in
     * the auth file), then merge and render into the page cache.
     */
    private void fetchPage(int pageNo) throws IOException {
        if (pageNo < 1 || pageNo > readablePages) return;
        int bookId = downloadInfo.bookId;
        File imageFile = FileCacheHelper.getBookPageFile(bookId, pageNo);
        File mergeFile = FileCacheHelper.getMergeFile(bookId, pageNo, config.bigPdfUrl);
        if (!imageFile.exists() || !mergeFile.exists()) {
            loadPageMaps(false);
            PdfPageFile pageFile = pageFiles.get(pageNo - 1);
            PdfPageRange authRange = authMap.pageRanges.get(pageNo);
            if (authRange == null) throw new IOException("auth map has no page " + pageNo);
            File body = new File(pageFile.path);
            if (!mergeFile.exists()) {
                downloadRange(PdfFileUtils.getCachePath(config.bigPdfUrl), body, pageFile.start, pageFile.end);
                if (cancelled) return;
            }
            File authFile = FileCacheHelper.getHashedBookFile(bookId, config.bigZipUrl);
            File fontDir = FileCacheHelper.getHashedBookFile(bookId, config.fontUrl);
            boolean ok;
            try {
                ok = new PdfPageLoader().loadPage(bookId, pageNo, authFile, (int) authRange.start, (int) authRange.end,
                        body, mergeFile, imageFile, ImageCacheUtil.getLeafDirPath(fontDir));
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("fail to render page " + pageNo, e);
            }
            if (!ok) throw new IOException("fail to render page " + pageNo + " of book " + bookId);
        }
        FileInfo jumped = new FileInfo(bookId, 13, pageNo, 0, 0, config.bigPdfUrl, 1);
        DownloadQueueManager.getInstance().broadcastJump(jumped, 1, 0);
        if (pageNo <= FIRST_PAGES) {
            firstPagesDone++;
            DownloadQueueManager.getInstance().broadcastPdfProgress(bookId, 10 + 90 * firstPagesDone / Math.max(1, Math.min(FIRST_PAGES, readablePages)));
            notifyFirstPages(false);
        }
    }

    /**
     * Tells the loading screen once that the first pages are in (or that the book has no more to
     * fetch), so it opens the viewer.
     */
    private void notifyFirstPages(boolean allDone) {
        // the PDF reader opens on its first pages, a course once its readable lessons are in, an
        // EPUB once its file is in
        if (openNotified || downloadInfo.pageNo == 1 && !allDone) return;
        if (allDone || firstPagesDone >= Math.min(FIRST_PAGES, readablePages)) {
            openNotified = true;
            DownloadQueueManager.getInstance().broadcastPdfProgress(downloadInfo.bookId, 100);
            BroadcastHelper.sendStopLoadOpenBookSecond();
        }
    }

    /**
     * An EPUB book comes as one file (its url is kept where a PDF keeps its big PDF's), fetched
     * whole into the file the reader opens and the loading screen checks.
     */
    private void fetchEpub(int bookId) throws SQLException {
        String url = BookDownloadDao.getInstance().getBigPdfUrl(bookId);
        if (TextUtils.isEmpty(url) || url.endsWith("/")) return;
        try {
            downloadWhole(PdfFileUtils.getCachePath(url), FileCacheHelper.getEpubMergeFile(bookId, url));
        } catch (IOException e) {
            throw new SQLException("fail to download epub " + url, e);
        }
    }

    private void downloadWhole(String url, File dest) throws IOException {
        if (dest.exists()) return;
        File temp = new File(dest.getAbsolutePath() + ".temp");
        copyRange(url, temp, 0L, PdfFileUtils.getFileSize(temp), -1L);
        if (cancelled) return;
        if (!temp.renameTo(dest)) throw new IOException("fail rename file " + dest.getAbsolutePath());
    }

    /**
     * Bytes start..end (inclusive) of url into dest, continuing a partial dest.
     */
    private void downloadRange(String url, File dest, long start, long end) throws IOException {
        long have = PdfFileUtils.getFileSize(dest);
        if (have > end - start + 1) {
            dest.delete();
            have = 0;
        }
        if (have < end - start + 1) {
            copyRange(url, dest, start, have, end);
        }
    }

    /**
     * Asks for bytes (start + offset)..end (end -1: to the end of the file) and writes them into
     * dest from offset on.
     */
    private void copyRange(String url, File dest, long start, long offset, long end) throws IOException {
        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            conn = PdfFileUtils.openRangeConnection(new URL(url), offset, end, start);
            int code = conn.getResponseCode();
            if (code != 200 && code != 206) throw new IOException("HTTP " + code + " for " + url);
            if (code == 200 && (start > 0 || offset > 0)) throw new IOException("no range support for " + url);
            out = PdfFileUtils.openRandomAccessFile(dest, offset);
            in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                if (cancelled) return;
            }
            if (out.getFilePointer() - offset < conn.getContentLengthLong()) throw new IOException("answer cut off for " + url);
        } finally {
            PdfFileUtils.closeStreams(in, out, conn);
        }
    }

    // ------------------------------------------------------------------ requests from the viewer

    /**
     * Moves the pages the reader needs now to the front; files not in the list yet (pages
     * beyond what is queued) are added there.
     */
    public void submitBatch(int bookId, ArrayList pages, ArrayList unused1, ArrayList unused2, ArrayList pageFiles) throws SQLException {
        if (bookId != downloadInfo.bookId || pageManager == null) return;
        for (Object p : pages) {
            pageManager.raisePage((Integer) p);
        }
        for (Object f : pageFiles) {
            FileInfo file = (FileInfo) f;
            if (file.pageNo <= readablePages) pageManager.add(file, -1);
        }
    }

    /**
     * The media file of mediaId goes first (status 1 = start), as the PDF viewer asks for it.
     */
    public void startDownload(int bookId, int mediaId, int status) throws SQLException {
        if (bookId != downloadInfo.bookId || pageManager == null) return;
        if (!pageManager.raiseMedia(mediaId)) {
            for (Object f : BookDownloadDao.getInstance().getMediaJumpFiles(bookId, mediaId)) {
                pageManager.add((FileInfo) f, -1);
            }
        }
        DownloadQueueManager.getInstance().broadcastMediaStatus(status, bookId, mediaId);
    }

    /**
     * A lesson's files go first.
     */
    public void restartTask(int courseId, int lessonNo) throws SQLException {
        if (courseId != downloadInfo.bookId || pageManager == null) return;
        if (!pageManager.raisePage(lessonNo)) {
            for (Object f : BookDownloadDao.getInstance().getLessonJumpFiles(courseId, lessonNo)) {
                pageManager.add((FileInfo) f, -1);
            }
        }
    }

    /**
     * Lessons up to the readable count (count, trial) are queued if missing.
     */
    public void submitStatusAsync(int lessonCount, int trialCount) throws SQLException {
        if (pageManager == null) return;
        int max = isLimited(BookDao.getInstance().loadBook(downloadInfo.bookId, true, 1, "", false, false)) ? trialCount : lessonCount;
        for (Object f : BookDownloadDao.getInstance().getCourseLessonFiles(downloadInfo.bookId, false, max)) {
            pageManager.add((FileInfo) f, 0);
        }
    }

    /**
     * Reports the lesson's progress from what is on disk.
     */
    public void submitProgressAsync(int courseId, int lessonNo) throws SQLException {
        broadcastPdfProgress(courseId, lessonNo);
    }

    public void broadcastPdfProgress(int courseId, int lessonNo) throws SQLException {
        ArrayList files = BookDownloadDao.getInstance().getLessonJumpFiles(courseId, lessonNo);
        long total = 0;
        long have = 0;
        for (Object o : files) {
            FileInfo f = (FileInfo) o;
            total += f.fileSize;
            File dest = FileCacheHelper.getHashedBookFile(courseId, f.url);
            have += dest.exists() ? dest.length() : PdfFileUtils.getFileSize(new File(dest.getAbsolutePath() + ".temp"));
        }
        int progress = total <= 0 ? 0 : (int) Math.min(100, have * 100 / total);
        DownloadQueueManager.getInstance().broadcastProgress(courseId, lessonNo, progress);
    }

    /**
     * Lessons start..end are queued first.
     */
    public void updateDownloadProgress(int courseId, int start, int end, int unused) throws SQLException {
        if (courseId != downloadInfo.bookId || pageManager == null) return;
        for (int lesson = end; lesson >= start; lesson--) {
            restartTask(courseId, lesson);
        }
    }
}

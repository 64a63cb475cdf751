/*
 * Lazily created singleton that callers use for book downloads, cached files, reading records,
 * bookmarks and opening the viewer. Many public methods only wrap their arguments in one of the
 * package's Runnable tasks and hand it to MyApplication's executor, so they return before the work
 * is done, and errors end in the task's log. Some tasks call back into this manager through
 * refreshCache, cacheList and refreshCacheFor. The viewer, deletion, state and checkResource
 * methods run on the caller's thread. Several paths do nothing when MyApplication's user is null.
 */
package com.bravano.vvportal.async;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.widget.Toast;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.db.BookShelfTasks;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.exception.AppException;
import com.bravano.vvportal.prefs.FileCopier;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookPayInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.viewer.activity.ViewerLoadingActivity;
import com.bravano.vvportal.viewer.epub.model.BookmarkItem;
import com.bravano.vvportal.viewer.epub.model.EpubChapter;
import com.bravano.vvportal.viewer.pdf.download.BookConfig;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.cache.PageMath;
import com.zjupress.aHsBsV1.R;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Facade over book resource management; most work runs on the application executor.
 */
public class BookTaskManager {

    /**
     * Written once under the class lock; volatile makes the fully built instance visible to
     * threads that read it in the unlocked first check.
     */
    private static volatile BookTaskManager instance;

    public static BookTaskManager getInstance() {
        if (instance == null) {
            synchronized (BookTaskManager.class) {
                // The second check inside the lock means two threads that both saw null create
                // only one instance.
                if (instance == null)
                    instance = new BookTaskManager();
            }
        }
        return instance;
    }

    /**
     * Callers must ensure a logged-in user, because the shelf add reads MyApplication's user id;
     * both open methods return first when it is null. The value passed as createdSecondStamp goes
     * into the KEY_BOOK_TYPE extra. When mFrom is true, the book is added to the shelf after the
     * activity is started.
     */
    private void startViewer(Activity activity, int bookId, boolean mFrom,
                             int bookSeriesId, String seriesName, String realName, int createdSecondStamp, Intent i) {
        i.putExtra("KEY_BOOK_ID", bookId);
        i.putExtra("KEY_BOOK_TYPE", createdSecondStamp);
        activity.startActivity(i);
        if (mFrom) {
            BookShelfTasks.addBookAsync(MyApplication.instance.user.id, bookId, 1, bookSeriesId, seriesName, realName, null);
        }
    }

    /**
     * Runs on the caller's thread (BookSyncTask, for a series) and cancels the listed books in the
     * download queue for the current user; with no user it does nothing.
     */
    void cacheList(ArrayList<BookItem> resourceList) {
        if (MyApplication.instance.user != null) {
            DownloadQueueManager.getInstance().cancelItems(resourceList, MyApplication.instance.user.id);
        }
    }

    public static void deleteBookFile(final int bookId) {
        // The cache directory is resolved on the calling thread; only the recursive delete runs on
        // the executor.
        File dir = FileCacheHelper.getMediaCacheDir(bookId);
        MyApplication.instance.executor.execute(new DeleteFileTask(dir));
    }

    public void loadBook(int id, int type, int mediaId) {
        // The type argument lands in LoadBookTask's mode slot. A value of 1 downloads book id at
        // once; anything else loads series id and queues its books.
        MyApplication.instance.executor.execute(new LoadBookTask(this, type, id, mediaId));
    }

    public void syncCache(int bookId, int mediaId) {
        MyApplication.instance.executor.execute(new SyncCacheTask(this, bookId, mediaId));
    }

    public void saveProgress(int bookId, int type, int current, float rate, long timestampSecond) {
        MyApplication.instance.executor.execute(new SaveProgressTask(this, bookId, type, current, rate, timestampSecond));
    }

    public void updateBookRecord(int bookId, int type, int currID, int currParaID, long timeStampSecond, int readStatus) {
        MyApplication.instance.executor.execute(new UpdateBookRecordTask(this, bookId, type, currID, currParaID, timeStampSecond, readStatus));
    }

    /**
     * Throws SQLException from the DAO. True only when the merged file for the recorded big PDF
     * URL resolves to a non-null path that exists.
     */
    private boolean hasBookFile(int bookId) throws SQLException {
        boolean isExist;
        String url = BookDownloadDao.getInstance().getBigPdfUrl(bookId);
        File file = FileCacheHelper.getEpubMergeFile(bookId, url);
        isExist = file != null && file.exists();
        return isExist;
    }

    private boolean hasResourceFile(int bookId) throws SQLException {
        // Starts true, so a book with no recorded cover URL (null or empty) counts as present;
        // only a recorded URL leads to a file check.
        boolean isExist = true;
        String url = BookDownloadDao.getInstance().getCourseCoverUrl(bookId);
        if (!TextUtils.isEmpty(url)) {
            File file = FileCacheHelper.getHashedBookFile(bookId, url);
            isExist = file != null && file.exists();
        }
        return isExist;
    }

    /**
     * checkResource passes a book id as type. Returns false when either the book config or the
     * book record is missing. Otherwise it needs PageMath.isReady(type, 1) and the merged files
     * for the first pages to exist.
     */
    private boolean hasAllPages(int type) throws SQLException {
        boolean isExist = true;
        boolean headReady = PageMath.isReady(type, 1);
        BookConfig bookInfo = BookDownloadDao.getInstance().getBookInfo(type);
        BookItem book = BookDao.getInstance().loadBook(type, true, 1, "", false, false);
        if (bookInfo == null || book == null) return false;
        int maxPage = 3;
        boolean isFree = book.chargeType == 2 && MyApplication.instance.user != null && MyApplication.instance.user.type == 2 && book.flag == 1;
        boolean isJijing = book.chargeType == 3 && book.flag == 1;
        // Caps the pages to check at 3, or fewer when the limit is smaller: freePage for the
        // isFree or isJijing case, pageCount otherwise. Example: pageCount 2 checks pages 1 and 2;
        // freePage 0 skips the loop, so only headReady decides.
        maxPage = (isFree || isJijing) ? (maxPage > bookInfo.freePage ? bookInfo.freePage : maxPage) : (maxPage > bookInfo.pageCount ? bookInfo.pageCount : maxPage);
        for (int i = 1; i <= maxPage; i++) {
            File cacheFile = FileCacheHelper.getMergeFile(bookInfo.bookId, i, bookInfo.bigPdfUrl);
            // Stops at the first missing page, so later pages are not checked.
            if (!cacheFile.exists()) {
                isExist = false;
                break;
            }
        }
        return headReady && isExist;
    }

    /**
     * Draws onto the passed bitmap in place and returns the same object. The ratio maps selection
     * coordinates to pixels by width only and is applied to both axes. Example: a 1000-pixel
     * bitmap over a 500-wide size gives 2, so a rect at left 10 is drawn from x 20.
     */
    public Bitmap drawHighlights(Bitmap bmp, RectF size, HashMap<?, RectF> selected, ArrayList<?> fullSelected) {
        double ratio = bmp.getWidth() / size.width();
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        for (Map.Entry<?, RectF> entry : selected.entrySet()) {
            RectF item = entry.getValue();
            // Keys also in fullSelected are drawn red and the rest yellow; a null fullSelected
            // makes every rect yellow.
            if (fullSelected != null && fullSelected.contains(entry.getKey())) {
                paint.setColor(android.graphics.Color.RED);
            } else {
                paint.setColor(android.graphics.Color.YELLOW);
            }
            // Each rect is filled at alpha 138 of 255, so the page stays visible beneath it.
            paint.setAlpha(139 - 1);
            canvas.drawRect((int) (item.left * ratio), (int) (item.top * ratio), (int) (item.right * ratio), (int) (item.bottom * ratio), paint);
        }
        return bmp;
    }

    public void openViewer(Activity activity, int id, boolean mFrom, int bookSeriesId, String seriesName, String realName, int createdSecondStamp) {
        if (MyApplication.instance.user == null) return;
        // With no logged-in user, nothing opens and no shelf entry is added.
        startViewer(activity, id, mFrom, bookSeriesId, seriesName, realName, createdSecondStamp, new Intent(activity, ViewerLoadingActivity.class));
    }

    public void openViewerAtLesson(Activity activity, int id, boolean mFrom,
                                   int bookSeriesId, String seriesName, String realName, int createdSecondStamp, int lessonId) {
        if (MyApplication.instance.user == null) return;
        Intent i = new Intent(activity, ViewerLoadingActivity.class);
        // The lesson id is the only extra added beyond what openViewer sets.
        i.putExtra("KEY_BOOK_LESSON_ID", lessonId);
        startViewer(activity, id, mFrom, bookSeriesId, seriesName, realName, createdSecondStamp, i);
    }

    /**
     * Returns null when no user is logged in. Without a download record for this book and user,
     * the state has size 0, auth start 0 and the current time in milliseconds.
     */
    public BookPayInfo loadBookState(int bookId) throws SQLException {
        BookPayInfo result = null;
        if (MyApplication.instance.user != null) {
            DownloadInfo info = BookDownloadDao.getInstance().getDownloadInfo(bookId, MyApplication.instance.user.id);
            if (info != null) {
                result = new BookPayInfo(info.fileSize, info.authStart, info.timestamp);
            } else {
                result = new BookPayInfo(0, 0, System.currentTimeMillis());
            }
        }
        return result;
    }

    /**
     * Type 1 is a single book; any other type is cast to Series. Each book in the loop has its own
     * try, so a failure is only logged and the remaining books are still deleted.
     */
    private void deleteResourceFiles(ShelfItem item) {
        // The outer try catches failures outside the per-book tries, such as the Series cast or a
        // null book list.
        try {
            if (item.type == 1) {
                FileCopier.deleteBookFiles(item.item.id);
            } else {
                ArrayList<BookItem> list = ((Series) item.item).mBooks;
                for (int i = 0; i < list.size(); i++) {
                    try {
                        FileCopier.deleteBookFiles(list.get(i).id);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * As with file deletion, for a series a failing book is logged and the rest are still removed.
     */
    public void deleteResource(ShelfItem item) {
        if (item.type == 1) {
            try {
                BookDownloadDao.getInstance().removeBookData(item.item.id);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        } else {
            try {
                ArrayList<BookItem> list = ((Series) item.item).mBooks;
                for (BookItem b : list) {
                    try {
                        BookDownloadDao.getInstance().removeBookData(b.id);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Delete resource synchronously
     *
     * @param lock acquire global download lock first
     */
    public void deleteResourceSync(ShelfItem delTarget, boolean lock) {
        if (lock) {
            // Locks the queue manager's lock field, which is a different monitor from the manager
            // instance that BookSyncTask holds.
            synchronized (DownloadQueueManager.getInstance().lock) {
                deleteResourceFiles(delTarget);
            }
        } else {
            deleteResourceFiles(delTarget);
        }
    }

    public void releaseCache() {
        // Runs on the calling thread and hands false to the queue's submitRefresh.
        DownloadQueueManager.getInstance().submitRefresh(false);
    }

    public void deleteFile(final String path) {
        MyApplication.instance.executor.execute(new DeleteFilePathTask(this, path));
    }

    public void saveEpubChapter(EpubChapter chapterItem, int bookId, int flag) {
        MyApplication.instance.executor.execute(new SaveEpubChapterTask(this, bookId, chapterItem, flag));
    }

    public void refreshCache(ArrayList<BookItem> resourceList) {
        MyApplication.instance.executor.execute(new RefreshCacheListTask(this, resourceList));
    }

    public void updateEpubChapters(final ArrayList<BookmarkItem> chapters, final int n, int sub, PageTextProvider epubPagerHolder, int bookId, int classify) {
        // The arguments are reordered for the task constructor: n, then the text provider, then
        // sub.
        MyApplication.instance.executor.execute(new UpdateEpubChaptersTask(this, chapters, n, epubPagerHolder, sub, bookId, classify));
    }

    /**
     * Runs synchronously. BookSyncTask calls it for a type 1 entry while holding the queue
     * manager's monitor. Does nothing without a user.
     */
    public void refreshCacheFor(int id) {
        if (MyApplication.instance.user != null) {
            DownloadQueueManager.getInstance().restartTask(id, MyApplication.instance.user.id);
        }
    }

    public void updateBookState(int id, int state) {
        // state is passed on as the type argument of downloadNow; syncResource supplies the book's
        // level.
        MyApplication.instance.executor.execute(new RefreshCacheTask(this, id, state));
    }

    public void updateBookStatus(int bookId, int classify, int value) {
        // Queues SetBookStatusTask, which adds a bookmark; setBookStatus below queues
        // SetBookStateTask, which deletes one.
        MyApplication.instance.executor.execute(new SetBookStatusTask(this, classify, bookId, value));
    }

    public void asyncSync(ShelfItem item) {
        MyApplication.instance.executor.execute(new BookSyncTask(this, item));
    }

    public void markBookRead(int bookId, int classify) {
        // The task calls updateBgmPlayState with the book id and classify.
        MyApplication.instance.executor.execute(new ResetBookTask(this, bookId, classify));
    }

    public void setBookStatus(int bookId, int classify, int value) {
        MyApplication.instance.executor.execute(new SetBookStateTask(this, classify, bookId, value));
    }

    /**
     * Offline, only a short toast is shown from the calling thread. Online, a type 1 item posts a
     * download of the book at its level, and any other type queues the series books, each through
     * another executor task. Exceptions such as a failed cast are printed, not sent to
     * ErrorLogger.
     */
    public void syncResource(ShelfItem item) {
        if (ApiClient.isNetworkConnected()) {
            try {
                if (item.type == 1) {
                    updateBookState(item.item.id, ((BookItem) item.item).level);
                } else {
                    refreshCache(((Series) item.item).mBooks);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(MyApplication.instance, R.string.sts_14022, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the caller's thread and may touch the database. Flags 0, 1, 2 and 4 check the files
     * named in their branches, flag 3 keeps the default true, and any other flag gives false. A
     * SQLException or AppException also gives false; other exceptions reach the caller.
     */
    public boolean checkResource(int id, int purchaseFlag) {
        boolean downloaded = true;
        try {
            if (purchaseFlag == 0) {
                downloaded = hasAllPages(id);
            } else if (purchaseFlag == 1) {
                downloaded = hasBookFile(id);
            } else if (purchaseFlag == 2) {
                downloaded = hasResourceFile(id);
            } else if (purchaseFlag == 3) {
                // nothing to check, treated as downloaded
            } else if (purchaseFlag == 4) {
                downloaded = hasResourceFile(id);
            } else {
                downloaded = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } catch (AppException e) {
            e.printStackTrace();
            return false;
        }
        return downloaded;
    }
}

/*
 * Runs a single-slot download pipeline for books and courses. The singleton keeps a pending queue,
 * a waiting queue and one DownloadThread slot; the last entry of the pending queue is the next
 * task to run, and waiting entries are merged in later. Requests enter through downloadNow,
 * enqueueItems or enqueueTask. startOrSave then either hands a task to BookDataLoader for book
 * data or marks it waiting and fetches book info. Callbacks such as prepareTask and advanceLesson
 * start the worker for the tail task, and removal paths stop the worker and call scheduleNext.
 * Every status change is written through BookDownloadDao and announced with an Intent via
 * BroadcastHelper, and the submit methods push work onto the application executor.
 */
package com.bravano.vvportal.download;

import android.content.Intent;
import android.text.TextUtils;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.database2.DatabaseManager;
import com.bravano.vvportal.download2.BookDataLoader;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.prefs.StateChecks;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.pdf.download.BookConfig;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.download.FileInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Both Vector queues hold DownloadInfo untyped, so every read casts. addToQueue, addToWaiting and
 * isInQueue test membership by equals through contains and remove, while the lookups and removals
 * by id compare bookId.
 */
public class DownloadQueueManager {
    /**
     * The outer null check skips locking once the instance exists, and the inner check under the
     * class monitor stops two racing threads from both constructing one.
     */
    public static DownloadQueueManager getInstance() {
        if (instance == null) {
            synchronized (DownloadQueueManager.class) {
                if (instance == null)
                    instance = new DownloadQueueManager();
            }
        }
        return instance;
    }

    /**
     * The last element is the next task to run: isHeadTask, getLastTask and scheduleNext all read
     * index size-1. addToQueue appends opened tasks there and pushes other tasks to index 0.
     */
    Vector pendingQueue = new Vector();
    public final Object lock = new Object();
    /**
     * Null when no worker is set. stopWorker always nulls it and startWorker or startTask replace
     * it, so currentTask returns null between tasks.
     */
    DownloadThread downloadThread;
    /**
     * Filled by addToWaiting and drained into pendingQueue by processWaiting, which clears it
     * afterwards.
     */
    Vector waitingQueue = new Vector();

    private DownloadQueueManager() {
    }

    /**
     * 下载
     */
    public synchronized void downloadNow(int bookId, int pageNo, int timestamp, boolean isOpened, boolean encrypted) {
        // The database stays open for the whole call, and closeAll in finally runs on success and
        // on failure alike.
        DatabaseManager.getInstance().openAll();
        try {

            // 查询数据库
            DownloadInfo downloadInfo = BookDownloadDao.getInstance().getOrCreateDownloadInfo(bookId, pageNo, encrypted, isOpened);

            // 查找正在下载的任务
            DownloadInfo currentTask = currentTask();
            // When the worker is already on this bookId, no second entry is queued. The request's
            // flags are merged into the running task, and releaseTask then clears its openFlag,
            // broadcasting stop-load for the opened book if it was set.
            if (currentTask != null) {
                // 如果是同一本书
                if (currentTask.bookId == bookId) {
                    syncFlags(downloadInfo, currentTask);
                    releaseTask(currentTask);
                } else {
                    // A different book goes through enqueueTask, which places the record at the
                    // tail and starts or saves it.
                    enqueueTask(downloadInfo);
                }
            } else {
                // With no worker set, the request is queued the same way as a different book.
                enqueueTask(downloadInfo);
            }
        } catch (Exception e) {
            // On any failure the book's loader is told to stop. restartTask then empties the item
            // lists and removes the book, stopping the worker and scheduling the next task when it
            // was the current one.
            ErrorLogger.log(e);
            BroadcastHelper.sendStopLoadNotOpenBook(bookId);
            // restart
            restartTask(bookId, timestamp);
        } finally {
            DatabaseManager.getInstance().closeAll();
        }
    }

    /**
     * Flags are only turned on here: encryption is sticky. An open request sets openFlag on queued
     * entries of the current book and clears it on every other queued entry.
     */
    private synchronized void syncFlags(DownloadInfo downloadInfo, DownloadInfo currentTask) {
        if (downloadInfo.encrypted) {
            currentTask.encrypted = true;
        }

        if (downloadInfo.openFlag) {
            for (Object t : pendingQueue) {
                ((DownloadInfo) t).openFlag = ((DownloadInfo) t).bookId == currentTask.bookId;
            }
            currentTask.openFlag = true;
        }
    }

    /**
     * 加入下载队列
     */
    private synchronized void enqueueTask(DownloadInfo downloadInfo) throws SQLException {
        // An opened request refreshes each queued entry of the same book through copyFrom and
        // clears openFlag on entries of every other book.
        if (downloadInfo.openFlag) {
            for (Object t : pendingQueue) {
                if (((DownloadInfo) t).bookId == downloadInfo.bookId) {
                    ((DownloadInfo) t).copyFrom(downloadInfo);
                } else {
                    ((DownloadInfo) t).openFlag = false;
                }
            }
        }
        // Appended at the tail after any equal entry is removed, so the new task becomes the head
        // that scheduleNext and isHeadTask look at.
        addToQueue(downloadInfo, true);
        startOrSave(downloadInfo);
    }

    /**
     * restart
     */
    public synchronized void restartTask(int bookId, int timestamp) {
        // Clearing the item lists first keeps the failed run's contents from surviving.
        // fromQueueList false keeps any waitingQueue entry and skips the mobile-data check in
        // resumeAfterStop.
        clearLists();
        removeTask(bookId, timestamp, false);
    }

    private synchronized void startOrSave(DownloadInfo downloadInfo) throws SQLException {
        // fileType 0 goes straight to BookDataLoader.downloadBook. Any other value goes through
        // requeueTask, which writes status (1, 0), resets the record to fileType 1 and state 0,
        // and lets saveTask call downloadBookInfo.
        if (downloadInfo.fileType == 0) {
            BookDataLoader.getInstance().downloadBook(downloadInfo);
        } else {
            requeueTask(downloadInfo);
        }
    }

    /**
     * prepareTask later flips the in-memory pair to fileType 0, state 1, which is what routes the
     * next startOrSave to downloadBook.
     */
    private void requeueTask(DownloadInfo downloadInfo) throws SQLException {
        BookDownloadDao.getInstance().updateDownloadStatus(downloadInfo.bookId, 1, 0);
        downloadInfo.fileType = 1;
        downloadInfo.state = 0;
        saveTask(downloadInfo);
    }

    /**
     * 取消下载
     */
    public synchronized void removeTask(int bookId, int timestamp, boolean fromQueueList) {
        // stopTask runs first even when the book is in neither queue, so the stored status and the
        // download_stop broadcast do not depend on queue membership.
        try {
            stopTask(bookId, timestamp);
            // 从等待队列中移除
            DownloadInfo t = removeFromQueue(bookId);
            // Only removals coming from the queue list also drop the book from waitingQueue, and
            // only they enable the mobile-data check in resumeAfterStop.
            if (fromQueueList) {
                // 删除
                removeFromWaiting(bookId);
            }

            // The worker is stopped and the next task scheduled only when the book was in
            // pendingQueue and is either the running book or nothing runs. Removing a non-current
            // queued book leaves the worker alone.
            if (t != null) {
                // 获取当前任务
                DownloadInfo currentTask = currentTask();
                if (currentTask != null) {
                    if (currentTask.bookId == bookId) {
                        resumeAfterStop(fromQueueList);
                    }
                } else {
                    resumeAfterStop(fromQueueList);
                }
            }
        } catch (SQLException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Skipped when both the book files and its PDF pages are recorded as downloaded. A completed
     * book therefore never falls back to status 2, and clearOfflineFlag is not applied to it.
     */
    final void stopTask(int bookId, int timestamp) throws SQLException {
        if (!(BookDownloadDao.getInstance().isBookDownloadCompleted(bookId) && BookDownloadDao.getInstance().isPdfPagesDownloaded(bookId))) {
            BookDownloadDao.getInstance().updatePdfStatus(bookId, timestamp, 2);
            BookDownloadDao.getInstance().clearOfflineFlag(bookId, timestamp);
            sendDownloadBroadcast("download_stop", bookId, 0);
        }
    }

    /**
     * Writes status 3 and progress 100 for the book/timestamp pair, then broadcasts download_ok
     * carrying progress 0.
     */
    private void finishTask(int bookId, int timestamp) throws SQLException {
        BookDownloadDao.getInstance().updatePdfStatus(bookId, timestamp, 3);
        BookDownloadDao.getInstance().updatePdfProgress(bookId, timestamp, 100);
        sendDownloadBroadcast("download_ok", bookId, 0);
    }

    /**
     * Returns right after the first match, so the size captured before removal is never used on a
     * shrunk list. Only the first entry with this bookId is removed, and null means none was
     * queued.
     */
    private synchronized DownloadInfo removeFromQueue(int bookId) {
        int l = pendingQueue.size();
        for (int i = 0; i < l; i++) {
            DownloadInfo downloadInfo = (DownloadInfo) pendingQueue.get(i);
            if (downloadInfo.bookId == bookId)
                return (DownloadInfo) pendingQueue.remove(i);
        }
        return null;
    }

    /**
     * The same first-match removal as removeFromQueue, applied to waitingQueue.
     */
    private DownloadInfo removeFromWaiting(int bookId) {
        int l = waitingQueue.size();
        for (int i = 0; i < l; i++) {
            DownloadInfo downloadInfo = (DownloadInfo) waitingQueue.get(i);
            if (downloadInfo.bookId == bookId)
                return (DownloadInfo) waitingQueue.remove(i);
        }
        return null;
    }

    /**
     * stopWorker(1) routes an active course task through dispatchStatus rather than
     * setStatusRemote.
     */
    private synchronized void resumeAfterStop(boolean fromQueueList) {
        // 停止任务
        stopWorker(1);
        boolean isNeedNext = true; // default true
        // Only queue-list removals check the mobile-data setting. When getNetworkType returns 1
        // and allowMobileDownload is off, the worker stays stopped and nothing new is scheduled.
        if (fromQueueList) {
            if (ApiClient.getNetworkType() == 1 && !MyApplication.instance.allowMobileDownload) {
                isNeedNext = false;
            }
        }
        if (isNeedNext)
            // 执行下一个
            scheduleNext();
    }

    /**
     * The same as resumeAfterStop(false): stop the worker and always schedule the next task.
     */
    private synchronized void refreshQueue() {
        resumeAfterStop(false);
    }

    /**
     * Merges waitingQueue into pendingQueue in three passes. It first detects any opened queued
     * task, then copies flags from queued entries onto waiting entries of the same book, then
     * enqueues each waiting entry.
     */
    private synchronized void processWaiting() {
        int l;
        if ((l = waitingQueue.size()) > 0) { // 判断队內若有等待的任务
            int pl = pendingQueue.size();
            boolean isOpenTaskInQueue = false;
            for (int i = 0; i < pl; i++) {
                DownloadInfo downloadInfo = (DownloadInfo) pendingQueue.get(i);
                if (downloadInfo.openFlag) {
                    isOpenTaskInQueue = true;
                    break;
                }
            }
            // If any queued task is opened, each waiting task loses openFlag unless a queued entry
            // of the same book hands its own flag back. Encryption is only ever added, and with an
            // empty pendingQueue the waiting flags stay unchanged.
            for (int i = 0; i < pl; i++) {
                DownloadInfo inQueue = (DownloadInfo) pendingQueue.get(i);
                for (int j = 0; j < l; j++) {
                    DownloadInfo cur = (DownloadInfo) waitingQueue.get(j);
                    if (isOpenTaskInQueue) {
                        cur.openFlag = false;
                    }
                    if (inQueue.bookId == cur.bookId) {
                        if (inQueue.encrypted) cur.encrypted = true;
                        cur.openFlag = inQueue.openFlag;
                    }
                }
            }
            // Opened waiting tasks go to the tail and run next, while the rest are inserted at
            // index 0. A failure on one entry is logged and the loop continues with the others.
            for (int i = 0; i < l; i++) {
                DownloadInfo downloadInfo = (DownloadInfo) waitingQueue.get(i);
                try {
                    markPrepared(downloadInfo);
                    if (downloadInfo.openFlag) {
                        addToQueue(downloadInfo, true);
                    } else {
                        addToQueue(downloadInfo, false);
                    }
                    waitTask(downloadInfo.fileSize, downloadInfo.bookId, downloadInfo.bodyStart);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
            // Cleared even when some entries failed, so a failed entry is not retried from here.
            waitingQueue.clear();
        }
    }

    /**
     * Acts only when authStart is 0. It sets authStart to 3 in memory before storing it as PDF
     * progress keyed by bodyStart, so after a failed write the in-memory value is already 3 and
     * later calls skip it.
     */
    public void markPrepared(DownloadInfo downloadInfo) {
        if (downloadInfo.authStart == 0) {
            try {
                downloadInfo.authStart = 3;
                BookDownloadDao.getInstance().updatePdfProgress(downloadInfo.bookId, downloadInfo.bodyStart, downloadInfo.authStart);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets status 4 and broadcasts download_wait only while the book is in pendingQueue and its
     * fileSize is not 3, the value updateFinishState gives finished tasks.
     */
    private void waitTask(int fileSize, int bookId, int timestamp) throws SQLException {
        if (isQueued(bookId) && fileSize != 3) {
            BookDownloadDao.getInstance().updatePdfStatus(bookId, timestamp, 4);
            sendDownloadBroadcast("download_wait", bookId, 0);
        }
    }

    /**
     * Progress 0 is broadcast only for pageNo 0 tasks. waitTask runs before downloadBookInfo, so a
     * task not yet in pendingQueue is not marked waiting. A database failure stops loading and
     * removes the task via restartTask.
     */
    private void saveTask(DownloadInfo downloadInfo) {
        try {
            markPrepared(downloadInfo);
            if (downloadInfo.pageNo == 0)
                broadcastPdfProgress(downloadInfo.bookId, 0);
            waitTask(downloadInfo.fileSize, downloadInfo.bookId, downloadInfo.bodyStart);
            BookDataLoader.getInstance().downloadBookInfo(downloadInfo);
        } catch (SQLException e) {
            ErrorLogger.log(e);
            BroadcastHelper.sendStopLoadNotOpenBook(downloadInfo.bookId);
            restartTask(downloadInfo.bookId, downloadInfo.bodyStart);
        }
    }

    /**
     * 获取当前任务
     */
    public synchronized DownloadInfo currentTask() {
        // Reads the task from the live worker, so the result follows what
        // DownloadThread.getDownloadInfo reports and is null after stopWorker.
        return downloadThread != null ? downloadThread.getDownloadInfo() : null;
    }

    /**
     * Compares bookId with the last pendingQueue element rather than identity, so any record for
     * the same book counts as head. An empty queue gives false.
     */
    public synchronized boolean isHeadTask(DownloadInfo downloadInfo) {
        int i = pendingQueue.size() - 1;
        if (i >= 0) {
            DownloadInfo info = (DownloadInfo) pendingQueue.get(i);
            return info.bookId == downloadInfo.bookId;
        }
        return false;
    }

    /**
     * Null on an empty queue; callers treat the result as the next task to run.
     */
    private synchronized DownloadInfo getLastTask() {
        int i = pendingQueue.size() - 1;
        if (i >= 0)
            return (DownloadInfo) pendingQueue.get(i);
        else return null;
    }

    /**
     * Matches by bookId, so any record for the book counts, whether or not it is the same object.
     */
    private boolean isQueued(int bookId) {
        for (Object aPendingQueue : pendingQueue) {
            DownloadInfo info = (DownloadInfo) aPendingQueue;
            if (info.bookId == bookId) return true;
        }
        return false;
    }

    /**
     * Returns the first pendingQueue entry for the book without removing it, or null.
     */
    public DownloadInfo findPendingTask(int bookId) {
        int l = pendingQueue.size();
        for (int i = 0; i < l; i++) {
            DownloadInfo downloadInfo = (DownloadInfo) pendingQueue.get(i);
            if (downloadInfo.bookId == bookId)
                return (DownloadInfo) pendingQueue.get(i);
        }
        return null;
    }

    /**
     * Returns the first waitingQueue entry for the book without removing it, or null.
     */
    public DownloadInfo findWaitingTask(int bookId) {
        int l = waitingQueue.size();
        for (int i = 0; i < l; i++) {
            DownloadInfo downloadInfo = (DownloadInfo) waitingQueue.get(i);
            if (downloadInfo.bookId == bookId)
                return (DownloadInfo) waitingQueue.get(i);
        }
        return null;
    }

    /**
     * 启动任务
     */
    private void advanceTask(int taskId) {
        // Stops the worker only if it runs a different book. The running task is then marked
        // prepared and waiting either way, and nothing happens when no worker is set.
        DownloadInfo currentTask = currentTask();
        if (currentTask != null) {
            if (currentTask.bookId != taskId) {
                stopWorker(1);
            }
            try {
                markPrepared(currentTask);
                waitTask(currentTask.fileSize, currentTask.bookId, currentTask.bodyStart);
            } catch (SQLException e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * stopWorker(2) runs first, cancelling any worker still set and giving an active course task
     * setStatusRemote, before the new thread starts for this task.
     */
    private void startWorker(DownloadInfo downloadInfo) {
        stopWorker(2);
        downloadThread = new DownloadThread(downloadInfo);
        downloadThread.start();
    }

    /**
     * Unlike startWorker, the task is rebuilt from the database as not opened and appended at the
     * tail before its thread starts. On SQLException the old worker is already stopped and
     * downloadThread stays null.
     */
    void startTask(int bookId, int timestamp, boolean encrypted) {
        stopWorker(2);
        DownloadInfo dbInfo;
        try {
            // 在数据库检索该条记录
            dbInfo = BookDownloadDao.getInstance().getOrCreateDownloadInfo(bookId, timestamp, encrypted, false);
            downloadThread = new DownloadThread(dbInfo);
            addToQueue(dbInfo, true); // 加入下载队列
            downloadThread.start();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * False when no worker is set; otherwise it returns what DownloadThread.isRunning reports.
     */
    public boolean isWorkerAlive() {
        return downloadThread != null && downloadThread.isRunning();
    }

    /**
     * 处理等待队列后, 从数据库刷新队尾任务并启动
     */
    public synchronized void scheduleNext() {
        processWaiting();
        DownloadInfo downloadInfo = getLastTask();
        if (downloadInfo != null) {
            try {
                // Only state, fileType, fileSize, authStart and timestamp are refreshed from the
                // stored record. The queued object itself is kept, so its flags and queue position
                // survive. On a database error the book is removed via restartTask.
                DownloadInfo dbInfo = BookDownloadDao.getInstance().getOrCreateDownloadInfo(downloadInfo.bookId, downloadInfo.pageNo,
                        downloadInfo.encrypted, downloadInfo.openFlag);
                downloadInfo.state = dbInfo.state;
                downloadInfo.fileType = dbInfo.fileType;
                downloadInfo.fileSize = dbInfo.fileSize;
                downloadInfo.authStart = dbInfo.authStart;
                downloadInfo.timestamp = dbInfo.timestamp;
                // The refreshed fileType decides the route: 0 starts downloadBook, and any other
                // value saves the task as waiting.
                startOrSave(downloadInfo);
            } catch (SQLException e) {
                ErrorLogger.log(e);
                restartTask(downloadInfo.bookId, downloadInfo.bodyStart);
            }
        }
    }

    /**
     * Removing by equals first keeps a task from appearing twice. Example: queue [A, B] plus an
     * opened C gives [A, B, C], so C runs next, while an unopened C gives [C, A, B].
     */
    private synchronized void addToQueue(DownloadInfo downloadInfo, boolean isOpened) {
        if (pendingQueue.contains(downloadInfo)) {
            pendingQueue.remove(downloadInfo);
        }
        if (isOpened)
            pendingQueue.add(downloadInfo);
        else
            pendingQueue.add(0, downloadInfo);
    }

    /**
     * 停止当前下载线程
     * @param stopStatus 状态
     */
    public synchronized void stopWorker(int stopStatus) {
        if (downloadThread != null) {
            // The worker is signalled to cancel before its task is read and its stored statuses
            // are rewritten.
            downloadThread.cancel();

            DownloadInfo downloadInfo = downloadThread.getDownloadInfo();

            // 下载过程中
            boolean isDownloading = downloadInfo != null && StateChecks.isType2To4(downloadInfo.pageNo);

            // Only tasks whose pageNo passes isType2To4 get extra database writes. Status 2 always
            // uses setStatusRemote, and any other value uses dispatchStatus by pageNo.
            if (isDownloading) {
                try {
                    if (stopStatus == 2) {
                        setStatusRemote(downloadInfo.bookId);
                    } else {
                        dispatchStatus(downloadInfo.bookId, downloadInfo.pageNo);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // Cleared even when no worker existed, so currentTask is null after every call.
        downloadThread = null;
    }

    /**
     * pageNo 3 pauses video media, and 2 sets lesson status 4 where it was 1. Any other value,
     * including 4 from stopWorker, pauses course lessons.
     */
    private void dispatchStatus(int bookId, int pageNo) throws SQLException {
        if (pageNo == 3) {
            BookDownloadDao.getInstance().pauseVideoMedia(bookId);
        } else if (pageNo == 2) {
            BookDownloadDao.getInstance().updateLessonStatusByStatus(4, bookId, 1);
        } else {
            BookDownloadDao.getInstance().pauseCourseLessons(bookId);
        }
    }

    /**
     * The same write as the pageNo 2 branch of dispatchStatus, applied to every course page type
     * when the stop comes from starting a new worker.
     */
    private void setStatusRemote(int bookId) throws SQLException {
        BookDownloadDao.getInstance().updateLessonStatusByStatus(4, bookId, 1);
    }

    /**
     * Public lists filled by reloadLists from the worker's own lists and emptied by clearLists,
     * restartTask and cancelAll.
     */
    public ArrayList finishedItems = new ArrayList();
    public ArrayList unfinishedItems = new ArrayList();

    /**
     * Runs LoadPageTask for the book on the application executor, so the call returns before the
     * work is done.
     */
    public void submitAsyncRefresh(final int bookId, final boolean encrypted, final int userId) {
        MyApplication.instance.executor.execute(new LoadPageTask(this, bookId));
    }

    final void clearLists() {
        finishedItems.clear();
        unfinishedItems.clear();
    }

    /**
     * Replaces both lists with the contents of the current worker's lists. It reads downloadThread
     * directly, so a worker must be set when it is called.
     */
    final void reloadLists() {
        clearLists();
        if (!downloadThread.finishedItems.isEmpty())
            finishedItems.addAll(downloadThread.finishedItems);
        if (!downloadThread.unfinishedItems.isEmpty())
            unfinishedItems.addAll(downloadThread.unfinishedItems);
    }

    /**
     * The argument order changes on the way in: userId and episode move to the end of the
     * RenderPagesTask constructor.
     */
    public void submitAsyncBatch(final int eTextId, final int userId, final boolean episode, final ArrayList openData
            , final ArrayList mediaData, final ArrayList freeData, final ArrayList imageData) {
        MyApplication.instance.executor.execute(new RenderPagesTask(this, eTextId, openData, mediaData, freeData, imageData, userId, episode));
    }

    public void submitNewAsync(final int bookId, final int episode, final boolean encrypted) {
        MyApplication.instance.executor.execute(new PageFlagTask(this, bookId, episode, encrypted));
    }

    public void submitResumeAsync(final int bookId, final int episode, final boolean encrypted) {
        MyApplication.instance.executor.execute(new PageSeekTask(this, bookId, episode, encrypted));
    }

    public void submitProgressAsync(final int bookId, final int episode) {
        MyApplication.instance.executor.execute(new SyncPageTask(this, bookId, episode));
    }

    public void submitStatusAsync(final int bookId, final int episode) {
        MyApplication.instance.executor.execute(new PageStateTask(this, bookId, episode));
    }

    /**
     * PageRangeTask receives userId, status and fileNo before episode, an order unlike this
     * method's parameters.
     */
    public void submitAsyncTask(final int bookId, final int episode, final boolean encrypted, final int userId, final int status, final int fileNo) {
        MyApplication.instance.executor.execute(new PageRangeTask(this, bookId, userId, status, fileNo, episode, encrypted));
    }

    public void submitAsyncStart(final int bookId, final int episode, final int userId, final boolean encrypted, final int status) {
        // PageOperationTask takes episode first, then userId and bookId.
        MyApplication.instance.executor.execute(new PageOperationTask(this, episode, userId, bookId, status, encrypted));
    }


    /**
     * userId -1 leaves everything untouched. Any other id clears the item lists at once and clears
     * that user's tasks later on the executor.
     */
    public void cancelAll(int userId) {
        if (userId != -1) {
            clearLists();
            MyApplication.instance.executor.execute(new ClearUserTasksTask(this, userId));
        }
    }

    /**
     * The status is written before the broadcast, and a SQLException skips the broadcast. Each
     * lesson method below follows this pattern with its own status: start 1, wait 4, stop 2, error
     * 5, ok 3.
     */
    public void broadcastStart(int bookId, int episode) throws SQLException {
        BookDownloadDao.getInstance().updateLessonStatus(1, bookId, episode);
        Intent intent = new Intent("lesson_download_start");
        intent.putExtra("KEY_PARAM_COURSE_ID", bookId);
        intent.putExtra("KEY_PARAM_LESSON_NO", episode);
        BroadcastHelper.sendBroadcast(intent);
    }

    public void broadcastWait(int bookId, int episode) throws SQLException {
        BookDownloadDao.getInstance().updateLessonStatus(4, bookId, episode);
        Intent intent = new Intent("lesson_download_wait");
        intent.putExtra("KEY_PARAM_COURSE_ID", bookId);
        intent.putExtra("KEY_PARAM_LESSON_NO", episode);
        BroadcastHelper.sendBroadcast(intent);
    }

    public void broadcastStop(int bookId, int episode) throws SQLException {
        BookDownloadDao.getInstance().updateLessonStatus(2, bookId, episode);
        Intent intent = new Intent("lesson_download_stop");
        intent.putExtra("KEY_PARAM_COURSE_ID", bookId);
        intent.putExtra("KEY_PARAM_LESSON_NO", episode);
        BroadcastHelper.sendBroadcast(intent);
    }

    public void broadcastFailure(int bookId, int episode) throws SQLException {
        BookDownloadDao.getInstance().updateLessonStatus(5, bookId, episode);
        Intent intent = new Intent("lesson_download_error");
        intent.putExtra("KEY_PARAM_COURSE_ID", bookId);
        intent.putExtra("KEY_PARAM_LESSON_NO", episode);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Also stores progress 100, so storage shows full progress once the lesson completes.
     */
    public void broadcastOk(int bookId, int episode) throws SQLException {
        BookDownloadDao.getInstance().updateLessonStatus(3, bookId, episode);
        BookDownloadDao.getInstance().updateLessonProgress(bookId, episode, 100);
        Intent intent = new Intent("lesson_download_ok");
        intent.putExtra("KEY_PARAM_COURSE_ID", bookId);
        intent.putExtra("KEY_PARAM_LESSON_NO", episode);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Stored and sent as given with no clamping, unlike broadcastPdfProgress.
     */
    public void broadcastProgress(int bookId, int episode, int progress) throws SQLException {
        BookDownloadDao.getInstance().updateLessonProgress(bookId, episode, progress);
        Intent intent = new Intent("lesson_download_update_progress");
        intent.putExtra("KEY_PARAM_COURSE_ID", bookId);
        intent.putExtra("KEY_PARAM_LESSON_NO", episode);
        intent.putExtra("KEY_PARAM_LESSON_PROGRESS", progress);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * 保存媒体下载状态, 并按状态发送广播
     */
    public void broadcastMediaStatus(int status, int bookId, int mediaId) throws SQLException {
        BookDownloadDao.getInstance().updateMediaFileState(status, bookId, mediaId);
        // Uses the same status-to-action mapping as the lesson methods, but with book and media id
        // extras. An unmapped status such as 0 or 6 is still saved yet sends no broadcast.
        String action = "";
        switch (status) {
            case 1:
                action = "lesson_download_start";
                break;
            case 2:
                action = "lesson_download_stop";
                break;
            case 3:
                action = "lesson_download_ok";
                break;
            case 4:
                action = "lesson_download_wait";
                break;
            case 5:
                action = "lesson_download_error";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent(action);
            intent.putExtra("KEY_BOOK_ID", bookId);
            intent.putExtra("KEY_MEDIA_ID", mediaId);
            BroadcastHelper.sendBroadcast(intent);
        }
    }

    /**
     * Ignored unless the task is in pendingQueue by equals. Unfinished tasks in state 0 go back
     * through saveTask; the others are marked waiting, get page-type status writes and start if
     * they are head.
     */
    public synchronized void advanceLesson(DownloadInfo downloadInfo) throws SQLException {
        if (isInQueue(downloadInfo)) {
            // A finished task with pageNo 0 either leaves the queue (out-of-lesson case, notified
            // with outLesson true) or, if head, starts and releases its open flag; so does a finished
            // EPUB (pageNo 1). Finished tasks of other page types do nothing here.
            if (downloadInfo.fileSize == 3) {
                if (downloadInfo.pageNo == 0 || downloadInfo.pageNo == 1) {
                    if (BookDownloadDao.getInstance().isBookDownloadCompleted(downloadInfo.bookId) && BookDownloadDao.getInstance().isPdfPagesDownloaded(downloadInfo.bookId)) {
                        removeFromQueue(downloadInfo.bookId);
                        releaseTaskAndNotify(downloadInfo, true);
                    } else {
                        runIfHead(downloadInfo);
                        releaseTask(downloadInfo);
                    }
                }
            } else {
                // State 0 is the value requeueTask leaves, so such a task goes back through
                // saveTask and downloadBookInfo.
                if (downloadInfo.state == 0) {
                    saveTask(downloadInfo);
                } else {

                    // The fixed 10 matches the progress prepareTask broadcasts for pageNo 0 books.
                    if (downloadInfo.pageNo == 0)
                        broadcastPdfProgress(downloadInfo.bookId, 10);

                    try {
                        markPrepared(downloadInfo);
                        waitTask(downloadInfo.fileSize, downloadInfo.bookId, downloadInfo.bodyStart);
                        if (StateChecks.isType2To4(downloadInfo.pageNo)) {
                            syncStatus(downloadInfo);
                        } else if (downloadInfo.pageNo == 0) {
                            setDownloadFlag(downloadInfo);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // Runs even if the status writes failed, since their exception is caught
                    // above.
                    runIfHead(downloadInfo);
                }
            }
        }
    }

    /**
     * Membership by equals, unlike the bookId scans used elsewhere.
     */
    private boolean isInQueue(DownloadInfo downloadInfo) {
        return pendingQueue.contains(downloadInfo);
    }

    /**
     * Order matters: advanceTask stops a worker on another book, startWorker replaces the worker
     * with one for this task, and releaseTask clears openFlag with a stop-load broadcast. Non-head
     * tasks are left queued untouched.
     */
    private void runIfHead(DownloadInfo downloadInfo) {
        if (isHeadTask(downloadInfo)) {
            advanceTask(downloadInfo.bookId);
            startWorker(downloadInfo);
            releaseTask(downloadInfo);
        }
    }

    public void releaseTask(DownloadInfo downloadInfo) {
        releaseTaskAndNotify(downloadInfo, false);
    }

    /**
     * Broadcasts only when openFlag was set, and clears the flag first, so repeated calls notify
     * once.
     */
    public void releaseTaskAndNotify(DownloadInfo downloadInfo, boolean outLesson) {
        if (downloadInfo.openFlag) {
            downloadInfo.openFlag = false;
            BroadcastHelper.sendStopLoadOpenBook(downloadInfo, outLesson);
        }
    }

    /**
     * Stores download status (0, 1) for the book; errors are printed, not rethrown.
     */
    private void setDownloadFlag(DownloadInfo downloadInfo) {
        try {
            if (downloadInfo.encrypted) {
                BookDownloadDao.getInstance().updateDownloadStatus(downloadInfo.bookId, 0, 1);
            } else {
                BookDownloadDao.getInstance().updateDownloadStatus(downloadInfo.bookId, 0, 1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encryption takes precedence: an encrypted task resets course lesson status even for pageNo 3
     * or 4. Otherwise pageNo picks the update, and other values write nothing.
     */
    private void syncStatus(DownloadInfo downloadInfo) {
        try {
            if (downloadInfo.encrypted || downloadInfo.pageNo == 2) {
                BookDownloadDao.getInstance().resetCourseLessonStatus(downloadInfo.bookId);
            } else if (downloadInfo.pageNo == 3) {
                BookDownloadDao.getInstance().updateLessonStatusByStatus(4, downloadInfo.bookId, 1);
            } else if (downloadInfo.pageNo == 4) {
                BookDownloadDao.getInstance().setLessonsWaiting(downloadInfo.bookId);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void broadcastPdfProgress(final int bookId, final int progress) {
        // Caps progress at 100; values below 0 pass through unchanged.
        sendDownloadBroadcast("download_pdf_loading_update_progress", bookId, progress > 100 ? 100 : progress);
    }

    public void broadcastError(final int bookId) {
        sendDownloadBroadcast("download_error", bookId, 0);
    }

    /**
     * 更新下载进度
     */
    public void updateDownloadProgress(int line, int bookId, int timestamp, int progress) throws SQLException {
        if (line != 3) {
            BookDownloadDao.getInstance().updatePdfProgress(bookId, timestamp, progress);
            sendDownloadBroadcast("download_update_progress", bookId, progress);
        }
    }

    /**
     * 广播
     * @param broadcastId id
     * @param progress 进度
     */
    private void sendDownloadBroadcast(String broadcastId, int pageNo, int progress) {
        // Every caller in this class passes a bookId as the second argument, so key_download_id
        // carries the book id.
        Intent intent = new Intent(broadcastId);
        intent.putExtra("key_download_id", pageNo);
        intent.putExtra("key_download_progress", progress);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * 设置为开始下载状态并发送广播
     */
    public void startDownload(int status, int bookId, int epnum) throws SQLException {
        // The same guard as waitTask: only queued books whose status is not 3 get status 1 and
        // download_start, with epnum used as the timestamp argument.
        if (isQueued(bookId) && status != 3) {
            BookDownloadDao.getInstance().updatePdfStatus(bookId, epnum, 1);
            sendDownloadBroadcast("download_start", bookId, 0);
        }
    }

    /**
     * Shares the lesson progress action but carries book and media ids and a float progress
     * instead of course and lesson extras.
     */
    public void broadcastVideoProgress(FileInfo fileInfo, float progress) {
        Intent intent = new Intent("lesson_download_update_progress");
        intent.putExtra("KEY_BOOK_ID", fileInfo.bookId);
        intent.putExtra("KEY_MEDIA_ID", fileInfo.mediaId);
        intent.putExtra("KEY_SINGLE_VIDEO_PROGRESS", progress);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Only fileState 0 sets an action. jumpType 1 picks the image action for fileType 4, 5 or 6
     * and the PDF action otherwise, and jumpType 2 picks the media action unless fileType is 8. In
     * every other case an Intent without an action is still passed to sendBroadcast.
     */
    public void broadcastJump(FileInfo fileInfo, int jumpType, int fileState) {
        Intent intent = new Intent();
        if (fileState == 0) {
            if (jumpType == 1) {
                if (fileInfo.fileType != 5
                        && fileInfo.fileType != 4
                        && fileInfo.fileType != 6) {
                    intent.setAction("com.bravano.vvportal.viewer.download.pdf.jump.over");
                    intent.putExtra("jumpPageNo", fileInfo.pageNo);
                } else {
                    intent.setAction("com.bravano.vvportal.viewer.download.img.jump.over");
                    intent.putExtra("jumpPageNo", fileInfo.pageNo);
                    intent.putExtra("jumpMediaId", fileInfo.mediaId);
                }
            } else if (jumpType == 2) {
                if (fileInfo.fileType != 8) {
                    intent.setAction("com.bravano.vvportal.viewer.download.media.jump.over");
                    intent.putExtra("jumpLinkId", fileInfo.linkId);
                    intent.putExtra("jumpEventType", fileInfo.eventType);
                }
            }
        }
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Re-adding a task moves it to the end instead of duplicating it, and processWaiting later
     * enqueues entries in this order.
     */
    protected synchronized void addToWaiting(DownloadInfo downloadInfo) {
        if (waitingQueue.contains(downloadInfo))
            waitingQueue.remove(downloadInfo);
        waitingQueue.add(downloadInfo);
    }

    /**
     * Only tasks already in pendingQueue are reset to fileType 1, state 0 and saved.
     */
    public synchronized void requeueIfQueued(DownloadInfo downloadInfo) throws SQLException {
        if (isInQueue(downloadInfo)) {
            requeueTask(downloadInfo);
        }
    }

    /**
     * Books with pageNo 0 or 1 take their timestamp from BookConfig.updateTime, and pageNo 2 to 4
     * use CourseInfo instead. Any other pageNo keeps its timestamp but is still switched to
     * fileType 0, state 1 and started if head.
     */
    public synchronized void prepareTask(DownloadInfo downloadInfo) {
        if (isInQueue(downloadInfo)) {
            try {
                boolean isHas = StateChecks.isType2To4(downloadInfo.pageNo);

                // book config
                if (downloadInfo.pageNo == 0 ||
                        downloadInfo.pageNo == 1) {
                    BookConfig config = BookDownloadDao.getInstance().getBookInfo(downloadInfo.bookId);
                    BookDownloadDao.getInstance().insertBookDownloadFiles(downloadInfo, config);
                    downloadInfo.timestamp = config.updateTime;
                    if (downloadInfo.pageNo == 0)
                        broadcastPdfProgress(downloadInfo.bookId, 10);
                }
                else if (isHas) {
                    // 获取时间戳
                    CourseInfo info = BookDownloadDao.getInstance().getCourseInfo(downloadInfo.bookId);
                    BookDownloadDao.getInstance().insertCourseDownloadFiles(downloadInfo.bookId, info);
                    downloadInfo.timestamp = info.updateTime;
                }

                // fileType 0 makes a later startOrSave call downloadBook directly instead of
                // requeueing.
                downloadInfo.fileType = 0;
                downloadInfo.state = 1;

                BookDownloadDao.getInstance().updateDownloadTime(downloadInfo.bookId, downloadInfo.timestamp);

                if (isHas) {
                    syncStatus(downloadInfo);
                } else if (downloadInfo.pageNo == 0) {
                    setDownloadFlag(downloadInfo);
                }

                runIfHead(downloadInfo);
            } catch (Exception e) {
                ErrorLogger.log(e);
                restartTask(downloadInfo.bookId, downloadInfo.bodyStart);
            }
        }
    }

    /**
     * 入队
     */
    public synchronized void enqueueItems(ArrayList<BookItem> items) {
        DatabaseManager.getInstance().openAll();
        try {
            StringBuilder seriesBookId = new StringBuilder();

            // Items are looked up as encrypted and not opened. Level 3 items still go into the id
            // list but are neither marked waiting nor queued.
            for (BookItem item : items) {
                // 根据Book Id 查找该BOOK在下载表中的任务(或新增)
                DownloadInfo downloadInfo = BookDownloadDao.getInstance().getOrCreateDownloadInfo(item.id, item.type, true, false);
                if (item.level != 3) {                                                    // 不等于3
                    markPrepared(downloadInfo);
                    waitTask(downloadInfo.fileSize, downloadInfo.bookId, downloadInfo.bodyStart); // wait and send broadcast
                    addToQueue(downloadInfo, true);                                              // 加入队列
                }
                seriesBookId.append(item.id).append(",");
            }

            // Example of the comma matching: ids 12 and 3 give the text ",12,3,", which does not
            // contain ",2," for a current book 2.
            DownloadInfo currentTask = currentTask();

            // 逗号分隔的整段匹配, 避免id前缀误判
            boolean isDownloading = !(currentTask != null
                    && ("," + seriesBookId).contains("," + currentTask.bookId + ","));

            // True when nothing runs or the running book is outside this batch, and then the tail
            // task is started or saved. A worker already on a batch book keeps running.
            if (isDownloading) { // 不正在下载
                DownloadInfo nextTask = getLastTask();
                if (nextTask != null)
                    startOrSave(nextTask);
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DatabaseManager.getInstance().closeAll();
        }
    }

    /**
     * 出队操作
     */
    public synchronized void cancelItems(ArrayList<BookItem> items, int lid) {
        // Removes one pendingQueue entry per item, then refreshes only if the worker is idle or on
        // one of these books, so an unrelated download continues. The deferred task then runs on
        // the executor with the same items and lid.
        DatabaseManager.getInstance().openAll();
        try {
            StringBuilder seriesBookId = new StringBuilder();
            for (BookItem item : items) {
                removeFromQueue(item.id);
                seriesBookId.append(item.id).append(",");
            }
            DownloadInfo currentTask = currentTask();
            if (currentTask != null) { // 如果正在下载
                if (("," + seriesBookId).contains("," + currentTask.bookId + ",")) { // 现在取消的书正在下载
                    refreshQueue();
                }
            } else {
                refreshQueue();
            }
            executeBatch(items, lid);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DatabaseManager.getInstance().closeAll();
        }
    }

    private void executeBatch(final ArrayList<BookItem> items, final int lid) {
        MyApplication.instance.executor.execute(new DeferredRefreshTask(this, items, lid));
    }

    /**
     * noNetwork is passed to FlushPagesTask; queueOrStart passes true when offline.
     */
    public void submitRefresh(boolean noNetwork) {
        MyApplication.instance.executor.execute(new FlushPagesTask(this, noNetwork));
    }

    /**
     * Compares each comma-separated sub-id with the decimal text of queued bookIds. It returns
     * true as soon as any sub-book of the series is in pendingQueue.
     */
    public boolean isItemQueued(Series series) {
        String[] subBookId = series.bookIdStr.split(",");
        if (subBookId.length != 0) {
            for (Object aPendingQueue : pendingQueue) {
                DownloadInfo info = (DownloadInfo) aPendingQueue;
                for (String id : subBookId) {
                    if (id.equals(String.valueOf(info.bookId))) return true;
                }
            }
        }
        return false;
    }

    /**
     * type 1 compares the single item's id. Any other type casts item to Series, so that cast must
     * hold for every non-1 shelf item. An empty pendingQueue gives false.
     */
    public boolean matchesFilter(ShelfItem shelfItem) {
        for (Object aPendingQueue : pendingQueue) {
            DownloadInfo info = (DownloadInfo) aPendingQueue;

            // 单本书
            if (shelfItem.type == 1) {
                if (info.bookId == shelfItem.item.id) return true;
            }

            // 丛书的下载
            else {
                Series series = (Series) shelfItem.item;
                for (String id : series.bookIdStr.split(",")) {
                    if (id.equals(String.valueOf(info.bookId))) return true;
                }
            }
        }
        return false;
    }

    /**
     * Offline, it only submits a refresh flagged as no network and leaves the queue untouched.
     * Online, it marks the task finished or stops it, drops it from pendingQueue and schedules the
     * next task.
     */
    public synchronized void queueOrStart(DownloadInfo downloadInfo) throws SQLException {
        if (!ApiClient.isNetworkConnected()) {
            submitRefresh(true);
        } else {
            checkFinished(downloadInfo, true);
            removeFromQueue(downloadInfo.bookId);
            refreshQueue();
        }
    }

    /**
     * Counts as finished only when isBookDownloadCompleted and isPdfPagesDownloaded are both true.
     */
    public synchronized void checkFinished(DownloadInfo downloadInfo, boolean stopIfUnfinished) throws SQLException {
        updateFinishState(downloadInfo, stopIfUnfinished, BookDownloadDao.getInstance().isBookDownloadCompleted(downloadInfo.bookId) && BookDownloadDao.getInstance().isPdfPagesDownloaded(downloadInfo.bookId));
    }

    /**
     * 已完成则标记完成, 否则按需停止
     */
    private void updateFinishState(DownloadInfo downloadInfo, boolean stopIfUnfinished, boolean finished) throws SQLException {
        // fileSize 3 is the value waitTask and advanceLesson test for finished tasks. authStart
        // 100 keeps markPrepared from overwriting it, since markPrepared only acts on 0.
        if (finished) {
            downloadInfo.fileSize = 3;
            downloadInfo.authStart = 100;
            finishTask(downloadInfo.bookId, downloadInfo.bodyStart);
        } else if (stopIfUnfinished) {
            stopTask(downloadInfo.bookId, downloadInfo.bodyStart);
        }
    }

    /**
     * volatile so the unlocked read in getInstance cannot see a partly built instance.
     */
    private static volatile DownloadQueueManager instance;
}

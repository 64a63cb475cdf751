/*
 * Shows a loading screen while a book's resources are fetched. onCreate reads the book id, lesson
 * id and type from the intent, registers LoadingStateReceiver for six broadcasts and, on a fresh
 * start only, asks BookTaskManager to load the book. The receiver and runnables call back through
 * the static access methods to move the progress bar, open the book after a 300 ms delay, or close
 * the screen. buildPdfParams and buildEpubParams share fillViewerParams to build a BookInfo or
 * ViewerEpubState from the stored book, config and bookmark records. viewerStarted decides whether
 * leaving the screen cancels the book's queued downloads.
 */
package com.bravano.vvportal.viewer.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.customview.BookDownloadProgressBar;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.database2.DatabaseManager;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.prefs.FileCopier;
import com.bravano.vvportal.prefs.StateChecks;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.async.EpubSettings;
import com.bravano.vvportal.viewer.ViewerState;
import com.bravano.vvportal.viewer.epub.state.ViewerEpubState;
import com.bravano.vvportal.viewer.pdf.download.BookConfig;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.model.BookInfo;
import com.zjupress.aHsBsV1.R;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class ViewerLoadingActivity extends BaseActivity {
    /**
     * Created in onCreate before the receiver is registered, so it already exists when a broadcast
     * leads to openBookDelayed posting StartLoadingRunnable.
     */
    private Handler handler;

    /**
     * Set by launchViewer and kept across recreation through saved state; while it is false,
     * exitLoading cancels the book's downloads.
     */
    private boolean viewerStarted;
    /**
     * -1 when the intent has no KEY_BOOK_ID; onCreate then exits, and updateProgress ignores every
     * update.
     */
    int bookId;

    /**
     * Read only by closeIfNotDownloaded, which does nothing while it is null.
     */
    DownloadInfo currentItem;

    int lessonId;

    int bookType;

    private BookDownloadProgressBar progressBar;
    private TextView progressText;

    /**
     * Reset to false by restoreState and set to true in onDestroy.
     */
    boolean destroyed;

    /**
     * Last percentage passed to updateProgress, saved under KEY_DOWNLOAD_PROGRESS so a recreated
     * screen shows it again.
     */
    private int downloadProgress;
    private LoadingStateReceiver downloadReceiver;

    /**
     * Fills the fields that PDF and EPUB state share, and returns the BookConfig for item.bookId
     * so callers can read its page counts and layout values. The trial rule is checked in order: a
     * purchased book (flag 2) is never a trial. Otherwise chargeType 3 is a trial, and chargeType
     * 2 is a trial only for a logged-in user of type 2. Anything else opens in full.
     */
    private BookConfig fillViewerParams(ViewerState v, BookItem entity, Series series, DownloadInfo item) throws SQLException {
        BookConfig config = BookDownloadDao.getInstance().getBookInfo(item.bookId);

        // Seconds since the epoch, narrowed to int.
        v.openTime = (int) (System.currentTimeMillis() / 1000L);
        v.book = entity;
        v.series = series;

        v.purchased = entity.flag == 2;

        if (v.purchased) v.isTrial = false;
        else if (entity.chargeType == 3) v.isTrial = true;
        else if (entity.chargeType == 2 && MyApplication.instance.user != null && MyApplication.instance.user.type == 2) v.isTrial = true;
        else v.isTrial = false;

        v.bookId = item.bookId;
        v.bookCode = item.bodyPath;
        v.companyCode = item.authPath;
        v.bookType = item.pageNo;
        // With no logged-in user, userId keeps its default value.
        if (MyApplication.instance.user != null) v.userId = MyApplication.instance.user.id;
        // A typeSetting of 2 opens from the right and a pageShowType of 1 gives single-page mode;
        // buildEpubParams overwrites both afterwards.
        v.openFromRight = config.typeSetting == 2;
        v.singlePageMode = config.pageShowType == 1;

        v.density = DisplayUtil.getDisplayMetrics().density;

        return config;
    }

    /**
     * Builds the PDF viewer state on top of fillViewerParams. It loads bookmarks for the logged-in
     * user (an empty list otherwise), works out trial and readable page counts, and picks a start
     * page. It copies page size, orientation, key, file name, links and catalog from the stored
     * config, then sets fixed display defaults.
     */
    final BookInfo buildPdfParams(BookItem entity, Series series, DownloadInfo item) throws SQLException {
        BookInfo v = new BookInfo();

        BookConfig config = fillViewerParams(v, entity, series, item);

        if (MyApplication.instance.user != null) {
            v.bookmarkPages = BookDownloadDao.getInstance().getBookmarks(item.bookId, MyApplication.instance.user.id);
        } else {
            v.bookmarkPages = new ArrayList<>();
        }

        v.pageCount = config.pageCount;
        // The trial count is the smaller of freePage and pageCount: freePage 30 on a 20-page book
        // gives 20, and freePage 5 gives 5.
        v.trialPageCount = config.freePage > config.pageCount ? config.pageCount : config.freePage;

        if (v.isTrial) {
            v.readablePageCount = v.trialPageCount;
        } else {
            v.readablePageCount = v.pageCount;
        }

        // The saved page is kept only if it lies in 1..readablePageCount. For example, a trial
        // with 10 readable pages and lastPage 15 restarts at page 1, and the read record is reset
        // to page 1 to match.
        if (entity.lastPage >= 1 && entity.lastPage <= v.readablePageCount) {
            v.currentPage = entity.lastPage;
        } else {
            v.currentPage = 1;
            BookDao.getInstance().saveReadRecord(bookId, 1);
        }

        v.pdfWidth = config.width;
        v.pdfHeight = config.height;
        v.orientationType = config.orientation;
        v.bookKey = config.fontUrl;
        v.fileName = config.bigPdfUrl;

        v.linkSettings = BookDownloadDao.getInstance().getLinkSettings(item.bookId);

        // The result holds the catalog list at key 0 and the page map at key 1; the raw casts rely
        // on those types.
        SparseArray res = BookDownloadDao.getInstance().getBookMenus(item.bookId);
        v.catalog = (ArrayList) res.get(0);
        v.catalogPageMap = (HashMap) res.get(1);

        v.bookPathTemplate = FileCacheHelper.getBookPathTemplate(v.bookId);

        v.linkVisible = config.display == 1;
        v.pageLayout = config.pptPageShowType;

        //参数默认
        v.brightness = 1;
        v.audioMode = 2;
        v.nightMode = false;
        v.onlyAuto = false;
        v.systemBrightness = false;

        return v;
    }

    /**
     * Acts only for this screen's book when currentItem is known: if checkResource still reports
     * the resources missing, it leaves through exitLoading, which cancels downloads unless the
     * viewer has started.
     */
    void closeIfNotDownloaded(int bookId) {
        if (this.bookId == bookId && currentItem != null) {
            DownloadInfo di = currentItem;
            if (!BookTaskManager.getInstance().checkResource(di.bookId, di.pageNo)) {
                exitLoading();
            }
        }
    }

    /**
     * Ignores updates for other books, and all updates while bookId is -1. The views are
     * null-checked because they are bound only for the non-course layout.
     */
    void updateProgress(int bookId, int progress) {
        if (this.bookId != -1 && this.bookId == bookId) {
            downloadProgress = progress;

            if (progressText != null) {
                // A progress of 42 is shown as "42%".
                progressText.setText(String.format("%d%%", progress));
            }

            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
        }
    }

    /**
     * Records app-wide that a viewer is open for bookId and sets viewerStarted before starting the
     * intent, so a later exitLoading keeps the downloads. A null intent still sets every flag.
     */
    void launchViewer(int fromWhere, Intent intent) {
        MyApplication.instance.viewerOpened = true;
        MyApplication.instance.openedBookId = bookId;

        viewerStarted = true;
        if (intent != null) this.startActivity(intent);
    }

    private void initProgressBar(Bundle savedInstanceState) {
        if (progressBar != null) {
            Resources res = getResources();
            progressBar.setBgProgressColor(res.getColor(R.color.progress_bar_bg_viewer_loading));
            progressBar.setProgressColor(res.getColor(R.color.text_viewer_loading));

            progressBar.setDefProgress(0);
        }

        // Restores the saved progress through updateProgress, which needs bookId already read from
        // the intent, as onCreate does before calling this.
        if (savedInstanceState != null) {
            int savedProgress = savedInstanceState.getInt("KEY_DOWNLOAD_PROGRESS", 0);

            updateProgress(bookId, savedProgress);
        }
    }

    // Static accessors for the receiver and runnables of this screen
    static void access$500(ViewerLoadingActivity activity, int bookId) {
        activity.closeIfNotDownloaded(bookId);
    }

    static void access$600(ViewerLoadingActivity activity, int bookId, int progress) {
        activity.updateProgress(bookId, progress);
    }

    static void access$700(ViewerLoadingActivity activity, int fromWhere, Intent intent) {
        activity.launchViewer(fromWhere, intent);
    }

    static void access$800(ViewerLoadingActivity activity, DownloadInfo item, boolean loginFlag) {
        activity.prepareBook(item, loginFlag);
    }

    /**
     * Checks the book's resources, fills the bar to 100 when they are ready and pageNo is 0 or 1,
     * then opens the book or marks the item deferred.
     */
    void prepareBook(DownloadInfo item, boolean loginFlag) {
        boolean checkResult = BookTaskManager.getInstance().checkResource(item.bookId, item.pageNo);

        if (checkResult && (item.pageNo == 0 || item.pageNo == 1)) {
            updateProgress(item.bookId, 100);
        }

        if (item.pageNo == 1) {
            openBookDelayed(checkResult, item);
        } else {
            // This reduces to checkResult && !(isDownloadAllowed && !loginFlag). With resources
            // ready, downloads allowed and loginFlag false, the item is deferred; with downloads
            // not allowed, it opens.
            openBookDelayed(!(!checkResult || ApiClient.isDownloadAllowed() && !loginFlag), item);
        }
    }

    /**
     * When open, StartLoadingRunnable is posted after 300 ms; otherwise item.deferred is set and
     * nothing is posted.
     */
    private void openBookDelayed(boolean isOpen, DownloadInfo item) {
        if (isOpen) {
            handler.postDelayed(new StartLoadingRunnable(this, item), 300);
        } else {
            item.deferred = true;
        }
    }

    static boolean access$900(ViewerLoadingActivity activity, DownloadInfo item) {
        return activity.checkBookReady(item);
    }

    /**
     * Like prepareBook without the download and login condition: ready resources open after the
     * delay, missing ones close the screen. Returns the check result.
     */
    boolean checkBookReady(DownloadInfo item) {
        boolean result = BookTaskManager.getInstance().checkResource(item.bookId, item.pageNo);

        if (result && (item.pageNo == 0 || item.pageNo == 1)) {
            updateProgress(item.bookId, 100);
        }

        if (result) {
            openBookDelayed(true, item);
        } else {
            exitLoading();
        }

        return result;
    }

    /**
     * Builds the EPUB viewer state on top of fillViewerParams. It adds bookmarks and the read
     * position, trial sections, reading settings from EpubSettings, font and book file paths, and
     * page geometry, then calls updateShiduSection.
     */
    final ViewerEpubState buildEpubParams(BookItem entity, Series series, DownloadInfo item) throws IOException, CloneNotSupportedException, SQLException, net.lingala.zip4j.exception.ZipException {
        ViewerEpubState v = new ViewerEpubState();

        BookConfig config = fillViewerParams(v, entity, series, item);

        if (MyApplication.instance.user != null) {
            v.epubBookmarks = BookDownloadDao.getInstance().getEpubBookmarks(item.bookId, MyApplication.instance.user.id);
        } else {
            v.epubBookmarks = new ArrayList<>();
        }


        float progress = 0;
        if (MyApplication.instance.user != null) {
            Object[] objects = BookDownloadDao.getInstance().getEpubReadRecord(item.bookId, MyApplication.instance.user.id);
            // The read record's second element is the progress within the section, as a Float;
            // without a user it stays 0.
            progress = (float) objects[1];
        }

        v.readSection = entity.lastPage;
        v.readProgressInSection = progress;

        // A section below 1, for example 0 for a book never read, restarts at the start of section
        // 1 and saves that record.
        if (v.readSection < 1) {
            v.readSection = 1;
            v.readProgressInSection = 0f;
            BookDao.getInstance().saveReadRecord(bookId, 1);
        }


        v.trialPageCount = config.freePage;
        v.shiduSectionNum = v.trialPageCount;
        v.pageBrightness = EpubSettings.getEpubBrightness();
        v.fontSize = EpubSettings.getEpubFontSize();

        v.pageColor = EpubSettings.getEpubPageColor();

        // A black page gets the lighter grey text #666666; any other page colour gets #333333.
        if ("#000000".equals(v.pageColor)) {
            v.fontColor = "#666666";
        } else {
            v.fontColor = "#333333";
        }



        // The epubBook asset folder is copied into the book directory before epubFontPath points
        // at that copy.
        FileCopier.copyAssetDir(FileCacheHelper.getBookDir().getAbsolutePath(), "epubBook");
        v.epubFontPath = FileCacheHelper.getBookDir().getAbsolutePath() + File.separator + "epubBook";
        v.epubFilePath = FileCacheHelper.getEpubMergeFile(item.bookId, BookDownloadDao.getInstance().getBigPdfUrl(item.bookId)).getAbsolutePath();

        DisplayMetrics dm = DisplayUtil.getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Both branches use the full screen size in pixels, whatever isLand holds.
        if (v.isLand) {
            v.epubPageWidth = width;
            v.epubPageHeight = height;
        } else {
            v.epubPageWidth = width;
            v.epubPageHeight = height;
        }

        // Dimension resources come back in pixels as floats and are truncated to int.
        v.pageBorderTopBottom = (int) (this.getResources().getDimension(R.dimen.epub_page_border_top_bottom));
        v.pageBorderLeftRight = (int) (this.getResources().getDimension(R.dimen.epub_page_border_left_right));

        v.updateShiduSection();

        // Set after fillViewerParams, so the config's typeSetting and pageShowType have no effect
        // here: EPUB always opens from the right and never in single-page mode.
        v.openFromRight = true;
        v.singlePageMode = false;

        return v;
    }

    private void bindViews() {
        progressBar = findViewById(R.id.progress_loading);
        progressText = findViewById(R.id.tv_progress);
    }

    /**
     * Posting ShowToastRunnable to the UI thread lets callers on other threads report progress.
     */
    private void notifyProgressOnUi(int progress) {
        runOnUiThread(new ShowToastRunnable(this, progress));
    }

    /**
     * Restores viewerStarted so a recreated screen still knows whether the viewer was opened;
     * destroyed is cleared on every creation.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            viewerStarted = savedInstanceState.getBoolean("KEY_VIEWER_START", false);
        }
        destroyed = false;
    }

    static void access$1300(ViewerLoadingActivity activity, int progress) {
        activity.notifyProgressOnUi(progress);
    }

    /**
     * Keeps the receiver in downloadReceiver so onDestroy can unregister the same instance.
     */
    private void registerReceiver() {
        downloadReceiver = new LoadingStateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_stop_load_open_book");
        intentFilter.addAction("action_stop_load_open_book_2");
        intentFilter.addAction("action_stop_load_not_open_book");
        intentFilter.addAction("action_stop_load_when_not_open_book");
        intentFilter.addAction("download_update_progress");
        intentFilter.addAction("download_pdf_loading_update_progress");
        BroadcastHelper.registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * Cancels bookId's queued downloads only if the viewer never started, then finishes the
     * screen.
     */
    protected void exitLoading() {
        if (!viewerStarted) DownloadQueueManager.getInstance().cancelAll(bookId);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets follow rotation.
        if (!DisplayUtil.isPad()) setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        handler = new Handler();

        Intent intent = getIntent();

        // Any missing extra defaults to -1.
        bookId = intent.getIntExtra("KEY_BOOK_ID", -1);
        lessonId = intent.getIntExtra("KEY_BOOK_LESSON_ID", -1);
        bookType = intent.getIntExtra("KEY_BOOK_TYPE", -1);

        // Types accepted by StateChecks.isType2To4 use the course layout, and the progress views
        // are not bound for them.
        boolean isCourse = StateChecks.isType2To4(bookType);

        if (isCourse) setContentView(R.layout.viewer_activity_loading_course);
        else setContentView(R.layout.viewer_activity_loading_book);

        restoreState(savedInstanceState);

        if (!isCourse) {
            bindViews();
            initProgressBar(savedInstanceState);
        }

        // Without a book id, nothing is registered or loaded and the screen closes at once.
        if (bookId == -1) {
            exitLoading();
        } else {
            registerReceiver();

            // The load starts only on first creation; a recreated screen relies on the receiver
            // and the saved progress.
            if (savedInstanceState == null) {
                BookTaskManager.getInstance().loadBook(bookId, 1, bookType);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate.
        BroadcastHelper.unregisterReceiver(downloadReceiver);
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // loadingVisible is true only between onResume and onPause.
        MyApplication.instance.loadingVisible = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        MyApplication.instance.loadingVisible = true;
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // These keys are read back by restoreState and initProgressBar.
        savedInstanceState.putBoolean("KEY_VIEWER_START", viewerStarted);

        savedInstanceState.putInt("KEY_DOWNLOAD_PROGRESS", downloadProgress);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The databases are open while the screen is started and are closed again in onStop.
        DatabaseManager.getInstance().openAll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DatabaseManager.getInstance().closeAll();
    }
}

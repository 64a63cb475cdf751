/*
 * Runs an EPUB reading screen. onCreate restores or receives a serialized ViewerEpubState, applies
 * its brightness, finds the views and starts an EpubLoadTask against the shared EpubPagerHolder.
 * setViewerOpen(true) then measures the screen, positions the book at the saved section, builds
 * the toolbar fragment and the pager, and sizes the pager adapter from the last page number. Table
 * of contents, bookmark and progress-bar navigation all go through onCourseAdded, which either
 * lets bookData turn to the range or moves the pager to a computed index. Background tasks are
 * cancelled before being replaced, and the load task is detached and reattached around state
 * saving.
 */
package com.bravano.vvportal.viewer.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.viewer.controls.EpubImageLinkFragment;
import com.bravano.vvportal.viewer.epub.model.BookmarkItem;
import com.bravano.vvportal.viewer.epub.model.EpubChapter;
import com.bravano.vvportal.viewer.epub.EpubLoadTask;
import com.bravano.vvportal.viewer.epub.engine.EpubPagerHolder;
import com.bravano.vvportal.viewer.epub.util.BrightnessUtil;
import com.bravano.vvportal.viewer.epub.util.EpubPageIndexer;
import com.bravano.vvportal.viewer.epub.state.ViewerEpubState;
import com.bravano.vvportal.viewer.epub.menu.BookmarkListener;
import com.bravano.vvportal.viewer.epub.menu.EpubMenuDialog;
import com.bravano.vvportal.viewer.epub.menu.PageSelectListener;
import com.bravano.vvportal.viewer.epub.toolbar.EpubToolBarFragment;
import com.bravano.vvportal.viewer.epub.turning.ViewerEpubGestureDetectorView;
import com.bravano.vvportal.viewer.epub.turning.ViewerEpubPager;
import com.bravano.vvportal.viewer.epub.turning.ViewerEpubPagerAdapter;
import com.bravano.vvportal.viewer.pdf.cache.PageMath;
import com.bravano.vvportal.viewer.pdf.turning.PagerOptions;
import com.zjupress.aHsBsV1.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EpubActivity extends BaseViewerActivity implements BookmarkListener, PageSelectListener {
    /**
     * Pager index of the page or spread on screen; pageRangeOf turns it into the book page offsets
     * it covers.
     */
    int currentPage;
    /**
     * Cleared by startPreload; updateProgress and syncProgress only act while this is true and
     * dataLoaded is false.
     */
    boolean dataReady;

    PrepareEpubTask chapterTask;
    SaveProgressTask resourceTask;
    public ViewerEpubState bookState;
    public TouchHandlerRegistry pageManager;
    public boolean opened;
    EpubPagerHolder bookData;
    private EpubLoadTask initTask;
    /**
     * Cached pool created in loadBookState that runs only the preload loop task; it is shut down
     * in both onDestroy and releaseResources.
     */
    private ExecutorService threadPool;
    private EpubPageLoopTask preloadTask;
    boolean dataLoaded;
    ViewerEpubPager pager;
    private Handler handler;
    /**
     * Last EpubTaskStarter posted, kept so that the next postDelayedTask can remove it before
     * scheduling a new one.
     */
    private Runnable delayedRunnable;
    boolean initializing;
    /**
     * True when the activity started without a saved bundle and took its state from the launching
     * intent.
     */
    boolean freshStart;

    float shadowWidth;
    View shadowView;
    private EpubPageChangeListener pageChangeListener;
    private PdfTurnListener pageTransformer;
    private EpubControlListener fragmentListener;
    private EpubPageCountTask renderTask;
    EpubToolBarFragment toolBarFragment;
    private ViewerEpubGestureDetectorView gestureView;
    private EpubTurnListener gestureListener;

    int pageCount;

    /**
     * Needs bookData loaded and the page size already in bookState, because both the adapter size
     * and the shadow layout are read from them.
     */
    private void setupViewer() {
        // The pager index of the last page plus one gives the adapter size. For example, if the
        // last page maps to index 9, the pager gets 10 items.
        pageCount = EpubPageIndexer.pageIndexOf(bookState.isLand, bookState.isShiduSection, bookData.getLastPageNum(), bookData.getLastPageNum()) + 1;
        ViewerEpubPagerAdapter adapter = new ViewerEpubPagerAdapter(getFragmentManager());
        adapter.setPageCount(pageCount);
        pager.setAdapter(adapter);
        pager.setBookState(bookState);
        // options
        PagerOptions pagerOptions = new PagerOptions();
        pageTransformer = new PdfTurnListener(this);
        pagerOptions.setListener(pageTransformer);
        pager.setPageTransformer(true, pagerOptions);
        // One offscreen page on each side keeps the neighbouring pages built, so a turn can show
        // them at once.
        pager.setOffscreenPageLimit(1);
        pageChangeListener = new EpubPageChangeListener(this);
        pager.addOnPageChangeListener(pageChangeListener);
        // control
        fragmentListener = new EpubControlListener(this);
        toolBarFragment.setToolBarCallback(fragmentListener);
        setupShadowView();
        gestureListener = new EpubTurnListener(this);
        gestureView.setViewerEpubGestureListener(gestureListener);
        // Posted rather than run directly, so the load runnable starts after this setup has
        // returned and the pager has its adapter.
        handler.post(new EpubLoadRunnable(this));
    }

    /**
     * The shadow starts fully transparent. It is sized to the page height, and its top and bottom
     * margins place it over the page area.
     */
    private void setupShadowView() {
        shadowView.setAlpha(0.0f);
        shadowWidth = getResources().getDimension(R.dimen.viewer_page_shadow_width);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
        params.height = bookState.epubPageHeight;
        params.topMargin = bookState.epubPageY;
        params.bottomMargin = bookState.epubPageY;
        shadowView.setLayoutParams(params);
    }

    /**
     * Debounces starts. Each call drops the pending starter and schedules a new one 500 ms later,
     * so a burst of calls starts the task once.
     */
    final void postDelayedTask() {
        if (delayedRunnable != null) {
            handler.removeCallbacks(delayedRunnable);
        }
        delayedRunnable = new EpubTaskStarter(this);
        handler.postDelayed(delayedRunnable, 500);
    }

    /**
     * Checks the first book page of the current spread for a bookmark. In landscape it also checks
     * the facing page.
     */
    final void updatePageState() {
        int offset = EpubPageIndexer.pageRangeOf(bookState.isLand, bookState.isShiduSection, currentPage)[0];
        int pageWithOffset = offset + 1;
        int lastPageNum = bookData.getLastPageNum();
        boolean isNightMode = false;
        if (bookState.isLand) {
            isNightMode = turnIfMarked(offset, lastPageNum);
            // The right-hand page is dispatched with its own flag, but its result is not used, so
            // the toolbar flag follows the left page only.
            turnIfMarked(pageWithOffset, lastPageNum);
        } else {
            isNightMode = turnIfMarked(offset, lastPageNum);
        }
        toolBarFragment.setBookmarkSelected(isNightMode);
    }

    /**
     * Back first hides the toolbars when they are shown, and only a back press with the toolbars
     * hidden leaves the viewer.
     */
    private void handleBackPress() {
        if (bookState.toolbarShown) {
            toolBarFragment.toggleToolbars();
        } else {
            exitViewer();
        }
    }

    /**
     * Clears the application's open-viewer flags, with -1 meaning no open book. It then releases
     * the book and finishes through the superclass handler, which skips this class's back-stack
     * check.
     */
    final void exitViewer() {
        MyApplication.instance.viewerOpened = false;
        MyApplication.instance.openedBookId = -1;
        releaseResources();
        releaseVideo();
        super.onBackPressed();
    }

    private void turnToPage(int pageNum, boolean dark) {
        pageManager.dispatchSelect(currentPage, pageNum, dark);
    }

    private void loadBookState(Bundle savedInstanceState) {
        initializing = true;
        pageManager = new TouchHandlerRegistry(this);
        threadPool = Executors.newCachedThreadPool();
        handler = new Handler();
        if (savedInstanceState != null) {
            freshStart = false;
            bookState = (ViewerEpubState) savedInstanceState.getSerializable("KEY_EPUB_STATE");
        } else {
            freshStart = true;
            bookState = (ViewerEpubState) getIntent().getSerializableExtra("KEY_EPUB_STATE_DATA");
        }
    }

    /**
     * Turns the page's place in its section into a fraction range, scaled to 0..100000 to match
     * bookmark percent. For startPage 3 and endPage 10 the range is 20000..30000, so a bookmark at
     * 25000 in the same section marks the page.
     */
    private boolean turnIfMarked(int offset, int lastPageNum) {
        EpubChapter range;
        float start, end;
        int sectionId;
        boolean isDarkPage = false;
        boolean toSetDark = false;

        // Offsets outside 0..lastPageNum, and pages whose range is empty, return false without
        // dispatching anything.
        if (PageMath.isPageInRange(bookState.isLand, false, 0, lastPageNum, offset)) {
            range = bookData.getRangeOfPage(offset);
            start = 0;//开始位置
            end = 0;//结束位置
            sectionId = 0;
            if (!range.isEmpty()) {
                if (range != null) {
                    sectionId = range.section;
                    start = (float) (range.startPage - 1) / (float) range.endPage;
                    end = (float) (range.startPage) / (float) range.endPage;
                }

                int offsetStart = (int) (start * 100000);
                int offsetEnd = (int) (end * 100000);
                // The interval is half-open, so a bookmark exactly at offsetEnd belongs to the
                // next page. Every bookmark is scanned, and a match only sets the flag.
                for (int i = bookState.epubBookmarks.size() - 1; i >= 0; i--) {
                    BookmarkItem b = (BookmarkItem) bookState.epubBookmarks.get(i);
                    if (b.sectionNo == sectionId && (b.percent >= offsetStart && b.percent < offsetEnd)) {
                        isDarkPage = true;
                    }
                }
                // Each checked page gets a dispatch, both marked and unmarked, so handlers also
                // clear a stale marked state.
                if (isDarkPage) {
                    toSetDark = true;
                    turnToPage(offset, true);
                } else {
                    toSetDark = false;
                    turnToPage(offset, false);
                }
            }
        }
        return toSetDark;
    }

    /**
     * Only one page-count task runs at a time; a new chapter cancels the previous count before
     * starting on the application's shared executor.
     */
    void startRenderTask(EpubChapter chapter) {
        if (renderTask != null) {
            renderTask.cancel(true);
            renderTask = null;
        }
        renderTask = new EpubPageCountTask(this);
        renderTask.executeOnExecutor(MyApplication.instance.executor, chapter);
    }

    /**
     * Dismissing with state loss allowed lets this work even after instance state has been saved,
     * and navigation continues whether or not the menu was open.
     */
    private void dismissMenuAndJump(EpubChapter chapter) {
        EpubMenuDialog dialog = (EpubMenuDialog) fragmentManager.findFragmentByTag("tag_frag_epub_menu");
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        onCourseAdded(chapter);
    }

    /**
     * When the pager already shows the target index, the change listener is called directly so the
     * same page is refreshed. Otherwise turning is flagged before the pager moves.
     */
    void goToPage(int pageIndex) {
        if (pager.getCurrentItem() != pageIndex) {
            bookState.turning = true;
            pager.setCurrentItem(pageIndex);
        } else {
            pageChangeListener.showPage(pageIndex);
        }
    }

    /**
     * Tasks are cancelled and the pool is shut down before bookData is released, so background
     * work stops before the shared book model is torn down.
     */
    private void releaseResources() {
        // 清除下载的缓存文件
        BookTaskManager.getInstance().deleteFile(getCacheDir().getAbsolutePath());
        DownloadQueueManager.getInstance().cancelAll(bookState.bookId);
        pageManager.clearHandlers();
        if (preloadTask != null) {
            preloadTask.cancel(true);
            preloadTask = null;
        }
        if (chapterTask != null) {
            chapterTask.cancel(true);
            chapterTask = null;
        }
        if (resourceTask != null) {
            resourceTask.cancel(true);
            resourceTask = null;
        }
        threadPool.shutdown();
        bookData.release();
    }

    /**
     * bookData is a shared instance configured with this screen's state. The load task is also
     * stored in the viewer data fragment, where onRestoreInstanceState finds it after recreation.
     */
    private void initBookModel() {
        bookData = EpubPagerHolder.getInstance();
        bookData.setSettings(bookState);
        initTask = (EpubLoadTask) new EpubLoadTask(this).executeOnExecutor(MyApplication.instance.executor);
        getViewerDataFragment().setEpubState(initTask);
    }

    private void findViews() {
        pager = (ViewerEpubPager) findViewById(R.id.vp_viewer_epub);
        shadowView = findViewById(R.id.iv_page_shadow);
        gestureView = (ViewerEpubGestureDetectorView) findViewById(R.id.rl_viewer_gesture_view);
    }

    /**
     * An existing toolbar fragment found by tag, such as after recreation, is reused. Otherwise
     * one is added with commitNow, so it is attached before setupViewer uses it.
     */
    private void setupToolBar() {
        toolBarFragment = (EpubToolBarFragment) fragmentManager.findFragmentByTag("tag_frag_epub_tool_bar");
        if (toolBarFragment == null) {
            FragmentTransaction t = fragmentManager.beginTransaction();
            toolBarFragment = EpubToolBarFragment.showAudioInfo();
            t.add(R.id.rl_epub_tool_bar_container, toolBarFragment, "tag_frag_epub_tool_bar");
            t.show(toolBarFragment).commitNow();
        }
    }

    /**
     * Resets both readiness flags and replaces any running loop task. It runs on the activity's
     * own pool, not on the shared executor.
     */
    final void startPreload() {
        dataReady = false;
        dataLoaded = false;
        if (preloadTask != null) {
            preloadTask.cancel(true);
            preloadTask = null;
        }
        preloadTask = new EpubPageLoopTask(this);
        preloadTask.executeOnExecutor(threadPool);
    }

    /**
     * readPage is the zero-based offset of the saved reading position, and the max is the total
     * minus one. For 120 total pages the bar runs 0..119.
     */
    final void updateProgress() {
        if (!dataReady || dataLoaded) {
            return;
        }
        int progressMax = bookData.getTotalPages();
        EpubChapter range = bookData.getScaledRange(bookState.readSection, bookState.readProgressInSection);
        int readPage = bookData.getOffsetOf(range) - 1;

        // In landscape the reading position can sit on the left page while the right page is the
        // last one. In that case readPage moves up one so the bar can reach its end.
        if (bookState.isLand) {
            int[] offset = EpubPageIndexer.pageRangeOf(bookState.isLand, bookState.isShiduSection, currentPage);
            EpubChapter range2 = bookData.getRangeOfPage(offset[1]);
            if (bookData.isLastRange(range2) && (range.section != range2.section || range.startPage != range2.startPage)) {
                readPage += 1;
            }
        }
        progressMax -= 1;
        toolBarFragment.setProgressAndMax(progressMax, readPage);
    }

    /**
     * Same position calculation as updateProgress, but it only moves the bar and leaves its
     * maximum alone.
     */
    final void syncProgress() {
        if (!dataReady || dataLoaded) {
            return;
        }
        EpubChapter range = bookData.getScaledRange(bookState.readSection, bookState.readProgressInSection);
        int readPage = bookData.getOffsetOf(range) - 1;
        if (bookState.isLand) {
            // 如果横屏的情况 需要再往后移动一页 第二页去取落点所在chapter，比较章节
            int[] offset = EpubPageIndexer.pageRangeOf(bookState.isLand, bookState.isShiduSection, currentPage);
            EpubChapter range2 = bookData.getRangeOfPage(offset[1]);
            if (bookData.isLastRange(range2) && (range.section != range2.section || range.startPage != range2.startPage)) {
                readPage += 1;
            }
        }
        toolBarFragment.setProgress(readPage);
    }

    // fragment listeners
    public void jumpToPosition(int percent) {
        // The incoming value is clamped by bookData and then used as a section, opened at its
        // start; empty ranges are ignored.
        percent = bookData.clampSection(percent);
        EpubChapter range = bookData.getScaledRange(percent, 0);
        if (!range.isEmpty()) {
            onCourseAdded(range);
        }
    }

    @Override
    public void onBookmarkSelected(int section, float offset) {
        EpubChapter range = bookData.getScaledRange(section, offset);
        // A bookmark with a nonzero offset moves one page forward, unless the range is already on
        // its last page.
        if (offset > 0 && (range.startPage < range.endPage)) {
            range.startPage++;
        }
        if (!range.isEmpty()) {
            dismissMenuAndJump(range);
        }
    }

    public void showImageLink(int xPercent, int yPercent, int widthPercent, int heightPercent) {
        EpubImageLinkFragment f = EpubImageLinkFragment.newInstance(xPercent, yPercent, widthPercent, heightPercent);
        FragmentTransaction t = fragmentManager.beginTransaction();
        t.addToBackStack(null);
        t.add(R.id.container_fullscreen_link, f, "tag_frag_viewer_epub_image_link").commit();
    }

    @Override
    public void onDataLoaded(BookItem item) {

    }

    /**
     * turnPage with 3 returning true stores the position as the middle of the page: page 3 of 10
     * gives 0.25. The adapter is then rebuilt, and this method is entered again with the range
     * recomputed from that position. Otherwise the range's absolute page number becomes a pager
     * index.
     */
    public void onCourseAdded(EpubChapter range) {
        if (bookData.turnPage(range, 3)) {
            bookState.readSection = range.section;
            bookState.readProgressInSection = ((float) range.startPage - 0.5f) / (float) range.endPage;
            updateEpubPayFlag();
        } else {
            int absolutePageNum = bookData.getPageNumber(range);
            int action = EpubPageIndexer.pageIndexOf(bookState.isLand, bookState.isShiduSection, bookData.getLastPageNum(), absolutePageNum);
            goToPage(action);
        }
    }

    /**
     * Opening runs in this order: screen measure and positioning, toolbar, pager, then adapter
     * sync. Opening or closing, the stored load task is dropped afterwards.
     */
    public void setViewerOpen(boolean opened) {
        if (opened) {
            this.opened = true;
            onDismiss();
            setupToolBar();
            setupViewer();
            updateEpubPayFlag();
        } else {
            this.opened = false;
            exitViewer();
        }
        cancelInitTask();
    }

    /**
     * Called once the book becomes readable. It clears trial mode, sets userId to -1 when no user
     * is logged in, and treats chargeType 3 as purchased. It restarts the prepare task only if the
     * viewer controls already exist.
     */
    @Override
    protected void onBookReady() {
        bookState.isTrial = false;
        if (MyApplication.instance.user != null) {
            bookState.userId = MyApplication.instance.user.id;
        } else {
            bookState.userId = -1;
        }
        if (bookState.book.chargeType == 3) {
            bookState.purchased = true;
        }
        if (toolBarFragment != null) {
            toolBarFragment.hideButtons();
        }

        if (fragmentListener != null) {
            fragmentListener.startPrepareTask();
        }
    }

    @Override
    public void onItemSelected(int section) {
        EpubChapter chapter = bookData.getSectionRange(section);
        if (!chapter.isEmpty()) {
            dismissMenuAndJump(chapter);
        }
    }

    /**
     * Null or empty text is ignored. Any other text goes to a system web-search intent.
     */
    public void searchText(String searchText) {
        if (!TextUtils.isEmpty(searchText)) {
            startActivity(new android.content.Intent(android.content.Intent.ACTION_WEB_SEARCH).putExtra(android.app.SearchManager.QUERY, searchText));
        }
    }

    @Override
    protected void showLoading() {
        toolBarFragment.showBuyButton();
    }

    /**
     * Page size is the full screen in both orientations, and borders come from dimension
     * resources. The table of contents and the saved section are loaded before positioning and the
     * preload loop start.
     */
    protected void onDismiss() {
        bookState.isLand = DisplayUtil.isLandscape();

        DisplayMetrics metrics = DisplayUtil.getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        if (bookState.isLand) {
            bookState.epubPageWidth = screenWidth;
            bookState.epubPageHeight = screenHeight;
        } else {
            bookState.epubPageWidth = screenWidth;
            bookState.epubPageHeight = screenHeight;
        }

        bookState.pageBorderTopBottom = (int) getResources().getDimension(R.dimen.epub_page_border_top_bottom);
        bookState.pageBorderLeftRight = (int) getResources().getDimension(R.dimen.epub_page_border_left_right);

        bookData.addTocItems();
        bookData.parseSection(bookState.readSection);
        EpubChapter range = bookData.getScaledRange(bookState.readSection, bookState.readProgressInSection);
        bookData.turnPage(range, 3);
        startPreload();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    protected void onItemPurchased(int bookId) {
        // A purchase applies when it matches this book, or, for app type 4, the id of this book's
        // series when one is set.
        if (bookId == bookState.bookId
                ||
                (MyApplication.instance.appInfo.appType == 4
                        &&
                        bookState.series != null && bookId == bookState.series.id)) {
            onBookReady();
        }
    }

    public boolean isDataReady() {
        return dataReady;
    }

    /**
     * Does nothing while pager is null. Otherwise it resizes the adapter, refreshes progress and
     * returns to the stored reading position.
     */
    public void updateEpubPayFlag() {
        if (pager != null) {
            pageCount = EpubPageIndexer.pageIndexOf(bookState.isLand, bookState.isShiduSection, bookData.getLastPageNum(), bookData.getLastPageNum()) + 1;
            ViewerEpubPagerAdapter adapter = new ViewerEpubPagerAdapter(getFragmentManager());
            adapter.setPageCount(pageCount);
            pager.setAdapter(adapter);
            updateProgress();
            onCourseAdded(bookData.getScaledRange(bookState.readSection, bookState.readProgressInSection));
        }
    }

    @Override
    protected void onLoginSuccess() {
        // Reloads the book state on the shared executor after a login.
        new LoadBookStateTask(this).executeOnExecutor(MyApplication.instance.executor);
    }

    public void refreshToolBarState() {
        toolBarFragment.hideMenuSelection();
    }

    /**
     * Clears both the stored and the local reference, so onStart and onSaveInstanceState no longer
     * reattach or detach the task.
     */
    public void cancelInitTask() {
        getViewerDataFragment().setEpubState((EpubLoadTask) null);
        initTask = null;
    }


    @Override
    public void onBackPressed() {
        // Fragments on the back stack, such as the image link overlay, are popped before the
        // toolbar and exit handling runs.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewer_activity_epub_base);
        loadBookState(savedInstanceState);
        // State must be loaded first, since brightness comes from it. The window is changed only
        // when it differs.
        if (BrightnessUtil.getBrightness(getWindow()) != bookState.pageBrightness) {
            BrightnessUtil.setWindowBrightness(getWindow(), bookState.pageBrightness);
        }
        findViews();
        initBookModel();
    }

    @Override
    protected void onDestroy() {
        // Removes every posted runnable, including a pending delayed starter and the load
        // runnable, so none runs after destruction.
        handler.removeCallbacksAndMessages(null);
        if (preloadTask != null) {
            preloadTask.cancel(true);
            preloadTask = null;
        }
        if (chapterTask != null) {
            chapterTask.cancel(true);
            chapterTask = null;
        }
        threadPool.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        // The menu key is always consumed, even when no toolbar fragment exists yet.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (toolBarFragment != null) {
                toolBarFragment.toggleToolbars();
            }
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The task kept in the data fragment survives recreation and is pointed at this new
        // activity instance.
        initTask = getViewerDataFragment().getEpubState();
        if (initTask != null) {
            initTask.attachActivity(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("KEY_EPUB_STATE", bookState);
        if (initTask != null) {
            // The task is detached before saving, and onStart or onRestoreInstanceState attaches it
            // again.
            initTask.attachActivity(null);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        pager.setVisibility(View.VISIBLE);
        // A load task detached in onSaveInstanceState without recreation is attached again here.
        if (initTask != null) {
            initTask.attachActivity(this);
        }
    }

    @Override
    protected void onStop() {
        // Hides the pager and cancels the page count. Counting resumes only through another
        // startRenderTask call, while onStart only shows the pager again.
        pager.setVisibility(View.INVISIBLE);
        if (renderTask != null) {
            renderTask.cancel(true);
            renderTask = null;
        }
        super.onStop();
    }
}

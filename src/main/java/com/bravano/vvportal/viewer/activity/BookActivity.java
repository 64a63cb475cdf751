/*
 * Hosts the page-turning reader for one book and routes every page change, zoom gesture, bookmark,
 * search highlight and link click through the shared BookInfo state in bookState. onCreate loads
 * that state from the saved bundle or the launching intent, computes the page layout, binds views
 * and builds the ViewPager; initPageState has to run before initViewer because initViewer copies
 * the margins and sizes it writes. Page changes come in through goToPage or onPageSelected and end
 * in loadPage. loadPage updates leftPage, rightPage and currentPage, then posts one delayed
 * refresh runnable, dropping any earlier one. Zoom mode disables paging and hands gestures to the
 * ZoomFragment, and the search overlays and link layers follow its scale and scroll.
 */
package com.bravano.vvportal.viewer.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.statistic.StatisticHelper;
import com.bravano.vvportal.viewer.controls.AudioProgressDialog;
import com.bravano.vvportal.viewer.pdf.cache.BitmapRecycler;
import com.bravano.vvportal.viewer.pdf.cache.PageMath;
import com.bravano.vvportal.viewer.pdf.model.BookInfo;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.LinkController;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.MediaControllerFactory;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.LinkEventListener;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.AudioPlaybackManager;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaPlayerService;
import com.bravano.vvportal.viewer.pdf.menu.BookmarkClickListener;
import com.bravano.vvportal.viewer.pdf.menu.MenuDialogFragment;
import com.bravano.vvportal.viewer.pdf.menu.PageChangeListener;
import com.bravano.vvportal.viewer.pdf.menu.PageMenuListener;
import com.bravano.vvportal.viewer.pdf.search.SearchFragment;
import com.bravano.vvportal.viewer.pdf.search.SearchPopupCallback;
import com.bravano.vvportal.viewer.pdf.search.result.PdfSearchResult;
import com.bravano.vvportal.viewer.pdf.toolbar.ToolBarCallback;
import com.bravano.vvportal.viewer.pdf.toolbar.ToolBarFragment;
import com.bravano.vvportal.viewer.pdf.turning.BookPagerAdapter;
import com.bravano.vvportal.viewer.pdf.turning.GestureListener;
import com.bravano.vvportal.viewer.pdf.turning.PagerListener;
import com.bravano.vvportal.viewer.pdf.turning.PagerOptions;
import com.bravano.vvportal.viewer.pdf.turning.ViewerBookGestureDetectorView;
import com.bravano.vvportal.viewer.pdf.turning.ViewerBookPager;
import com.bravano.vvportal.viewer.pdf.turning.ZoomFragment;
import com.bravano.vvportal.viewer.pdf.turning.ZoomListener;
import com.bravano.vvportal.viewer.view.LinkHighlightView;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Takes the pager, menu, toolbar, link, search, gesture and zoom callbacks itself, so the
 * fragments and views call back straight into the methods below.
 */
public class BookActivity extends BaseViewerActivity implements ViewPager.OnPageChangeListener,
        BookmarkClickListener,
        PageChangeListener,
        PageMenuListener,
        ToolBarCallback,
        LinkEventListener,SearchPopupCallback,
        GestureListener,
        PagerListener,
        ZoomListener {

    /**
     * Shared, serializable reading state that this activity, the pager, the gesture view and the
     * link controller all read and change; onSaveInstanceState saves it and onCreate restores it.
     */
    public BookInfo bookState;
    //上下文联动播放控制器
    protected LinkController linkController;
    //是否是横屏
    public boolean isLandscape;
    //临时的横屏标记位
    private boolean lastIsLandscape;
    /**
     * Copied from bookState in onCreate. Together with isLandscape it picks two-page spreads
     * (landscape and not single page) or one page per screen in every layout and page-math call.
     */
    public boolean singlePageMode;
    //注册器,管理监听器的添加和回调
    public PageListenerRegistry pageListenerRegistry;
    /**
     * Runs the delayed page refresh and the initial pager runnable on the main thread; onDestroy
     * removes all of its callbacks so none of them runs after the views are gone.
     */
    private Handler handler;
    /**
     * Registered in onCreate for the download-finished and audio-paused actions, and unregistered
     * in onDestroy.
     */
    private BookEventReceiver viewerReceiver;
    //书籍是否从后台进入
    private boolean isInBackground;
    //是否有保存的状态
    boolean hasSavedState;
    //是否不重新加载页面
    private boolean skipPageLoad;
    //viewerPage刷新使用的runnable,为了避免快速翻页重复加载调页
    private Runnable pageLoadTask;
    //带动画和不带动画同时跳页的延时 会忽略一次带动画或者不带动画的
    private boolean skipNextLoad;
    //书页面
    private ViewerBookPager viewerPager;
    /**
     * Shadow drawn at the page edge during a turn; it stays fully transparent except while
     * onPageTransform is running.
     */
    private View pageShadow;
    /**
     * Screen width in pixels, read once in onCreate; layoutPageShadow subtracts the page margin
     * and width from it to get shadowOffset.
     */
    private int screenWidth;
    /**
     * Page geometry copied from bookState in initViewer; the shadow, search overlays and zoom
     * translation are all laid out from these four values.
     */
    private float pageLeftMargin;
    private float pageTopMargin;
    private float pageWidth;
    private float pageHeight;
    /**
     * Pixel width of the shadow resource, added to the transform offset in onPageTransform.
     */
    private float shadowWidth;
    /**
     * Gap between the page's right edge and the screen edge, rounded up, subtracted when placing
     * the shadow during a turn.
     */
    private float shadowOffset;
    private RelativeLayout pageAttachLayout;
    /**
     * Set on the first transform frame of a turn so the attachment, media and highlight layers are
     * hidden only once per turn; onPageTransformEnd clears it.
     */
    private boolean isPageAttachHidden;
    /**
     * Search highlight overlays. In a two-page spread each covers half the page width; otherwise
     * only the left one is used and it covers the whole page.
     */
    private ImageView searchLeftImage;
    private ImageView searchRightImage;


    /*zoom*/
    //放大模式
    private ViewerBookGestureDetectorView gestureView;
    /**
     * Created lazily by ensureZoomFragment and found again by tag after recreation, so it may be
     * null until zoom mode is shown or hidden once.
     */
    private ZoomFragment zoomFragment;
    /**
     * Found by tag or added in bindViews, so every later toolbar call expects bindViews to have
     * run.
     */
    private ToolBarFragment toolBarFragment;

    /*media*/
    //联动控制总布局
    public FrameLayout mediaLayout;
    //segment布局
    private FrameLayout linkHighlightLayout;
    //segment 联动高亮绘制view
    private LinkHighlightView linkHighlightView;

    @Override
    protected void onLoginSuccess() {
        // Reloads the book state off the main thread on the application's shared executor after a
        // login succeeds.
        new LoadBookStateTask(this).executeOnExecutor(MyApplication.instance.executor);
    }

    /**
     * 关闭书籍
     */
    private void releaseBook() {

        // Stops playback and the player service before releasing the controller, deletes the cache
        // directory contents and dismisses any open search. Undownloaded files for this book are
        // cancelled last.
        MediaControllerFactory.getController().stop(0);
        Intent intent = new Intent(MyApplication.instance, MediaPlayerService.class);
        MyApplication.instance.stopService(intent);
        linkController.release();

        BookTaskManager.getInstance().deleteFile(getCacheDir().getAbsolutePath());

        SearchFragment fragment = (SearchFragment) fragmentManager.findFragmentByTag("tag_frag_viewer_search");
        if (fragment != null) {
            fragment.dismissSearch();
        }

        // 没下载完成的 取消等待线程
        DownloadQueueManager.getInstance().cancelAll(bookState.bookId);
    }

    /**
     * Rebuilds the adapter so its count covers pages up to readablePageCount, then returns to
     * leftPage. onBookReady calls it after readablePageCount grows to the full pageCount, so the
     * pager extends past the trial pages.
     */
    public void resetPager() {
        if (viewerPager != null) {
            int currentPageNo = PageMath.pageToPosition(isLandscape, singlePageMode, bookState.pageLayout, bookState.readablePageCount, bookState.readablePageCount);
            BookPagerAdapter bookPagerAdapter = new BookPagerAdapter(getFragmentManager());
            bookPagerAdapter.setCount(currentPageNo + 1);
            viewerPager.setAdapter(bookPagerAdapter);
            goToPage(bookState.leftPage);
        }
    }

    /**
     * Orientation type 1 rotates only on a pad and type 2 never rotates. Type 3 rotates outside
     * multi-window, type 4 does the same only when landscapeEnabled is set, and any other value
     * rotates. Example: type 4 with landscapeEnabled false breaks out of the switch and returns
     * false.
     */
    private boolean canRotateScreen() {
        switch (bookState.orientationType) {
            case 1:
                if (DisplayUtil.isPad()) return true;
                break;
            case 2:
                return false;
            case 3:
                if (!isInMultiWindowMode()) return true;
                break;
            case 4:
                if (bookState.landscapeEnabled) {
                    if (!isInMultiWindowMode()) return true;
                }
                break;
            default:
                return true;
        }

        return false;
    }

    /**
     * Returns the audio dialog currently shown under its tag, or null when none is attached.
     */
    private AudioProgressDialog findAudioProgress() {
        return (AudioProgressDialog) fragmentManager.findFragmentByTag("frag_audio_progress");
    }

    /**
     * Must run after setContentView and before initViewer, which uses the pager, shadow, overlays
     * and gesture view found here.
     */
    private void bindViews() {
        viewerPager = (ViewerBookPager) findViewById(R.id.vp_viewer_book);
        pageShadow = findViewById(R.id.iv_page_shadow);
        gestureView = (ViewerBookGestureDetectorView) findViewById(R.id.rl_viewer_gesture_view);

        pageAttachLayout = (RelativeLayout) findViewById(R.id.rl_page_attach);
        searchLeftImage = (ImageView) findViewById(R.id.iv_search_left);
        searchRightImage = (ImageView) findViewById(R.id.iv_search_right);

        mediaLayout = (FrameLayout) findViewById(R.id.rl_media);
        linkHighlightLayout = (FrameLayout) findViewById(R.id.rl_link_highlight);
        linkHighlightView = (LinkHighlightView) findViewById(R.id.link_highlight_view);

        // The toolbar fragment is looked up by tag first so that a recreated activity reuses the
        // one the FragmentManager restored instead of adding a second.
        toolBarFragment = (ToolBarFragment) fragmentManager.findFragmentByTag("tag_frag_viewer_tool_bar");

        if (toolBarFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            toolBarFragment = ToolBarFragment.newInstance();
            transaction.add(R.id.rl_tool_bar_container, toolBarFragment, "tag_frag_viewer_tool_bar");
            transaction.show(toolBarFragment).commit();
        }
    }

    private void initViewer() {
        // Auto zoom runs first so that isZoomMode is already final when the zoom fragment is shown
        // or hidden below.
        applyAutoZoom();

        if (bookState.isZoomMode) {
            showZoomFragment();
            if (viewerPager != null) {
                viewerPager.setEnabled(false);
                viewerPager.setVisibility(View.INVISIBLE);
            }
        } else {
            hideZoomFragment();
        }

        // The adapter count is the pager position of the last readable page plus one, so the user
        // cannot swipe beyond the readable pages.
        BookPagerAdapter bookPagerAdapter = new BookPagerAdapter(getFragmentManager());
        int currentPageNo = PageMath.pageToPosition(isLandscape, singlePageMode, bookState.pageLayout, bookState.readablePageCount, bookState.readablePageCount);
        bookPagerAdapter.setCount(currentPageNo + 1);
        viewerPager.setBookState(bookState);
        viewerPager.setAdapter(bookPagerAdapter);

        PagerOptions po = new PagerOptions();
        po.setListener(this);
        viewerPager.setPageTransformer(true, po);
        viewerPager.setOffscreenPageLimit(1);
        viewerPager.addOnPageChangeListener(this);

        // Makes loadPage ignore one animated page selection; the runnable posted next runs after
        // the adapter is set.
        skipNextLoad = true;
        handler.post(new BookActivityRunnable(this));
        pageShadow.setAlpha(0f);

        // The page geometry is taken from bookState only after initPageState has applied the
        // computed layout; the shadow and search overlays are sized from it.
        pageLeftMargin = bookState.pageLeft;
        pageTopMargin = bookState.pageTop;
        pageWidth = bookState.pageWidth;
        pageHeight = bookState.pageHeight;
        layoutPageShadow();
        layoutSearchViews();

        gestureView.setViewerBookGestureListener(this);
        gestureView.setBookState(bookState);
    }

    private void applyAutoZoom() {
        // Auto zoom applies only when rotation is allowed, the device is landscape, singlePageMode
        // is set and the book asks for it.
        if ( canRotateScreen()
                && isLandscape && singlePageMode
                && bookState.autoZoom) {
            // The scale fills the display width, floored at 1 and capped at 4. Example:
            // displayWidth 1600 and pageWidth 800 give 2, so zoom mode turns on and zoomScale is
            // raised to 2 if it was lower. A page as wide as the display gives 1 and changes
            // nothing.
            float scale = Math.max(bookState.displayWidth / bookState.pageWidth, 1f);
            scale = Math.min(scale, 4f);
            if (scale > 1.0f) {
                if (!bookState.isZoomMode) bookState.isZoomMode = true;
                if (bookState.zoomScale < scale) bookState.zoomScale = scale;
            }
        }
    }

    /**
     * The three download actions and the audio-paused action all go to the same BookEventReceiver.
     */
    private void registerReceivers() {
        viewerReceiver = new BookEventReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bravano.vvportal.viewer.download.pdf.jump.over");
        filter.addAction("com.bravano.vvportal.viewer.download.img.jump.over");
        filter.addAction("com.bravano.vvportal.viewer.download.big.zip.over");
        //media
        filter.addAction("com.bravano.vvportal.viewer.media.audio.paused");
        BroadcastHelper.registerReceiver(viewerReceiver, filter);
    }

    /**
     * Tells every registered page listener about the change, and also the zoom fragment while zoom
     * mode is active, so both views show the same bookmark state.
     */
    private void notifyBookmarkChanged(int currentPageNo, int bookmarkPageNo, boolean isBookmarked) {
        pageListenerRegistry.notifyPageUpdate(currentPageNo, bookmarkPageNo, isBookmarked);

        if (bookState.isZoomMode && zoomFragment != null) {
            zoomFragment.setBookmark(bookmarkPageNo, isBookmarked);
        }
    }

    /**
     * The first branch only swallows an animated selection while skipNextLoad is set and
     * skipPageLoad is clear. That happens after initViewer when the activity was restored from
     * saved state; on a fresh start skipPageLoad is true and the selection loads. Calls with
     * animationNeeded false always load.
     */
    private void loadPage(int position, boolean animationNeeded, boolean resetZoom) {
        // 跳过分页引起的跳页
        if (!skipPageLoad && animationNeeded && skipNextLoad) {
            skipNextLoad = false;
        }
        else {
            skipPageLoad = false;
            skipNextLoad = false;
            // Turns the pager position into the left and right page numbers. needsRelayout has to
            // run before currentPage is overwritten, because it compares against the old value.
            int[] screenType = PageMath.positionToPages(isLandscape, singlePageMode, bookState.pageLayout, position);
            boolean resetPages = needsRelayout(screenType);
            //更新state
            bookState.leftPage = screenType[0];
            bookState.rightPage = screenType[1];
            // currentPage is the left page when it is positive, otherwise the right page.
            bookState.currentPage = bookState.leftPage > 0 ? bookState.leftPage : bookState.rightPage;


            StatisticHelper.logPageView(bookState.bookId, bookState.book.companyId, bookState.leftPage, bookState.bookType, bookState.purchased);

            //toolbar ui
            toolBarFragment.updatePageInfo();
            clearSearchHighlights();
            linkController.onPageChange();
            linkController.resetHighlight();


            // Debounces fast page turns. Each call cancels the pending refresh and posts a new one
            // 500 ms later, so three quick flips end in a single refresh for the last page.
            if (pageLoadTask != null) {
                handler.removeCallbacks(pageLoadTask);
            }

            pageLoadTask = new BookRefreshRunnable(this, resetZoom, resetPages);
            //调页延时时间
            handler.postDelayed(pageLoadTask, 500);
        }
    }

    /**
     * skipPageLoad is true only on a fresh start. loadPage clears it on the first page load.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            hasSavedState = true;
            isInBackground = savedInstanceState.getBoolean("KEY_IS_BACKGROUND");

            linkController.restoreState(savedInstanceState);
        }
        else {
            hasSavedState = false;
        }
        skipPageLoad = !hasSavedState;
    }

    /**
     * Hides the overlay and hands its image to BitmapRecycler; showSearchHighlight creates a new
     * bitmap when the drawable has none.
     */
    private void hideSearchHighlight(ImageView pageImageView) {
        if (pageImageView != null) {
            pageImageView.setVisibility(View.INVISIBLE);
            BitmapRecycler.recycle(pageImageView);
        }
    }
    /**
     * With no page rect or no matches for the page, the existing bitmap is cleared to transparent
     * and the overlay hidden. Otherwise matches are drawn onto the reused or newly created bitmap,
     * and the selected result's rects are passed only when that result belongs to this page.
     */
    private void showSearchHighlight(ImageView pageImageView, int page, PdfSearchResult result) {

        if (pageImageView != null) {
            HashMap allResult = (HashMap) getViewerDataFragment().getPageSearchMaps().get(page);
            RectF pageRect = (RectF) getViewerDataFragment().getPageRects().get(page);
            if (pageRect == null || allResult == null || allResult.isEmpty()) {
                BitmapDrawable srcDrawable = (BitmapDrawable) pageImageView.getDrawable();
                if (srcDrawable != null && srcDrawable.getBitmap() != null) {
                    srcDrawable.getBitmap().eraseColor(Color.argb(0, 0, 0, 0));
                }

                pageImageView.setVisibility(View.INVISIBLE);
            }
            else {
                Bitmap srcBitmap;
                BitmapDrawable srcDrawable = (BitmapDrawable) pageImageView.getDrawable();

                if (srcDrawable != null && srcDrawable.getBitmap() != null) {
                    srcBitmap = srcDrawable.getBitmap();
                }
                else {
                    // A new bitmap is half the page width in a two-page spread and the full width
                    // otherwise. Example: pageWidth 1600 in landscape spreads gives an
                    // 800-pixel-wide bitmap per overlay.
                    int srcW, srcH;
                    if (isLandscape && !singlePageMode) {
                        srcW = (int)(pageWidth/2f);
                        srcH = (int) pageHeight;
                    }
                    else {
                        srcW = (int) pageWidth;
                        srcH = (int)pageHeight;
                    }
                    srcBitmap = Bitmap.createBitmap(srcW, srcH, Bitmap.Config.ARGB_4444);
                }
                ArrayList currentResult = null;
                if ( result != null && result.getPage() == page) {
                    currentResult = result.getRects();
                }

                // The bitmap is cleared before drawing so highlights from the previously shown
                // page do not remain.
                srcBitmap.eraseColor(Color.argb(0, 0, 0, 0));
                Bitmap temp = BookTaskManager.getInstance().drawHighlights(srcBitmap, pageRect, allResult, currentResult);
                pageImageView.setImageBitmap(temp);

                pageImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs the save on a new thread each time, off the main thread.
     */
    void saveBookStateAsync(BookInfo state, boolean updateState) {
        new RenderPageThread(this, state, updateState).start();
    }

    /**
     * True only when the orientation has not changed since the last save and the new left page
     * differs from the current page; after a rotation it is false.
     */
    private boolean needsRelayout(int[] newPages) {
        return isLandscape == lastIsLandscape && bookState.currentPage != newPages[0];
    }

    /**
     * Example: screenWidth 1080, pageLeftMargin 40 and pageWidth 1000 give shadowOffset 40. The
     * shadow's top and bottom margins both equal the page's top margin.
     */
    private void layoutPageShadow() {
        shadowWidth = getResources().getDimension(R.dimen.viewer_page_shadow_width);
        RelativeLayout.LayoutParams pageShadowLP = (RelativeLayout.LayoutParams) pageShadow.getLayoutParams();
        pageShadowLP.height = (int) pageHeight;
        pageShadowLP.topMargin = (int) pageTopMargin;
        pageShadowLP.bottomMargin = (int) pageTopMargin;
        shadowOffset = (float) Math.ceil(screenWidth - pageLeftMargin - pageWidth);
        pageShadow.setLayoutParams(pageShadowLP);
    }

    /**
     * In a two-page spread the page is split in half. Example: left margin 40 and width 1600 put
     * the left overlay at 40 and the right one at 840, each 800 wide. Otherwise the left overlay
     * alone covers the full page.
     */
    private void layoutSearchViews() {
        if (isLandscape && !singlePageMode) {
            RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) searchLeftImage.getLayoutParams();
            leftLayoutParams.leftMargin = (int)pageLeftMargin;
            leftLayoutParams.topMargin = (int)pageTopMargin;
            leftLayoutParams.width = (int)(pageWidth/2f);
            leftLayoutParams.height = (int)pageHeight;
            searchLeftImage.setLayoutParams(leftLayoutParams);

            RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) searchRightImage.getLayoutParams();
            rightLayoutParams.leftMargin = (int)(pageLeftMargin + pageWidth/2);
            rightLayoutParams.topMargin = (int)pageTopMargin;
            rightLayoutParams.width = (int)(pageWidth/2f);
            rightLayoutParams.height = (int)pageHeight;
            searchRightImage.setLayoutParams(rightLayoutParams);
        }
        else {
            RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) searchLeftImage.getLayoutParams();
            leftLayoutParams.leftMargin = (int)pageLeftMargin;
            leftLayoutParams.topMargin = (int)pageTopMargin;
            leftLayoutParams.width = (int)pageWidth;
            leftLayoutParams.height = (int)pageHeight;
            searchLeftImage.setLayoutParams(leftLayoutParams);
        }
    }

    /**
     * Does nothing when zoom mode is already on. Unlike initViewer it disables the pager but
     * leaves it visible, and it hides the page shadow.
     */
    private void enterZoomMode() {
        if (!bookState.isZoomMode) {
            bookState.isZoomMode = true;
            showZoomFragment();
            refreshZoomPage();
            refreshBookmarkState();

            if (viewerPager != null) {
                //禁用翻页
                viewerPager.setEnabled(false);
                pageShadow.setAlpha(0.0F);
            }
        }
    }

    /**
     * Shows the current left page in the zoom fragment, if one exists yet.
     */
    final void refreshZoomPage() {
        if (zoomFragment != null) {
            zoomFragment.showPage(bookState.leftPage);
        }
    }

    /**
     * Clears isPageJumping along with zoom mode, because a jump started while zoomed never gets a
     * transform-end callback to clear it.
     */
    private void exitZoomMode() {
        bookState.isZoomMode = false;
        bookState.isPageJumping = false;
        hideZoomFragment();

        refreshBookmarkState();

        if (viewerPager != null) {
            //允许翻页
            viewerPager.setEnabled(true);
            viewerPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The fragment is reset after the hide is committed, so it starts again from its default zoom
     * next time it is shown.
     */
    private void hideZoomFragment() {
        ensureZoomFragment();
        fragmentManager.beginTransaction().hide(zoomFragment).commit();
        zoomFragment.reset();
    }

    private void showZoomFragment() {
        ensureZoomFragment();
        fragmentManager.beginTransaction().show(zoomFragment).commit();
    }

    /**
     * Looks up the fragment by tag before adding one, so a fragment restored after recreation is
     * reused; show and hide both go through this method.
     */
    private void ensureZoomFragment() {
        if (zoomFragment == null) {
            zoomFragment = (ZoomFragment) fragmentManager.findFragmentByTag("tag_frag_viewer_zoom");

            if (zoomFragment == null) {
                zoomFragment = ZoomFragment.newInstance();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.rl_viewer_page_zoom, zoomFragment, "tag_frag_viewer_zoom");
                transaction.commit();
            }
        }
    }

    /**
     * Shows the audio progress dialog on touch only while audio is playing and no such dialog is
     * already attached.
     */
    private void showAudioProgress() {
        if (AudioPlaybackManager.getInstance().isPlaying() && findAudioProgress() == null) {
            AudioProgressDialog fragment = AudioProgressDialog.newInstance();
            fragment.show(fragmentManager, "frag_audio_progress");
        }
    }

    /**
     * Sends an info request to the playback manager only while the progress dialog is shown.
     */
    final void updateAudioProgress() {
        AudioProgressDialog audioDialog = findAudioProgress();
        if (audioDialog != null) {
            AudioPlaybackManager.getInstance().sendInfoRequest();
        }
    }

    /**
     * Logs the reading end and clears the application's opened-book markers before releasing
     * resources. The final call goes to the superclass's onBackPressed, so it does not re-enter
     * handleBack.
     */
    private void exitBook() {
        StatisticHelper.logReading(false, bookState.bookId, bookState.book.companyId, bookState.currentPage, bookState.bookType, bookState.purchased);
        MyApplication.instance.viewerOpened = false;
        MyApplication.instance.openedBookId = -1;
        releaseBook();
        releaseVideo();
        super.onBackPressed();
    }

    /**
     * Shows search highlights for the pages on screen, then reapplies the zoom scale while in zoom
     * mode so the new overlays match the zoomed page.
     */
    final void hideSearchViews() {
        PdfSearchResult searchResult = getViewerDataFragment().getPdfSearchResult();
        if (isLandscape && !singlePageMode) {
            showSearchHighlight(searchLeftImage, bookState.leftPage, searchResult);
            showSearchHighlight(searchRightImage, bookState.rightPage, searchResult);
        }
        else {
            showSearchHighlight(searchLeftImage, bookState.leftPage, searchResult);
        }

        if (bookState.isZoomMode) {
            applyZoomScale(bookState.zoomScale, bookState.zoomX, bookState.zoomY);
        }
    }

    /**
     * A back press first hides visible toolbars and only exits the book when they are already
     * hidden.
     */
    private void handleBack() {
        if (bookState.toolbarShown) {
            toolBarFragment.toggleToolbars();
        }
        else {
            exitBook();
        }
    }

    /**
     * Out-of-range page numbers are ignored. If the pager already sits at the target position,
     * setCurrentItem would not report a selection, so the page is loaded directly without
     * animation. Otherwise the pager moves and onPageSelected loads it.
     */
    final void goToPage(int newPageNo) {
        int destPageNo;
        BookInfo state = bookState;
        if (PageMath.isPageInRange(isLandscape, singlePageMode, state.pageLayout, state.readablePageCount, newPageNo)) {

            destPageNo = PageMath.pageToPosition(isLandscape, singlePageMode, state.pageLayout, state.readablePageCount, newPageNo);
            if (viewerPager.getCurrentItem() == destPageNo) {
                loadPage(destPageNo, false, false);
            }
            else {
                // isPageJumping marks a pager-driven jump; onPageTransformEnd clears it when the
                // turn finishes.
                if (!bookState.isZoomMode) {
                    bookState.isPageJumping = true;
                }
                viewerPager.setCurrentItem(destPageNo);
            }
        }
    }

    /**
     * Closes the menu dialog first without requiring saved state to be intact, then jumps.
     */
    private void jumpToPageFromMenu(int newPageNo) {
        MenuDialogFragment fragment = (MenuDialogFragment) fragmentManager.findFragmentByTag("tag_frag_viewer_menu");
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
        goToPage(newPageNo);
    }

    /**
     * Only readable pages can be bookmarked. The registry, zoom fragment, toolbar, stored list,
     * book status and statistics are updated together, and the statistics call logs 1 for a
     * removal and 2 for an addition.
     */
    private void toggleBookmark(int currentPageNo) {
        if (PageMath.isPageReadable(isLandscape, singlePageMode, bookState.pageLayout, bookState.readablePageCount, currentPageNo, bookState.isTrial)) {
            if (bookState.bookmarkPages.contains(currentPageNo)) {
                notifyBookmarkChanged(bookState.leftPage, currentPageNo, false);
                toolBarFragment.setBookmarked(false);
                // The cast to Integer makes remove() delete the page value from the list rather
                // than the element at that index.
                bookState.bookmarkPages.remove((Integer) currentPageNo);
                BookTaskManager.getInstance().setBookStatus(currentPageNo, bookState.bookId, bookState.userId);
                StatisticHelper.logBookmark(bookState.bookId, bookState.book.companyId, currentPageNo, bookState.bookType, 1 );
            }
            else {
                notifyBookmarkChanged(bookState.leftPage, currentPageNo, true);
                toolBarFragment.setBookmarked(true);
                bookState.bookmarkPages.add(currentPageNo);
                BookTaskManager.getInstance().updateBookStatus(currentPageNo, bookState.bookId, bookState.userId);
                StatisticHelper.logBookmark(bookState.bookId, bookState.book.companyId, currentPageNo, bookState.bookType, 2 );
            }
        }
    }

    /**
     * Returns true only when the page is readable and bookmarked, and pushes the same state to the
     * listeners and the zoom fragment on the way.
     */
    private boolean refreshBookmarkIcon(int currentPageNo) {
        boolean markDrawableID;

        if (PageMath.isPageReadable(isLandscape, singlePageMode, bookState.pageLayout, bookState.readablePageCount, currentPageNo, bookState.isTrial)&& bookState.bookmarkPages.contains(currentPageNo)) {
            notifyBookmarkChanged(bookState.leftPage, currentPageNo, true);
            markDrawableID = true;
        }
        else {
            notifyBookmarkChanged(bookState.leftPage, currentPageNo, false);
            markDrawableID = false;
        }
        return markDrawableID;
    }

    @Override
    public void onPopupDismissed() {
        clearSearchHighlights();
    }

    /**
     * Mirrors the overlay usage in layoutSearchViews: both overlays in a two-page spread, only the
     * left one otherwise.
     */
    public void clearSearchHighlights() {
        if (isLandscape && !singlePageMode) {
            hideSearchHighlight(searchLeftImage);
            hideSearchHighlight(searchRightImage);
        }
        else {
            hideSearchHighlight(searchLeftImage);
        }
    }

    @Override
    public void onZoomExit() {
        exitZoomMode();
    }

    /**
     * Passes the flag to the toolbar's audio info visibility.
     */
    public void setNightMode(boolean nightMode) {
        toolBarFragment.setAudioInfoVisible(nightMode);
    }

    public void refreshMenu() {
        toolBarFragment.refreshMenu();
    }

    public void stopMedia() {
        linkController.stop(0);
    }

    @Override
    public void onPageScrolled(int currentPosition, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int selectedPosition) {
        // Pager-driven selections always load with animation, so they are the ones the
        // skipNextLoad guard in loadPage can swallow.
        loadPage(selectedPosition, true, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * Moves the shadow with the turning page and hides the overlay layers, which do not follow the
     * transform, until the turn ends.
     */
    @Override
    public void onPageTransform(View view, float positionOffset) {
        pageShadow.setAlpha(1.0F);
        pageShadow.setTranslationX(shadowWidth + positionOffset - shadowOffset);

        if (!isPageAttachHidden) {
            pageAttachLayout.setVisibility(View.INVISIBLE);
            mediaLayout.setVisibility(View.INVISIBLE);
            linkHighlightLayout.setVisibility(View.INVISIBLE);

            isPageAttachHidden = true;
        }
    }

    @Override
    public void onPageTransformEnd() {
        // Restores the overlay layers and clears isPageJumping once the turn animation completes.
        pageShadow.setAlpha(0.0F);
        pageAttachLayout.setVisibility(View.VISIBLE);
        mediaLayout.setVisibility(View.VISIBLE);
        linkHighlightLayout.setVisibility(View.VISIBLE);
        isPageAttachHidden = false;
        bookState.isPageJumping = false;
    }

    //region 手势处理
    @Override
    public boolean onSingleTap(float positionX, float positionY) {
        // In zoom mode the tap goes to the zoom fragment; otherwise the page listeners for the
        // left page get it. The return value tells the gesture view whether the tap was consumed.
        boolean handledByZoom = false;

        if (bookState.isZoomMode) {
            if (zoomFragment != null) {
                handledByZoom = zoomFragment.handleTap(positionX, positionY);
            }
        }
        else {
            handledByZoom = pageListenerRegistry.dispatchTouch(bookState.leftPage, positionX, positionY);
        }

        return handledByZoom;
    }

    @Override
    public void onGestureDown(MotionEvent event) {
        showAudioProgress();
    }

    @Override
    public void onFling(float x, float y) {
        if (zoomFragment != null) {
            zoomFragment.fling(x, y);
        }
        // Every fling also shows the toolbar's switch tool, whether or not the zoom fragment
        // exists.
        toolBarFragment.showSwitchTool();
    }

    @Override
    public void onScale(float value, float focusX, float focusY) {
        if (zoomFragment != null) {
            zoomFragment.scale(value, focusX, focusY);
        }
    }

    @Override
    public void onScroll(float dx, float dy) {
        if (zoomFragment != null) {
            zoomFragment.scroll(dx, dy);
        }
    }

    @Override
    public void onZoomChanged(float value, float focusX, float focusY) {
        applyZoomScale(value, focusX, focusY);
        linkController.onZoom(value, focusX, focusY);
    }

    @Override
    public void onScaleBegin(float focusX, float focusY) {
        // Zoom mode is entered before starting the scale so that ensureZoomFragment has created
        // the fragment; when zoom is already on, this only forwards the gesture.
        enterZoomMode();
        if (zoomFragment != null) {
            zoomFragment.startScale(focusX, focusY);
        }
    }

    @Override
    public void onScrollBegin(float dx, float dy) {
        // Same order as onScaleBegin: zoom mode first, then the scroll is forwarded.
        enterZoomMode();
        if (zoomFragment != null) {
            zoomFragment.startScroll(dx, dy);
        }
    }

    @Override
    public void onZoomScrolled(float dx, float dy) {
        // Scrolls the attachment layer and the link layer by the zoom fragment's scroll offsets.
        scrollPageAttach(dx, dy);
        linkController.onScroll(dx, dy);
    }

    @Override
    public void onTouchDown() {
        if (zoomFragment != null) {
            zoomFragment.onTouchDown();
        }
    }

    @Override
    public void onTouchUp() {
        if (zoomFragment != null) {
            zoomFragment.onTouchUp();
        }
    }
    //endregion

    public void applyZoomScale(float value, float focusX, float focusY) {
        // Both overlays scale from their own top-left corner. The right one is then shifted so the
        // spread scales as one image from the page's left edge. Example: left margin 40, right
        // overlay at 840 and scale 2 give an 800-pixel shift, so it starts at 1640, where the
        // doubled 800-pixel left half ends.
        if (isLandscape && !singlePageMode) {
            searchLeftImage.setPivotX(0f);
            searchLeftImage.setPivotY(0f);
            searchLeftImage.setScaleX(value);
            searchLeftImage.setScaleY(value);
            searchRightImage.setPivotY(0f);
            searchRightImage.setPivotX(0f);
            searchRightImage.setScaleX(value);
            searchRightImage.setScaleY(value);

            RelativeLayout.LayoutParams rightLP = (RelativeLayout.LayoutParams)searchRightImage.getLayoutParams();
            searchRightImage.setTranslationX((rightLP.leftMargin - pageLeftMargin) * (value - 1f));
        }
        else {
            searchLeftImage.setPivotX(0f);
            searchLeftImage.setPivotY(0f);
            searchLeftImage.setScaleX(value);
            searchLeftImage.setScaleY(value);
        }

        // The focus point is truncated to whole pixels and reused as the scroll offset of the
        // attachment layer.
        scrollPageAttach((int) focusX, (int) focusY);
    }

    /**
     * Scroll position is the page origin plus the offset. Example: pageLeft 40 and dx 100 scroll
     * to x 140.
     */
    public void scrollPageAttach(float dx, float dy) {
        float scrollX = bookState.pageLeft + dx;
        float scrollY = bookState.pageTop + dy;
        pageAttachLayout.scrollTo((int) scrollX , (int) scrollY);
    }

    /**
     * Type 1 allows auto rotation, type 2 forces portrait and type 3 forces sensor landscape
     * outside multi-window. Type 4 forces sensor landscape when landscapeEnabled is set and the
     * window is not in multi-window mode, and portrait when landscapeEnabled is clear. Other
     * values leave the orientation unchanged.
     */
    public void setupOrientation() {
        switch (bookState.orientationType) {
            case 1:
                ScreenUtil.setAutoOrientation(this);
                break;
            case 2:
                ScreenUtil.setPortrait((Activity) this);
                break;
            case 3:
                if (!isInMultiWindowMode()) {
                    ScreenUtil.setSensorLandscape(this);
                }
                break;
            case 4:
                if (bookState.landscapeEnabled) {
                    if (!isInMultiWindowMode()) {
                        ScreenUtil.setSensorLandscape(this);
                    }
                    break;
                }
                ScreenUtil.setPortrait((Activity) this);
                break;
            default:
                break;
        }
    }

    //region  activity的生命周期

    @Override
    public void onBackPressed() {
        // Fragments on the back stack are popped first; the book logic runs only when the stack is
        // empty.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            handleBack();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewer_activity_book_base);
        // The current orientation is read before the state is restored, so it can be compared with
        // the orientation saved before recreation.
        isLandscape = DisplayUtil.isLandscape();

        linkController = MediaControllerFactory.getController();
        // After recreation both the state and the previous orientation come from the bundle. On a
        // fresh start the intent supplies the state and media data, and the previous orientation
        // equals the current one.
        if (savedInstanceState != null) {
            bookState = (BookInfo) savedInstanceState.getSerializable("KEY_BOOK_STATE");
            lastIsLandscape = savedInstanceState.getBoolean("KEY_LAST_IS_LAND", false);
        }
        else {
            Intent intent = getIntent();
            bookState = (BookInfo) intent.getSerializableExtra("KEY_PDF_STATE_DATA");
            lastIsLandscape = isLandscape;
            linkController.setMediaData(bookState.mediaData);
        }
        // The link controller gets the book state on both paths before anything else uses it.
        linkController.setBookState(bookState);
        setupOrientation();
        registerReceivers();
        singlePageMode = bookState.singlePageMode;

        pageListenerRegistry = new PageListenerRegistry(this);
        handler = new Handler();
        screenWidth = DisplayUtil.getDisplayMetrics().widthPixels;
        // Order matters. Page state and layout are computed first, restoreState sets the skip
        // flags, bindViews finds the views, and only then does initViewer build the pager.
        initPageState();

        restoreState(savedInstanceState);
        bindViews();
        initViewer();
    }

    @Override
    protected void onDestroy() {
        BroadcastHelper.unregisterReceiver(viewerReceiver);
        // The page listeners are cleared and every pending handler callback is removed, so the
        // delayed page refresh cannot run after destruction.
        viewerPager = null;
        pageListenerRegistry.clear();
        handler.removeCallbacksAndMessages(null);

        linkController.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the toolbars and is consumed; all other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toolBarFragment.toggleToolbars();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("KEY_IS_BACKGROUND", isInBackground);

        outState.putSerializable("KEY_BOOK_STATE", bookState);
        // The current orientation is saved here and read back as lastIsLandscape in onCreate,
        // which lets needsRelayout tell that a rotation happened.
        outState.putSerializable("KEY_LAST_IS_LAND", isLandscape);

        linkController.saveState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The pager is hidden in onStop and shown again here. Link playback resumes only when the
        // activity was marked as backgrounded.
        viewerPager.setVisibility(View.VISIBLE);

        if (isInBackground) {
            linkController.resume();
        }

        isInBackground = false;
    }

    @Override
    protected void onStop() {

        viewerPager.setVisibility(View.INVISIBLE);

        // A stop while the screen is off also counts as backgrounded. Link playback pauses only in
        // that case or after onUserLeaveHint, so a plain configuration change does not pause it.
        PowerManager pm = (PowerManager) getSystemService("power");
        if (!pm.isScreenOn()) {
            isInBackground = true;
        }

        if (isInBackground) {
            linkController.pause();
        }
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Set when the user leaves through home or a similar action; onStop reads it to pause
        // playback and onStart clears it.
        isInBackground = true;
    }
    //endregion

    //region 监听器的回调处理
    //region viewPage
    @Override
    public void onThumbnailSelected(int position) {jumpToPageFromMenu(position);}

    @Override
    public void onContentsSelected(int position) {
        jumpToPageFromMenu(position);
    }

    @Override
    public void onBookmarkClick(int position) {jumpToPageFromMenu(position);}

    @Override
    public void previousPage() {
        // 默认的前一页
        int target = bookState.leftPage - 1;

        // 横屏双页模式，向前翻两页
        if (isLandscape && !singlePageMode) {
            // A two-page spread steps back two pages. Example: leftPage 5 goes to 3; goToPage
            // ignores targets that fall out of range.
            target = bookState.leftPage - 2;
        }
        goToPage(target);
    }

    @Override
    public void nextPage() {
        // 默认的后一页
        int target = bookState.leftPage + 1;
        // 横屏双页模式，向后翻两页
        if (isLandscape && !singlePageMode) {
            // A two-page spread steps forward two pages; otherwise one.
            target = bookState.leftPage + 2;
        }
        goToPage(target);
    }

    @Override
    public void onMenuToggle() {
        toolBarFragment.toggleToolbars();
    }

    @Override
    public void onSearchResultSelected(int position) {
        goToPage(position);
    }

    @Override
    public void onBuyButtonShown() {
        // the toolbar shows the buy button itself; the pages stay as they are until the purchase
    }
    //endregion

    //region toolBar
    @Override
    public void onQuitClick() {
        exitBook();
    }

    @Override
    public void onBookmarkClick() {
        // In a two-page spread the right page is bookmarked when it is readable; otherwise the
        // bookmark falls back to the left page.
        if (isLandscape && !singlePageMode) {
            if (PageMath.isPageReadable(true, false, bookState.pageLayout, bookState.readablePageCount, bookState.rightPage, bookState.isTrial)) {
                toggleBookmark(bookState.rightPage);
            }
            else {
                toggleBookmark(bookState.leftPage);
            }
        }
        else {
            toggleBookmark(bookState.leftPage);
        }
    }

    public void refreshBookmarkState() {
        boolean isCurrentPageBookmark;

        // Picks the page the same way onBookmarkClick does, so the toolbar icon reflects the page
        // that a bookmark click would change.
        if (isLandscape && !singlePageMode) {
            // Passing singlePageMode here equals passing false, since this branch requires it to be
            // false.
            if (PageMath.isPageReadable(true, singlePageMode, bookState.pageLayout, bookState.readablePageCount, bookState.rightPage, bookState.isTrial)) {
                isCurrentPageBookmark = refreshBookmarkIcon(bookState.rightPage);
            }
            else {
                isCurrentPageBookmark = refreshBookmarkIcon(bookState.leftPage);
            }
        }
        else {
            isCurrentPageBookmark = refreshBookmarkIcon(bookState.leftPage);
        }

        toolBarFragment.setBookmarked(isCurrentPageBookmark);
    }
    //endregion

    protected void reloadPages(boolean showAnim) {
        reloadPage();
    }

    public void reloadPage() {
        // Reloads the current left page's position with resetZoom true. animationNeeded is false,
        // so loadPage never skips this call.
        loadPage(PageMath.pageToPosition(isLandscape, singlePageMode, bookState.pageLayout, bookState.readablePageCount, bookState.leftPage), false, true);
    }

    @Override
    public void onButtonsReady(final ImageButton playResumeButton, ImageButton prevLinkButton, ImageButton nextLinkButton, ObjectAnimator controlViewsHideAnimator) {
        // The link controller can start only once the toolbar hands over its play and navigation
        // buttons and the hide animator.
        linkController.init(this, mediaLayout, linkHighlightLayout, linkHighlightView, playResumeButton, prevLinkButton, nextLinkButton, controlViewsHideAnimator);
    }

    @Override
    public void onDataLoaded(BookItem item) {
    }

    @Override
    protected void onBookReady() {
        // Lifts the trial limit and grows the pager to every page. purchased is set only for
        // charge type 3, and the full download is queued before the pager and search are
        // refreshed.
        bookState.isTrial = false;
        bookState.readablePageCount = bookState.pageCount;
        if (MyApplication.instance.user != null)
            bookState.userId = MyApplication.instance.user.id;
        if (bookState.book.chargeType == 3) bookState.purchased = true;
        toolBarFragment.refreshAfterLogin();
        DownloadQueueManager.getInstance().downloadNow(bookState.bookId, bookState.bookType, bookState.userId, true, false);
        resetPager();

        SearchFragment fragment = (SearchFragment) fragmentManager.findFragmentByTag("tag_frag_viewer_search");
        if (fragment != null) {
            fragment.refresh();
        }
    }

    @Override
    protected void showLoading() {
        toolBarFragment.showBuyButton();
    }

    protected void initPageState() {
        // Computes the first left and right pages from the saved current page and reading
        // direction, and applies the layout derived from the PDF size to the state.
        int[] screenType = PageMath.getDisplayPages(isLandscape, singlePageMode, bookState.pageLayout, bookState.readablePageCount, bookState.currentPage, bookState.openFromRight);
        bookState.leftPage = screenType[0];
        bookState.rightPage = screenType[1];
        float[] scaleMatch = PageMath.calculateLayout(bookState.pdfWidth, bookState.pdfHeight);
        bookState.applyLayout(scaleMatch);
    }

    @Override
    protected void onItemPurchased(int id) {
        // Unlocks on a purchase of this book, or of its series when the app type is 4.
        if (id == bookState.bookId) {
            onBookReady();
        }
        else {
            if (
                    (MyApplication.instance.appInfo.appType == 4 && id ==  bookState.series.id)
            ) {
                onBookReady();
            }
        }
    }

    @Override
    public void onNoteLink(String link) {
        // The link text is the target page number; empty text is ignored and non-numeric text is
        // printed without jumping.
        if (TextUtils.isEmpty(link)) return;
        int pageNumber = 0;
        try {
            pageNumber = Integer.parseInt(link);
            goToPage(pageNumber);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWebLink(String url) {
        if (TextUtils.isEmpty(url)) return;
        openUrl(url);
    }

    @Override
    public void onMediaLink(String pageSegmentLink) {
        if (TextUtils.isEmpty(pageSegmentLink)) return;

        // Three parts give page, link id and track index; two parts give page and link id with
        // track index -1; any other count is ignored. Because the track index is parsed before the
        // call, a bad one stops before any jump.
        String []pageSegment = pageSegmentLink.split("&qiuheti&");
        if (pageSegment.length == 3) {
            try {
                if ( !TextUtils.isEmpty(pageSegment[0]) && !TextUtils.isEmpty(pageSegment[1]) && !TextUtils.isEmpty(pageSegment[2])) {
                    int targetPage = Integer.parseInt(pageSegment[0]);
                    playLinkSegment(pageSegment[1], targetPage, Integer.parseInt(pageSegment[2]));
                }
            }
            catch (NumberFormatException e) {
                ErrorLogger.log(e);
            }
        }
        else if (pageSegment.length == 2) {
            try {
                if ( !TextUtils.isEmpty(pageSegment[0]) && !TextUtils.isEmpty(pageSegment[1])) {
                    int targetPage = Integer.parseInt(pageSegment[0]);
                    playLinkSegment(pageSegment[1], targetPage, -1);
                }
            }
            catch (NumberFormatException e) {
                ErrorLogger.log(e);
            }
        }
    }

    /** Plays a link of a page (a type 10 link): the reader goes to the page and the link plays. */
    private void playLinkSegment(String linkId, int page, int trackIndex) {
        goToPage(page);
        // A non-numeric link id throws after the jump has already happened; the caller's catch
        // logs it.
        linkController.playLink(page, Integer.parseInt(linkId), trackIndex);
    }

    private void openUrl(String url) {
        try {
            // Opens the URL with any app that handles ACTION_VIEW; when none is installed, the
            // exception is logged and the reader stays open.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (android.content.ActivityNotFoundException e) {
            ErrorLogger.log(e);
        }
    }

    //endregion
}

/*
 * Base class for the book viewers. onCreate finds or adds the data fragment tagged
 * tag_frag_viewer_data, then registers a LoginPayReceiver for login and purchase broadcasts;
 * onDestroy unregisters it. That receiver calls the abstract onLoginSuccess and onItemPurchased
 * hooks. LoadBookStateTask uses getViewerState and the update methods to refresh the open book,
 * then calls onBookReady, or showLoading followed by onCourseAdded. The video player is held both
 * in videoPlayer and in the data fragment; it is detached from the activity on save and reattached
 * on restore. Playback is started through startPlayback, which needs a network connection.
 */
package com.bravano.vvportal.viewer.activity;

import android.content.IntentFilter;
import android.os.Bundle;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.async.DialogHelper;
import com.bravano.vvportal.async.EpubSettings;
import com.bravano.vvportal.viewer.ViewerState;
import com.bravano.vvportal.viewer.controls.ViewerRetainFragment;
import com.bravano.vvportal.viewer.epub.state.ViewerEpubState;
import com.bravano.vvportal.viewer.pdf.model.BookInfo;
import com.bravano.vvportal.viewer.video.VideoPlayerController;

public abstract class BaseViewerActivity extends HostActivity {
    /** Shows the book's pages again (after a login changed what may be read); a paged viewer redraws them. */
    protected void reloadPages(boolean showAnim) {
    }

    @Override
    public boolean isViewerActivity() {
        return true;
    }

    /**
     * Restored from the data fragment in onRestoreInstanceState and cleared, together with the
     * fragment's copy, by releaseVideo.
     */
    protected VideoPlayerController videoPlayer;
    /**
     * Follows the EpubSettings.isEpubNightMode setting: it is read in onCreate and written
     * together with that setting in setKeepScreenOn.
     */
    public boolean keepScreenOn;
    /**
     * Found or created by onDismiss during onCreate, so it is already set when
     * onRestoreInstanceState reads it without a null check.
     */
    private ViewerRetainFragment viewerDataFragment; // data save
    private LoginPayReceiver loginPayReceiver;

    /**
     * Returns the subclass's bookState for a BookActivity or an EpubActivity, and null for any
     * other viewer. LoadBookStateTask skips all its work on null.
     */
    ViewerState getViewerState() {
        ViewerState bookState = null;
        if (this instanceof BookActivity)
            bookState = ((BookActivity) this).bookState;
        else if (this instanceof EpubActivity)
            bookState = ((EpubActivity) this).bookState;
        return bookState;
    }

    /**
     * Reloads the bookmark pages of the open PDF book for the logged-in user from BookDownloadDao.
     * It does nothing when no user is logged in or when this is not a BookActivity. Any failure is
     * printed and swallowed, so the background load that calls it goes on.
     */
    void updatePdfPayFlag() {
        try {
            if(MyApplication.instance.user == null) return;

            BookInfo pdfState = null;
            if (this instanceof BookActivity)
                pdfState = ((BookActivity) this).bookState;
            if (pdfState != null) {
                pdfState.bookmarkPages = BookDownloadDao.getInstance().getBookmarks(pdfState.bookId, MyApplication.instance.user.id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The EPUB counterpart: it replaces epubBookmarks for the logged-in user and swallows failures
     * the same way.
     */
    void updateEpubPayFlag() {
        try {
            if(MyApplication.instance.user == null) return;

            ViewerEpubState epubState = null;
            if (this instanceof EpubActivity)
                epubState = ((EpubActivity) this).bookState;
            if (epubState != null) {
                epubState.epubBookmarks = BookDownloadDao.getInstance().getEpubBookmarks(epubState.bookId, MyApplication.instance.user.id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ViewerRetainFragment getViewerDataFragment() {
        return viewerDataFragment;
    }

    /**
     * The receiver is kept in a field so that onDestroy can unregister the same instance.
     */
    protected void registerLoginPayReceiver() {
        loginPayReceiver = new LoginPayReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("viewer_book_pay_success");
        intentFilter.addAction("viewer_login_success");
        BroadcastHelper.registerReceiver(loginPayReceiver, intentFilter);
    }

    /**
     * Dismisses the share dialog that playMedia may have shown.
     */
    public void refreshPanel() {
        DialogHelper.dismissShareDialog(fragmentManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keepScreenOn = EpubSettings.isEpubNightMode();
        registerLoginPayReceiver();
        // The fragment lookup must happen here, because onRestoreInstanceState runs after onCreate
        // and reads viewerDataFragment directly.
        onDismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so that broadcasts stop reaching this destroyed
        // activity.
        BroadcastHelper.unregisterReceiver(loginPayReceiver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // 恢复视频播放器引用
        videoPlayer = viewerDataFragment.getVideoPlayer();
        if (videoPlayer != null)
            videoPlayer.attachActivity(this);
    }

    /**
     * Detaching stops the saved player from holding the activity that is being torn down;
     * onRestoreInstanceState attaches it to the next instance.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 解除视频播放器对活动的引用
        if (videoPlayer != null)
            videoPlayer.attachActivity(null);
    }

    protected abstract void onLoginSuccess();

    protected abstract void onItemPurchased(int detailId);

    protected abstract void onBookReady();

    protected abstract void showLoading();

    /**
     * Stops media in a PDF viewer first. It plays the series when the app type is 4 and a series
     * exists, and plays the book otherwise. For a series, the fields move into startPlayback's
     * slots: subtitle goes in as companyIdentifier, name as identifier and code as companyId, with
     * play type 2 and book type -1. A book passes play type 1 and its own type.
     */
    public void onCourseAdded(ViewerState bookState) {
        if (this instanceof BookActivity) {
            ((BookActivity) this).stopMedia();
        }
        if(MyApplication.instance.appInfo.appType == 4 && bookState.series != null) {
            startPlayback(
                    bookState.series.id,
                    2,
                    bookState.series.author,
                    bookState.series.subtitle,
                    bookState.series.name,
                    bookState.series.code,
                    bookState.series.thumb,
                    -1,
                    true
            );
        } else {
            startPlayback(bookState.book.id,
                    1,
                    bookState.book.author,
                    bookState.book.companyIdentifier,
                    bookState.book.identifier,
                    bookState.book.companyId,
                    bookState.book.cover,
                    bookState.book.type,
                    true);
        }
    }

    /**
     * Builds the cover URL from the item's type, identifiers and cover name, then passes it to the
     * share dialog along with the selected lesson and group ids. It returns whatever
     * showShareDialog returns.
     */
    public boolean playMedia(BookItem bookItem, int lessonSelectedId, long lessonSelectedGroupId) {
        String imgUri = ImageLoader.getCoverUrl(bookItem.type, bookItem.companyIdentifier, bookItem.identifier, bookItem.cover, false);

        return DialogHelper.showShareDialog(imgUri, bookItem.name, bookItem.author, fragmentManager, bookItem.id, bookItem.companyId, lessonSelectedId, lessonSelectedGroupId);
    }

    /**
     * Writes the EpubSettings value and the field together, so the next viewer's onCreate starts
     * from this choice.
     */
    public void setKeepScreenOn(boolean keepScreenOn) {
        EpubSettings.setEpubNightMode(keepScreenOn);
        this.keepScreenOn = keepScreenOn;
    }

    /**
     * Stops PDF media before the pages are shown again, then raises MyApplication's viewerChanged
     * flag.
     */
    public void reloadViewer(boolean showAnim) {
        if (this instanceof BookActivity) {
            ((BookActivity) this).stopMedia();
        }
        reloadPages(showAnim);
        MyApplication.instance.viewerChanged = true;
    }

    /**
     * 开始音视频再生, 无网络时给出提示
     *
     * @param bookId            书本id
     * @param playType          播放类型(1: 书本, 2: 系列)
     * @param author            书本作者
     * @param companyIdentifier 公司标识
     * @param identifier        书本标识
     * @param companyId         公司id
     * @param coverName         封面名
     * @param bookType          书本类型
     * @param reNew             是否需要重新开始
     */
    public void startPlayback(int bookId, int playType, String author, String companyIdentifier, String identifier, int companyId, String coverName, int bookType, boolean reNew) {
        // With no connection, nothing starts and neither global flag is set. Otherwise
        // startPurchase receives the values reordered: bookType moves ahead of author, and
        // companyId moves ahead of identifier.
        if(ApiClient.isNetworkConnected()) {
            startPurchase(bookId, playType, bookType, author, companyId, identifier, companyIdentifier, coverName);

            // The flags are raised only after startPurchase returns without throwing.
            MyApplication.instance.mediaStarted = true;
            MyApplication.instance.viewerChanged = true;
        } else {
            showNetworkError();
        }
    }

    public abstract void onDataLoaded(BookItem bookItem);

    /**
     * Clears the player from both the fragment and the field, so a later restore finds no player
     * to reattach.
     */
    public void releaseVideo() {
        getViewerDataFragment().setVideoPlayer(null);
        videoPlayer = null;
    }

    /**
     * Looks up by tag so that a recreated activity reuses the fragment the fragment manager
     * already holds; a new fragment is added only when none is found.
     */
    private void onDismiss() {
        // 查找保存数据用的碎片
        viewerDataFragment = (ViewerRetainFragment) fragmentManager.findFragmentByTag("tag_frag_viewer_data");

        if (viewerDataFragment == null) {
            // 不存在时新建并添加
            viewerDataFragment = new ViewerRetainFragment();
            // commit() runs later, but the field is set now, so getViewerDataFragment returns the
            // new fragment even before it is attached.
            fragmentManager.beginTransaction().add(viewerDataFragment, "tag_frag_viewer_data").commit();
        }
    }
}

/*
 * Receives download and media broadcasts for an open PDF viewer and refreshes only what the
 * current pages need. A finished page download reactivates that page's listener and saves the book
 * state. A finished big zip recycles the current page. A finished image download reloads media on
 * a visible page. An audio pause updates the audio progress.
 */
package com.bravano.vvportal.viewer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.viewer.pdf.cache.PageMath;

class BookEventReceiver extends BroadcastReceiver {
    final BookActivity activity;

    BookEventReceiver(BookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.bravano.vvportal.viewer.download.pdf.jump.over".equals(action)) {
            // Pages outside currentPage-2 to currentPage+3 are ignored; with currentPage 10, only
            // pages 8 to 13 go on. A missing extra gives -1, which falls in range only when
            // currentPage is at most 1.
            int bIdentify = intent.getIntExtra("jumpPageNo", -1);

            // 当前打开的书是否需要更新页面
            if (!(activity.bookState.currentPage - 2 <= bIdentify && bIdentify <= activity.bookState.currentPage + 3)) return;

            // 获取pdf阅读状态下页码索引
            int indexArr[] = PageMath.getPageIndexes(
                    activity.isLandscape,
                    activity.singlePageMode,
                    activity.bookState.openFromRight,
                    activity.bookState.pageCount,
                    bIdentify,
                    activity.bookState.pageLayout
            );
            // The first index from PageMath is the listener key that gets reactivated.
            activity.pageListenerRegistry.activatePage(indexArr[0]);
            activity.saveBookStateAsync(activity.bookState, false);
        } else if ("com.bravano.vvportal.viewer.download.big.zip.over".equals(action)) {
            // 回收current page
            activity.pageListenerRegistry.recyclePage(activity.bookState.currentPage);
        } else if ("com.bravano.vvportal.viewer.download.img.jump.over".equals(action)) {
            int bIdentify = intent.getIntExtra("jumpPageNo", -1);
            // 媒体id
            int mediaId = intent.getIntExtra("jumpMediaId", -1);

            // Media is reloaded only when PageMath counts the downloaded page as visible for the
            // current orientation, page mode and spread.
            if (PageMath.isPageVisible(activity.isLandscape, activity.singlePageMode, activity.bookState.currentPage, activity.bookState.rightPage, bIdentify)) {
                activity.linkController.reloadMedia(mediaId, bIdentify);
            }
        } else if ("com.bravano.vvportal.viewer.media.audio.paused".equals(action)) {
            // 音频暂停时回调
            activity.updateAudioProgress();
        }
    }
}

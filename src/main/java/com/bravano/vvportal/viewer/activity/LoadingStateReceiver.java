/*
 * Drives the loading screen from download broadcasts. action_stop_load_open_book stores the
 * DownloadInfo as currentItem and prepares the book, or exits loading when no info was sent;
 * action_stop_load_open_book_2 re-checks a stored deferred item. Progress broadcasts reach
 * updateProgress only when the screen's bookType matches the channel: 1 for
 * download_update_progress and 0 for the PDF loading channel. Stop broadcasts close the screen
 * when they carry no book id or this screen's id.
 */
package com.bravano.vvportal.viewer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;

class LoadingStateReceiver extends BroadcastReceiver {
    final ViewerLoadingActivity activity;

    LoadingStateReceiver(ViewerLoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        switch (action) {
            case "action_stop_load_open_book_2":
                // Re-checks the item stored by an earlier action_stop_load_open_book that did not
                // open it (deferred); ignored if none was stored or it was opened already.
                if (activity.currentItem != null && activity.currentItem.deferred) {
                    DownloadInfo info = activity.currentItem;
                    info.deferred = false;
                    activity.checkBookReady(info);
                }
                break;
            case "action_stop_load_open_book":
                DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("KEY_DOWNLOAD_INFO");
                // KEY_BOOK_FINISH is false when the extra is absent.
                boolean isFinish = intent.getBooleanExtra("KEY_BOOK_FINISH", false);
                if (info != null) {
                    activity.currentItem = info;
                    activity.prepareBook(info, isFinish);
                } else {
                    activity.exitLoading();
                }
                break;
            case "action_stop_load_not_open_book": {
                int bookId = intent.getIntExtra("KEY_BOOK_ID", -1);

                // -1 means no id was sent, and that closes the screen whatever book it shows. Any
                // other id closes it only when it is this screen's book.
                if(bookId == -1) {
                    activity.exitLoading();
                } else if(activity.bookId == bookId) {
                    activity.exitLoading();
                }
                break;
            }
            case "download_update_progress": {
                int bookId = intent.getIntExtra("key_download_id", -1);
                int progress = intent.getIntExtra("key_download_progress", 0);

                if(activity.bookType == 1) {
                    activity.updateProgress(bookId, progress);
                }
                break;
            }
            case "download_pdf_loading_update_progress": {
                int bookId = intent.getIntExtra("key_download_id", -1);
                int progress = intent.getIntExtra("key_download_progress", 0);

                if(activity.bookType == 0) {
                    activity.updateProgress(bookId, progress);
                }
                break;
            }
            case "action_stop_load_when_not_open_book": {
                int bookId = intent.getIntExtra("KEY_BOOK_ID", -1);

                // The id is passed on unchanged, even when it is -1, and closeIfNotDownloaded
                // makes the decision.
                activity.closeIfNotDownloaded(bookId);

                break;
            }
            default:
                break;
        }
    }
}

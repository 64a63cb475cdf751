/*
 * Runs on the application executor to look up a link's media file name in BookDownloadDao and
 * store it with its file-server URL on the view. It then posts message 4 so the view opens the
 * video activity. The finally block posts even when the lookup throws.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.logs.ErrorLogger;

class LinkPathLoader implements Runnable {
    final LinkItemView view;

    final int linkId;

    LinkPathLoader(LinkItemView view, int linkId) {
        this.view = view;
        this.linkId = linkId;
    }

    @Override
    public void run() {
        try {
            try {
                view.imageFileName = BookDownloadDao.getInstance().getMediaUrl(view.bookInfo.bookId, linkId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                view.imagePath = MyApplication.instance.appInfo.fileServerUrl + "/" + view.imageFileName;
                view.handler.sendMessage(view.handler.obtainMessage(4));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}

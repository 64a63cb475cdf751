/*
 * Background thread that finds a link's cached media file through ImageCacheUtil and decodes it as
 * an animated Movie when its MIME type is image/gif, or as a Bitmap otherwise. It stores the
 * result on the owning LinkItemView and posts message 3, so ViewMessageCallback attaches it on the
 * handler's thread.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.graphics.BitmapFactory;
import android.graphics.Movie;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;

import java.io.File;

class CoverImageLoader extends Thread {
    final LinkItemView view;

    CoverImageLoader(LinkItemView view) {
        this.view = view;
    }

    public void run() {
        try {
            String path = ImageCacheUtil.decryptToCachePath(view.bookInfo.bookId, view.entity.title, "BOOK_FILE_KEY_PLACEHOLDER");
            // A null path ends the thread without posting, so no image child is added.
            if (path == null)
                return;
            view.isImageCached = new File(path).exists();
            if ("image/gif".equals(ImageCacheUtil.getImageMimeType(path))) {
                view.isGifImage = true;
                view.gifMovie = Movie.decodeFile(path);
            }
            else {
                view.isGifImage = false;
                view.bitmap = BitmapFactory.decodeFile(path);
            }
            view.handler.sendEmptyMessage(3);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}

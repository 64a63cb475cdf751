/*
 * Background job that decodes one page thumbnail at the requested size and stores it in the
 * application memory cache under the given key. It then reports the bitmap to the callback along
 * with the target view. The callback runs on the executor thread, not the main thread.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;

public class ThumbnailLoadTask implements Runnable {

    private final String cacheKey;
    private String url;
    private int pageNo;
    private ThumbnailLoadCallback callback;
    private ImageView view;
    private int width;
    private int height;
    private String password;

    public ThumbnailLoadTask(ThumbnailLoadCallback callback, String url, int pageNo, ImageView view,
                             int width, int height, String password, String cacheKey) {
        this.url = url;
        this.pageNo = pageNo;
        this.callback = callback;
        this.view = view;
        this.width = width;
        this.height = height;
        this.password = password;
        this.cacheKey = cacheKey;
    }

    @Override
    public void run() {
        try {
            Bitmap bmp = ImageCacheUtil.decodeCachedBitmap(url, password, width, height);
            if (bmp != null) {
                // Cached even if the thread was interrupted meanwhile, so a later bind for the
                // same page can use it without decoding again.
                MyApplication.instance.memoryCache.put(cacheKey, bmp);
            }
            // An interrupt, such as one from shutdownNow, suppresses the callback; a null bitmap
            // is still reported.
            if (!Thread.currentThread().isInterrupted() && callback != null) {
                callback.onThumbnailLoaded(cacheKey, bmp, view);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, and no callback is made, so the view keeps its
            // placeholder.
            ErrorLogger.log(e);
        }
    }
}
